/*
 * Builds a screen for inviting phone contacts: a frame stacks a column (search bar, divider,
 * contact list, empty message), an error view and a scrollable contacts-authorization panel.
 * refreshContacts picks between the authorization panel and loading; loadContacts sends a
 * function-518 request through PluginStarter, and its callback hands the JSON array to
 * showContacts, which keeps only "contacts" entries and gives them to the adapter. A contact click
 * reaches onClick through the adapter, may pass through a confirm dialog, and then inviteFriend
 * sends a function-517 request. inviteFriend records pending or invited state in the
 * InviteStateChecker that the adapter also reads. A Handler delays and filters search reloads
 * (what 1) and hides the floating letter hint (what 2); searchKeyword and searchPending link it to
 * the text watcher and the click handler.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.social.plugin.PluginStarter;
import com.qihoo.gamecenter.sdk.social.plugin.TipText;
import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendInfo;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListViews;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.InviteStateChecker;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.dialog.ConfirmDialog;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.utils.AppIdResolver;
import com.qihoo.gamecenter.sdk.social.plugin.utils.ContactsAuthHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PreferenceHelper;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.pinyin.PinyinHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteContactsFriendSubView extends LinearLayout implements View.OnClickListener {

    /**
     * Host activity, used for the finishing check, dispatch calls, pinyin lookup, preferences and
     * toasts.
     */
    Activity activity;
    /**
     * Shared with the adapter through setStateChecker; inviteFriend marks and clears entries keyed
     * by package name, qid and phone, then notifies the adapter so rows redraw.
     */
    private InviteStateChecker inviteRecord = new InviteStateChecker();
    /**
     * True only after a touch-driven scroll; every load and result display resets it, so a
     * refreshed list does not show the letter hint until the user drags again.
     */
    protected boolean scrolling;
    private TextView letterHint;// 显示当前选中的字母
    private ListView contactsList; // 邀请好友列表
    private View contentLayout;// 内容父容器，包括搜索栏，好友列表，暂无数据以及字母悬停处
    private View authContainer;
    private View clearButton;
    private Button searchButton;
    private EditText searchInput;
    private View searchBar;
    private ImageView dividerView;
    private View emptyView;
    private InviteFriendAdapter adapter;
    /**
     * True only while the unfiltered list is shown; showContacts clears it for keyword results,
     * which turns off the letter hint in onScroll.
     */
    private boolean indexEnabled = true;
    /**
     * Launch intent, the source of the screen_orientation, exclud_other_game_friends and sms
     * extras that are copied into each request.
     */
    private Intent intent;
    /**
     * Reused for every load: showContacts clears and refills it with ContactItem objects, then
     * gives it to the adapter.
     */
    private ArrayList inviteContacts = new ArrayList();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so both
     * message kinds run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
	    
            // Drops pending messages once the activity is finishing, so no reload or keyboard call
            // runs while the screen is closing.
            if (activity.isFinishing()) {
                return;
            }
	    
            switch (msg.what) {
                case 1:
                    // The message carries the keyword from when it was sent. It reloads only if
                    // that still equals the current searchKeyword, so an old delayed message is
                    // dropped. Example: clearing the text queues "" for 200 ms; if "a" is typed
                    // first, "" is not equal to "a" and nothing reloads.
                    String keyword = (String) msg.obj;
                    if (searchKeyword.equals(keyword)) {
                        loadContacts(searchKeyword, true);
                    }
                    // The keyboard is hidden even when the stale-keyword check skips the reload.
                    SocialUtils.hideSoftKeyboard(activity);
                    break;
                // Posted one second after the letter hint is shown.
                case 2:
                    hideLetterHint();
                    break;
            }
        }
    };
    /**
     * Trimmed current search text, set in afterTextChanged; it starts as "" so the equals call in
     * the handler always has a receiver.
     */
    private String searchKeyword = "";

    /**
     * 返回InviteContactsFriendSubView指定context上下文，intent意图
     *
     * @param context
     * @param intent
     */
    public InviteContactsFriendSubView(Activity context, Intent intent) {
        // The body builds the view tree in code, adds it with addView(layout), and only then looks
        // children up by numeric id. The later findViewById calls depend on that order.
        super(context);
        activity = context;
        this.intent = intent;
        setOrientation(LinearLayout.VERTICAL); // 设置方向
        // Children added later to this frame draw on top: first the content column, then the error
        // view, then the authorization scroll container.
        FrameLayout layout = new FrameLayout(context);// 创建一个帧布局
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));// 设置帧布局的布局参数
        LinearLayout containerlayout = new LinearLayout(context);
        containerlayout.setOrientation(LinearLayout.VERTICAL);// 设置方向
        // Applied before any ViewStyler background call below.
        ViewStyler.applyDefaults(context);
        LinearLayout topLayout = new LinearLayout(context);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setLayoutParams(topLayoutParams);
        /**
         * 输入框所在布局
         */
        LinearLayout searchContainer = new LinearLayout(context);
        // Each id set here is read back with findViewById after the tree is attached.
        searchContainer.setId(10000052);
        searchContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, SocialUtils.dpToPx(context, 48)));
        searchContainer.setOrientation(LinearLayout.HORIZONTAL);
        searchContainer.setGravity(Gravity.CENTER_VERTICAL);
        searchContainer.setPadding(SocialUtils.dpToPx(context, 8), 0, SocialUtils.dpToPx(context,
            8), 0); // 设置父容器与容器四周的距离
        /**
         * 输入内容一栏包括叉形标志 搜索图标 输入框
         */
        RelativeLayout searchRowLayout = new RelativeLayout(context);// 创建相对布局
        LinearLayout.LayoutParams inputLout = new LayoutParams(LayoutParams.MATCH_PARENT,
            SocialUtils.dpToPx(context, 32));
        // A weight of 1 gives the search row all width left over beside the fixed 48 dp search
        // button.
        inputLout.weight = 1;
        searchRowLayout.setLayoutParams(inputLout); // 相对布局
        searchRowLayout.setPadding(0, 0, SocialUtils.dpToPx(context, 6), 0);
        ViewStyler.applyBackground(searchRowLayout, -1073741793);
	
        searchContainer.addView(searchRowLayout); // 添加搜索行布局
	
        ImageView avatarImageView = new ImageView(context);// 创建图片视图
        avatarImageView.setId(10000057);// 设置id
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(SocialUtils.dpToPx(context,
            28), SocialUtils.dpToPx(context, 28));
        // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this simply turns the
        // vertical-centering rule on; the same holds for the other boolean rules below.
        paramsImg.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
        paramsImg.leftMargin = SocialUtils.dpToPx(context, 6);// 设置输入框与左边距离
        avatarImageView.setLayoutParams(paramsImg);
        avatarImageView.setScaleType(ImageView.ScaleType.FIT_XY);// 不按比例缩放图片，目标是把图片塞满整个View。
        ViewStyler.applyBackground(avatarImageView, 1073741862);
        searchRowLayout.addView(avatarImageView); // 添加搜索图标 放大镜
	
        EditText input = new EditText(context); // 输入框
        input.setId(10000053);
        RelativeLayout.LayoutParams nickLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Puts the text field just right of the magnifier icon, which carries id 10000057.
        nickLayoutParams.addRule(RelativeLayout.RIGHT_OF, 10000057); // 根据id创建规则，指定改layoutparams的参数
        nickLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
        input.setLayoutParams(nickLayoutParams);
        // Prevents from initial EditText height larger than measured height.
        // On some phones, that may affect the layout of list view in first
        // screen.
        input.setIncludeFontPadding(false);
        input.setHintTextColor(Color.parseColor("#999999"));
        input.setGravity(Gravity.CENTER_VERTICAL);// 输入框“搜索好友”位置靠左垂直居中
        input.setBackgroundColor(Color.TRANSPARENT); // 背景
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SEARCH_INPUT);// 搜索输入框字体大小
        input.setHint("搜索好友");
	
        input.setSingleLine(true);// "搜索好友"四个字是否横向排列
        input.setFocusable(true);// 输入框获取焦点
        searchRowLayout.addView(input); // 添加搜索输入框
	
        ImageView clearView = new ImageView(context);// 清除按钮
        clearView.setId(10000054);
        RelativeLayout.LayoutParams clearLayoutParams = new RelativeLayout.LayoutParams(SocialUtils
            .dpToPx(context, 20), SocialUtils.dpToPx(context, 20));
        clearLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);// 一行
        clearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);// 排列在布局的右侧
        clearLayoutParams.rightMargin = SocialUtils.dpToPx(context, 6);
        clearView.setLayoutParams(clearLayoutParams);
        // Starts hidden; afterTextChanged shows it only while the trimmed text is non-empty.
        clearView.setVisibility(GONE);// 隐藏该按钮
        ViewStyler.applyStateBackground((View) clearView, 1073741860,
            1073741861,
            0);
        searchRowLayout.addView(clearView); // 添加清除按钮 紧邻输入框右边
	
        Button searchBtn = new Button(context); // 搜索按钮
        searchBtn.setId(10000058);
        LinearLayout.LayoutParams searchButtonParams = new LayoutParams(SocialUtils.dpToPx(context,
            48), SocialUtils.dpToPx(context, 32));
        searchButtonParams.leftMargin = SocialUtils.dpToPx(context, 8);
        searchBtn.setLayoutParams(searchButtonParams);
        ViewStyler.applyStateBackground(searchBtn, -1073741784,
            -1073741783,
            -1073741783);
        searchBtn.setText("搜索");
        searchBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SEARCH_BUTTON);// 字体大小
        searchBtn.setTextColor(Color.WHITE);
        // Like the clear button, it appears only while there is a non-empty keyword.
        searchBtn.setVisibility(GONE);// 隐藏按钮
        searchContainer.addView(searchBtn); // 添加搜索按钮
	
        topLayout.addView(searchContainer); // 添加搜索框到布局
        ImageView shortDivider1 = new ImageView(context);// 创建图片视图 短线
        shortDivider1.setId(10000127);
        shortDivider1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, SocialUtils.dpToPx(context,// 设置布局参数
            4)));
        shortDivider1.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewStyler.applyBackground(shortDivider1, -1073741776);// 设置背景图片，短横线
        topLayout.addView(shortDivider1);// 添加短横线
	
        containerlayout.addView(topLayout); // 添加搜索框 包括输入框 短横线
        // This constructor never assigns the list (10000055), letter hint (10000056) or loading
        // view (10000021) ids; they are looked up inside the views made by
        // FriendListViews.ViewFactory.
        FrameLayout contentLayout = (FrameLayout) FriendListViews.ViewFactory
            .createListView(context); // 帧布局
        TextView emptyText = new TextView(context);
        FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 设置水平居中，间距
        emptyParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyParams.topMargin = SocialUtils.dpToPx(context, 44);
        emptyText.setLayoutParams(emptyParams);
        emptyText.setPadding(SocialUtils.dpToPx(context, 10), 0, SocialUtils.dpToPx(context, 10), 0);
        // The empty message sits over the list inside the same frame; showEmptyState and
        // loadContacts toggle it.
        emptyView = emptyText;
        contentLayout.addView(emptyView);
        containerlayout.addView(contentLayout); // 添加改填充布局
        layout.addView(containerlayout); // 添加进来自容器布局
	
        // Added after the content column, so when the error view is visible it covers the content.
        layout.addView(FriendListViews.ViewFactory.createErrorView(context)); // 添加
        // 错误试图
        authView = new InviteFriendContactsAuthView(context);// 通讯录权限界面
        ScrollView authContainer = new ScrollView(context);// 可滚动视图
        authContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	
        // Stays hidden until refreshContacts finds that contacts access is not authorized.
        authView.setVisibility(View.GONE);// 通讯录授权界面一开始是隐藏的
        authContainer.addView(authView);//
        layout.addView(authContainer); // 添加滚动底部布局 包含授权界面
	
        // Every findViewById below searches this view's descendants, so it must follow this call.
        addView(layout); // 添加进来自最初上层布局
	
        this.authContainer = authContainer; // 获取视图布局
        // The field refers to the outer column (containerlayout), not to the local FrameLayout of
        // the same name, so hiding it hides the search bar and the list together.
        this.contentLayout = containerlayout;
	
        contactsList = (ListView) findViewById(10000055);
	
        contactsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Holds the full nick of the top item whose hint was last computed; the hint is
            // rebuilt only when that nick changes.
            String lastLetter = "";// 手指触摸停顿后悬停字母

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.log("SocialModule.", "Plugin.InviteContactsFriendSubView",
                    "onScrollStateChanged  : " + scrollState);
                // Only a finger-driven scroll turns on the hint; flings and programmatic scrolls
                // alone never set the flag.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {// 按下触摸进行滚动
                    scrolling = true;
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 滚动停止
                    // Hides the hint as soon as scrolling stops, without waiting for the
                    // one-second message.
                    hideLetterHint();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrolling && adapter != null && indexEnabled) {
                    // The item at the top position may be null or not a ContactItem; then no hint
                    // is shown.
                    Object item = adapter.getItem(firstVisibleItem);
                    if (item == null || !(item instanceof ContactItem)) {
                        return;
                    }
                    ContactItem contact = (ContactItem) item;
                    if (!contact.nick.equals(lastLetter)) {
                        lastLetter = contact.nick;
                        if (lastLetter.length() > 0) {
                            // Only the first character is used, so the loop below runs at most
                            // once.
                            String head = lastLetter.substring(0, 1); // 获取第一个文字
                            // 取首字的拼音首字母，空白则显示 #
                            String headSpell;
                            // A blank first character shows "#". Example: nick " Tom" gives head "
                            // ", which strips to "" and becomes "#".
                            if (TextUtils.isEmpty(head)) {
                                headSpell = "#";
                            } else {
                                String stripped = head.replaceAll("\\s", "");
                                if (stripped.trim().length() == 0) {
                                    headSpell = "#";
                                } else {
                                    int length = stripped.length();
                                    headSpell = "";
                                    for (int index = 0; index < length; index++) {
                                        // For a non-blank character the hint is the first
                                        // character of the string PinyinHelper.getPinyin returns,
                                        // upper-cased below.
                                        PinyinHelper.init(activity);
                                        headSpell = headSpell.concat(String.valueOf(PinyinHelper.getPinyin(activity,
                                            stripped.charAt(index)).charAt(0)));
                                    }
                                }
                            }
                            letterHint.setVisibility(VISIBLE);
                            letterHint.setText(headSpell.toUpperCase()); // 悬停字母显示
                            // 1s 未操作则隐藏字母悬停
                            Message msg = handler.obtainMessage(2);
                            handler.sendMessageDelayed(msg, 1000); // 1s之后1响应
                        }
                    }
                }
            }
        });
	
        // setStateChecker shares inviteRecord, and setClickListener(this) sends item clicks to
        // onClick, which finds the ContactItem in the view tag.
        adapter = new InviteFriendAdapter(activity, this.contactsList, true);
        adapter.setStateChecker(inviteRecord);
        adapter.setClickListener(this);
        adapter.notifyDataSetInvalidated();
        contactsList.setAdapter(adapter);
	
        clearButton = findViewById(10000054);
        searchInput = (EditText) findViewById(10000053);
        searchBar = findViewById(10000052);
        ((TextView) emptyView).setText("您的通讯录空空如也，从推荐好友页面进入玩友加好友吧～");
        dividerView = (ImageView) findViewById(10000127);
        letterHint = (TextView) findViewById(10000056);
	
        // Search stays disabled and hidden until showContacts finds at least one contact.
        searchInput.setEnabled(false);
        searchBar.setVisibility(View.GONE);
        searchButton = (Button) findViewById(10000058);
	
        loadingView = (OnlineLoadingView) findViewById(10000021);
	
        loadingView.initViews();
        // A retry on the loading view runs refreshContacts again.
        loadingView.setOnClickListener(retryListener);
	
        clearButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
	    
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
	    
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
	    
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, which hides both buttons.
                String keyword = s.toString().trim();
                searchKeyword = keyword;
		
                // After a search-button press, clearing the text queues a reload with "" after 200
                // ms to bring back the full list. The flag is then cleared, so this happens once
                // per search.
                if (TextUtils.isEmpty(searchKeyword) && searchPending) {
                    Message msg = handler.obtainMessage(1, keyword);
                    handler.sendMessageDelayed(msg, 200);
                    searchPending = false;
                }
		
                if (TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                }
            }
        });
	
        // After the user confirms authorization, the list reloads. Clearing the text also goes
        // through afterTextChanged and can queue a reload if a search was pending.
        authView.setCallback(new InviteFriendContactsAuthView.AuthCallback() {
            @Override
            public void onConfirm() {
                refreshContacts();
                searchInput.setText("");
            }
        });
	
        searchButton.setOnClickListener(this);
    }
    /**
     * Assigned in the constructor before its callback is set.
     */
    private InviteFriendContactsAuthView authView;
    /**
     * 加载通讯录好友 InviteContactViews 模块1
     */
    public final void refreshContacts() {
        ContactsAuthHelper.init();
	
        if (!ContactsAuthHelper.isAuthorized(activity)) { // 未授权时显示通讯录授权界面
	
            // Without authorization the loader and content are hidden and only the authorization
            // panel shows.
            loadingView.hide();
            contentLayout.setVisibility(View.GONE);
            authView.setVisibility(View.VISIBLE);
            authContainer.setVisibility(View.VISIBLE);
	    
        } else {
	    
            // The contact cache is initialized before the unfiltered load with keyword "".
            SocialUtils.initContactCache(activity);
            authView.setVisibility(View.GONE);
            authContainer.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);// 显示内容
            loadContacts("", false);
        }
    }

    /**
     * Expects JSON such as {"data":{"contactsSettingChanged":true}} and then reloads. A missing
     * flag, a missing data object or invalid JSON is swallowed and nothing happens.
     */
    public final void onSettingChanged(String result) {
	
        try {
            JSONObject response = new JSONObject(result);
            JSONObject data = response.getJSONObject("data");
            boolean contactsSettingChanged = data.optBoolean("contactsSettingChanged", false);
            if (contactsSettingChanged) {
                refreshContacts();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the list from a response array. An empty keyword means the full list, which enables
     * the letter index; any keyword disables it.
     */
    protected final void showContacts(JSONArray array, String keyword) throws JSONException {
        if (TextUtils.isEmpty(keyword)) {
            indexEnabled = true;
        } else {
            indexEnabled = false;
        }
	
        // Cleared first so entries from an earlier load or search do not pile up.
        inviteContacts.clear();
	
        hideLetterHint();// 隐藏字母提示
	
        // An empty array shows the empty message and leaves the search bar as it was.
        if (array.length() == 0) {
	    
            showEmptyState();
            scrolling = false;
            loadingView.hide(); // 隐藏loadingView
	    
        } else {
	    
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
		
                // All fields are parsed with defaults, but only face, nick, phone and qid are
                // copied into the ContactItem.
                FriendInfo info = new FriendInfo();
                info.qid = object.optString("qid", "");
                info.nick = object.optString("nick", "");
                info.phone = object.optString("phone", "");
                info.face = object.optString("face", "");
                info.sortKey = object.optInt("sortkey", 0);
                info.invited = object.optInt("is_invited", 0) == 1;
                info.group = object.optString("group", "");
                info.weiboNick = object.optString("weibonick", "");
                info.uid = object.optString("uid", "");
		
                info.avatar = info.face;
                // Only entries whose group is "contacts" are kept, so a non-empty array can still
                // end in the empty state.
                if (info.group.equals("contacts")) { // 是通讯录里的人才有可能邀请
                    ContactItem item = new ContactItem();
                    item.avatar = info.face;
                    item.nick = info.nick;
                    item.phone = info.phone;
                    item.qid = info.qid;
                    inviteContacts.add(item);
                }
            }
	    
            if (inviteContacts.size() <= 0) {
		
                showEmptyState();
		
                scrolling = false;
                loadingView.hide();
            } else {
		
                // Search is turned on here, the first time the view has contacts to filter.
                searchBar.setVisibility(View.VISIBLE);
                searchInput.setEnabled(true);
		
                loadingView.hide();
		
                scrolling = false;
                emptyView.setVisibility(View.GONE);
		
                contentLayout.setVisibility(View.VISIBLE); // 显示content
                contactsList.setVisibility(View.VISIBLE); // 显示内容区域
		
                // setItems is called only when the adapter does not already hold this list
                // instance; both notify calls then force a full redraw.
                if (adapter.getItems() != inviteContacts) {
                    adapter.setItems(inviteContacts);
                }
                adapter.notifyDataSetInvalidated();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the column and the empty message and hides the list and the divider.
     */
    private void showEmptyState() { // 显示空状态
        contentLayout.setVisibility(VISIBLE);
        emptyView.setVisibility(VISIBLE);
        contactsList.setVisibility(GONE);
        dividerView.setVisibility(GONE);
    }

    private void hideLetterHint() { // 隐藏字母提示
        letterHint.setVisibility(GONE);
    }

    /**
     * 设置进入搜素模式
     */
    public final void setSearchMode() {
        if (adapter != null) {
            adapter.setSearchMode(true);
        }
    }

    @Override
    public void onClick(View v) { // 点击手机号码项目
        if (v == clearButton) { // 清除输入
            searchInput.setText("");
        } else if (searchButton == v) { // 搜索按钮
            // Sends what 1 at once with the current keyword, which passes the handler's equality
            // check unless the text changes first. searchPending records that a filtered list is
            // shown.
            Message msg = handler.obtainMessage(1, searchKeyword);
            handler.sendMessage(msg);
            searchPending = true;
        } else if (v.getTag() instanceof ContactItem) { // 点击联系人项
            final ContactItem contact = (ContactItem) v.getTag();
	    
            // When the preference asks for it, the invite waits for the dialog. Its result stores
            // false when hide is true and true otherwise, then invites in both cases.
            if (PreferenceHelper.shouldShowAuthDialog(activity)) {
                ConfirmDialog dialog = new ConfirmDialog(activity,
                    new ConfirmDialog.Callback() { // 对话框确认按钮
                        @Override
                        public void onResult(boolean hide) {
                            if (hide) {
                                PreferenceHelper.setAuthDialogShown(activity, false);
                            } else {
                                PreferenceHelper.setAuthDialogShown(activity, true);
                            }
                            inviteFriend(contact);
                        }
                    });
                dialog.show();
            } else {
		
                inviteFriend(contact);
            }
	    
        }
    }

    /**
     * Set by a search-button press and cleared when the text next becomes empty; it decides
     * whether clearing the text reloads the full list.
     */
    private boolean searchPending = false; // 默认就不进行搜索
    protected OnlineLoadingView loadingView = null;
    /**
     * Used only to report an expired login from loadContacts; null means that message is skipped.
     */
    private InviteSubCallback subCallback = null;

    public void setSubCallback(InviteSubCallback subCallback) {
        this.subCallback = subCallback;
    } // 设置回调函数
    /**
     * 网络错误刷新通讯录 loadingView上委托
     * 网络错误 重新获取通讯录数据
     */
    private OnlineLoadingView.LoadingRetryListener retryListener = new OnlineLoadingView.LoadingRetryListener() {
        @Override
        public void onRetry() {
            refreshContacts(); // 刷新通讯录
        }
    };
    
    /**
     * 加载刷新通讯录信息 InviteContactsFriendSubView模块刷新
     * @param keyword
     * @param reset
     */
    private void loadContacts(final String keyword, final boolean reset) {

        emptyView.setVisibility(View.GONE); // 隐藏emptyview
        loadingView.showLoading();/// loadingView显示
        scrolling = false;
        // Resolved before the access token and intent extras are read for the request.
        AppIdResolver.resolve(activity, intent);
        final String token = UserInfo.getAccessToken();
        // Percent signs are escaped as "/%" and the keyword is wrapped in %. Example: "50%"
        // becomes "50/%" and then "%50/%%"; an empty keyword gives "%%".
        final String nameKeyword = keyword.replace("%", "/%");
        final String nickLike = "%" + nameKeyword + "%";
        final boolean isLand = intent.getBooleanExtra("screen_orientation", false);
        boolean isDivider = intent.getBooleanExtra("exclud_other_game_friends", false);
        Intent data = new Intent();
        data.putExtra("access_token", token);
        data.putExtra("screen_orientation", isLand);
        data.putExtra("function_code", 518);
        data.putExtra("nick_lick", nickLike);
        data.putExtra("exclud_other_game_friends", isDivider);
        // errno defaults to 0. Success with a data array goes to showContacts; 4001 reports an
        // expired login; every other case falls through to the failure handling below.
        IDispatcherCallback callback = new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {

                Logger.log("SocialModule.", "Plugin.InviteContactsFriendSubView", "onFinished result : " + data);
                try {
                    JSONObject response = new JSONObject(data);
                    int errno = response.optInt("errno", 0);
                    if (errno == 0) { // 请求通讯录数据状态码0成功
                        JSONArray array = response.optJSONArray("data");
                        if (array != null) {
                            showContacts(array, keyword);
                            return;
                        }
                    } else if (4001 == errno) { // 登录过期
                        if (subCallback != null) {
                            // Shown through subCallback instead of this view's empty text.
                            subCallback.onShowEmpty("您的登录已经过期，请重新登录游戏。");
                        }
                        loadingView.hide();
                        return;
                    }
                } catch (JSONException e) {
                }
		
                // Reached for other errno values, errno 0 without a data array, or invalid JSON.
                emptyView.setVisibility(View.VISIBLE);
                loadingView.hide(); // 失败或者出错
                ToastUtil.show(activity, "通讯录读取失败，请重试", Toast.LENGTH_SHORT);
            }
        };
        // Function code 518 is passed both as the start argument and in the request extras.
        new PluginStarter().start(activity, 518, data, callback); // 加载通讯录好友
    }
    /**
     * 邀请通讯录好友
     * @param info
     */
    private void inviteFriend(final ContactItem info) {
        Logger.log("SocialModule.", "Plugin.InviteContactsFriendSubView", "doInviteFriend Entry! phone = ", info.phone);
	
        // When this check returns false, no request is sent and no pending mark is set.
        if (!SocialUtils.showToastIfOffline(mContext, TipText.get(TipText.Key.network_not_connected))) {
            Logger.log("SocialModule.", "Plugin.InviteContactsFriendSubView", "net work inavailable return");
            return;
        }
	
        // The sms text and orientation come from the launch intent; phone and nick come from the
        // clicked contact.
        final String sms = intent.getStringExtra("sms");
        final boolean isLand = intent.getBooleanExtra("screen_orientation", false);
        final String phone = info.phone;
        final String nick = info.nick;
        Intent data = new Intent();
        data.putExtra("function_code", 517);
        data.putExtra("phone", phone);
        data.putExtra("sms", sms);
        data.putExtra("nick_name", nick);
        data.putExtra("screen_orientation", isLand);
        new PluginStarter().start(activity, 517, data, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // optInt defaults to 0, so a response without errno takes the success
                        // branch.
                        int errno = json.optInt("errno");
                        if (errno == 0) {
                            JSONObject jsonData = json.getJSONObject("data");
                            int status = jsonData.optInt("status", -1);
                            // msg is shown only by the catch-all branch for unknown status values.
                            String msg = jsonData.optString("msg", "未知错误!");
                            if (1 == status) { // 成功
                                // On success the pending mark is cleared before the invited mark
                                // is set, so the row moves straight to the invited state.
                                inviteRecord.clearPending(activity.getPackageName(), info.qid, info.phone);
                                inviteRecord.markInvited(activity.getPackageName(), info.qid, info.phone);
                                adapter.notifyDataSetChanged();
                                return;
                            } else if (status == 0) {
                                ToastUtil.show(activity, "请求失败，稍后再试", Toast.LENGTH_SHORT);
                                inviteRecord.clearPending(activity.getPackageName(), info.qid, info.phone);
                                adapter.notifyDataSetChanged();
                                return;
                            } else if (2 == status) { // 本方好友数量达到上限
                                // The dialog's callback is empty, so closing it has no further
                                // effect.
                                SocialUtils.showDialogActivity(activity, intent, "好友数量达到上限", "唔，您的" + "360" + "平台好友达到上限了", "确定", new IDispatcherCallback() {

                                    @Override
                                    public void onFinished(String data) {
                                    }
                                });
                                inviteRecord.clearPending(activity.getPackageName(), info.qid, info.phone);
                                adapter.notifyDataSetChanged();
                                return;
                            } else if (3 == status) { // 对方好友数量达到上限

                                ToastUtil.show(activity, "邀请失败，对方好友数已达上限", Toast.LENGTH_SHORT);
                                inviteRecord.clearPending(activity.getPackageName(), info.qid, info.phone);
                                adapter.notifyDataSetChanged();
                                return;
                            } else if (4 == status) { // 已经好友

                                ToastUtil.show(activity, "邀请失败，你们已经是好友了", Toast.LENGTH_SHORT);
                                inviteRecord.clearPending(activity.getPackageName(), info.qid, info.phone);
                                adapter.notifyDataSetChanged();
                                return;
                            } else {

                                // Unknown statuses show the raw status and message text.
                                ToastUtil.show(activity, "ec: " + status + " msg: " + msg, Toast.LENGTH_SHORT);
                                inviteRecord.clearPending(activity.getPackageName(), info.qid, info.phone);
                                adapter.notifyDataSetChanged();// 通知更新变色
                                return;
                            }
                        } else if (4001 == errno) { // msg:登录信息过期
			
                            ToastUtil.show(activity, "您的登录已经过期，请重新登录游戏。", Toast.LENGTH_SHORT);
                            inviteRecord.clearPending(activity.getPackageName(), info.qid, info.phone);
                            adapter.notifyDataSetChanged();// 通知更新变色
                            return;
                        }
                    } catch (JSONException e) {
                    } catch (Exception e) {
                        ErrorLog.log("Plugin.InviteContactsFriendSubView", "", e);
                    }
                }
		
                // Also reached for empty response data and for errno values other than 0 and 4001;
                // the pending mark is always cleared.
                ToastUtil.show(activity, "网络不给力，请稍后再试！", Toast.LENGTH_SHORT);
                inviteRecord.clearPending(activity.getPackageName(), info.qid, info.phone);
                adapter.notifyDataSetChanged();// 通知更新变色
		
            }
        });
        // The pending mark is recorded once the request has been started, and the adapter is
        // notified so it reads the new state from the shared checker.
        inviteRecord.markPending(activity.getPackageName(), info.qid, info.phone);
        adapter.notifyDataSetChanged();
    }

}
