/*
 * Builds the invite-friends screen and relays its results to the hosting activity. The title bar
 * gets a settings button with a badge. The content stacks three things in a frame: a two-tab pager
 * holding the recommendation and contacts sub-views, an empty-state panel and an error view. A
 * bottom bar below them shows a loading label and later the friend count. createContent creates
 * both sub-views and gives them the shared subCallback, onStartControl asks them to load, and they
 * report back through that callback, which posts every change with runOnUiThread. Leaving by
 * goBack or by the back key sends the same finish JSON to the host through execCallback.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListViews;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingControl;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PreferenceHelper;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

public final class InviteFriendControl extends OnlineLoadingControl implements android.view.View.OnClickListener
{
  private ViewPagerTabView tabView;
  private InviteRecommendFriendSubView recommendView;
  private InviteContactsFriendSubView contactsView;
  /**
   * Bottom bar under the pager; hidden when created, shown by onCountChanged and hidden again by
   * onShowEmpty.
   */
  private View loadingLayout;
  private TextView loadingText;
  private View settingsButton;
  /**
   * Red-dot style badge over the settings button, hidden for good once this user has tapped
   * settings (see the preference key below).
   */
  private ImageView settingsIcon;
  private View emptyLayout;
  private boolean destroyed;
  /**
   * Colours the selected tab's label orange and deselected ones grey, looking each label up by the
   * same id inside the tab header view.
   */
  private ViewPagerTabView.TabCallback tabListener = new ViewPagerTabView.TabCallback()
  {
    public final void onTabSelected(ViewPagerTabView.TabItem tab)
    {
      if ((tab != null) && (tab.tabView != null))
      {
        TextView tabText = (TextView)tab.tabView.findViewById(10000060);
        if (tabText != null)
          tabText.setTextColor(Color.parseColor("#ff7e00"));
      }
    }
    
    public final void onTabDeselected(ViewPagerTabView.TabItem tab)
    {
      if ((tab != null) && (tab.tabView != null))
      {
        TextView tabText = (TextView)tab.tabView.findViewById(10000060);
        if (tabText != null)
          tabText.setTextColor(Color.parseColor("#666666"));
        ((InputMethodManager)InviteFriendControl.this.activity.getSystemService("input_method")).hideSoftInputFromWindow(tab.pageView.getWindowToken(), 0);
      }
    }
  };

  /**
   * Field initializers run after the superclass constructor, so this uses whatever activity that
   * constructor set.
   */
  private ViewStyler themeHelper = ViewStyler.getInstance(this.activity);
  /**
   * One callback shared by both sub-views; each method copies its arguments into a Runnable posted
   * to the UI thread, so sub-views may call it from worker threads.
   */
  private InviteSubCallback subCallback = new InviteSubCallback()
  {
    public final void onShowEmpty(final String message)
    {
      InviteFriendControl.this.activity.runOnUiThread(new Runnable()
      {
        public final void run()
        {
          // A null or empty message keeps the panel's built-in text, set in createContent.
          if (!TextUtils.isEmpty(message))
          {
            TextView emptyText = (TextView)InviteFriendControl.this.emptyLayout.findViewById(10000020);
            if (emptyText != null)
              emptyText.setText(message);
          }
          InviteFriendControl.this.emptyLayout.setVisibility(View.VISIBLE);
          // The empty panel and the count bar are never shown together: showing the panel hides
          // the bar.
          InviteFriendControl.this.loadingLayout.setVisibility(View.GONE);
        }
      });
    }

    public final void onCountChanged(final int friendCount, final int maxFriendCount)
    {
      InviteFriendControl.this.activity.runOnUiThread(new Runnable()
      {
        public final void run()
        {
          // Both numbers are wrapped in orange font tags and rendered with Html.fromHtml; for
          // example 12 and 200 give the two figures 12 and 200 in orange inside grey text.
          String countText = String.format("您拥有Acme平台好友：<font color=\"#ff7e00\">%s</font>个（上限<font color=\"#ff7e00\">%s</font>）", new Object[] { String.valueOf(friendCount), String.valueOf(maxFriendCount) });
          InviteFriendControl.this.loadingText.setText(Html.fromHtml(countText));
          // Single line with marquee ellipsizing; setSelected(true) is what lets a TextView
          // marquee run, and the repeat limit of 1 scrolls an overlong line only once.
          InviteFriendControl.this.loadingText.setEms(15);
          InviteFriendControl.this.loadingText.setSingleLine();
          InviteFriendControl.this.loadingText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
          InviteFriendControl.this.loadingText.setSelected(true);
          InviteFriendControl.this.loadingText.setFocusable(true);
          InviteFriendControl.this.loadingText.setMarqueeRepeatLimit(1);
          InviteFriendControl.this.loadingLayout.setVisibility(View.VISIBLE);
        }
      });
    }
  };



  public InviteFriendControl(ControlHost controlHost, Intent intent)
  {
    super(controlHost, intent);
  }

  /**
   * Runs on every start, so coming back to the screen reloads recommendations and refreshes
   * contacts; both sub-views must already exist from createContent.
   */
  public final void onStartControl()
  {
    super.onStartControl();
    this.recommendView.loadRecommend(false);
    this.contactsView.refreshContacts();
    
  }


  public final void onCreateControl(Bundle savedInstanceState)
  {
    // Window adjustments are applied before the superclass builds the control.
    SocialUtils.refreshFriendListWindow(this.activity.getWindow());
    super.onCreateControl(savedInstanceState);
    setTitleText("邀请好友");
    // Horizontal bar holding the settings button, added to the title area by addContent at the end
    // of this method.
    LinearLayout settingsBar = new LinearLayout(activity);
    settingsBar.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
    settingsBar.setOrientation(0);
    settingsBar.setDuplicateParentStateEnabled(true);
    RelativeLayout settingsFrame = new RelativeLayout(activity);
    LinearLayout.LayoutParams settingsFrameParams = new LinearLayout.LayoutParams(SocialUtils.dipToPx(activity, 26.0F), SocialUtils.dipToPx(activity, 26.0F));
    settingsFrameParams.gravity = 16;
    settingsFrameParams.rightMargin = SocialUtils.dipToPx(activity, 10.0F);
    settingsFrame.setLayoutParams(settingsFrameParams);
    settingsFrame.setDuplicateParentStateEnabled(true);
    settingsFrame.setClickable(true);
    settingsBar.addView(settingsFrame);

    Button button = new Button(activity);
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(SocialUtils.dipToPx(activity, 26.0F), SocialUtils.dipToPx(activity, 26.0F));
    // Centres the button vertically in its 26dp frame (RelativeLayout.CENTER_VERTICAL).
    buttonParams.addRule(15, -1);
    button.setLayoutParams(buttonParams);
    this.themeHelper.setStateBackground(button, 1073741867, 1073741866, 0);
    settingsFrame.addView(button);
    this.settingsButton = button;

    this.settingsButton.setOnClickListener(this);
    ImageView badge = new ImageView(activity);
    RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(SocialUtils.dipToPx(activity, 6.67F), SocialUtils.dipToPx(activity, 6.67F));
    // Pins the badge to the frame's top-right corner (ALIGN_PARENT_RIGHT and ALIGN_PARENT_TOP),
    // over the button.
    badgeParams.addRule(11, -1);
    badgeParams.addRule(10, -1);
    badge.setLayoutParams(badgeParams);
    badge.setScaleType(ImageView.ScaleType.FIT_XY);
    themeHelper.setImageDrawable(badge, 1073741834);
    settingsFrame.addView(badge);
    this.settingsIcon = badge;


    // The key ends with the current user id, so each account dismisses its own badge; onClick
    // writes the same key.
    if (PreferenceHelper.getBoolean(this.activity, new StringBuilder("invite_title_setting_clicked_").append(UserInfo.getUserId()).toString())){
        this.settingsIcon.setVisibility(View.GONE);
    }
    addContent(settingsBar);
  }

  /**
   * Builds the sub-views first because the tabs and the shared callback need them, then the
   * layout: a weighted page frame on top and the loading bar below it.
   */
  protected final View createContent(Context context)
  {
    InviteRecommendFriendSubView recommendSubView = new InviteRecommendFriendSubView(this.activity, this.intent);
    this.recommendView = recommendSubView;
    this.recommendView.setSubCallback(this.subCallback);

    InviteContactsFriendSubView contactsSubView = new InviteContactsFriendSubView(this.activity, this.intent);
    this.contactsView = contactsSubView;
    this.contactsView.setSubCallback(this.subCallback);


    ViewStyler.getInstance(activity);
    RelativeLayout loadingBar = new RelativeLayout(activity);
    loadingBar.setLayoutParams(new LinearLayout.LayoutParams(-1, SocialUtils.dipToPx(activity, 40.0F)));
    ViewStyler.setBackgroundDrawable(loadingBar, -1073741780);
    TextView loadingLabel = new TextView(activity);
    loadingLabel.setId(10000064);
    loadingLabel.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
    loadingLabel.setGravity(17);
    loadingLabel.setTextColor(Color.parseColor("#666666"));
    loadingLabel.setTextSize(1, TextSizes.tipTextSize);
    loadingLabel.setIncludeFontPadding(false);
    loadingLabel.setText("正在努力加载中……");
    loadingBar.addView(loadingLabel);
    this.loadingLayout = loadingBar;
    // Finds the label again through the bar using the id set above; it is the same TextView that
    // the count callback rewrites later.
    this.loadingText = ((TextView)this.loadingLayout.findViewById(10000064));
    this.loadingLayout.setVisibility(View.GONE);
    LinearLayout root = new LinearLayout(context);
    root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(Color.WHITE);
    FrameLayout pageFrame = new FrameLayout(context);
    LinearLayout.LayoutParams pageFrameParams = new LinearLayout.LayoutParams(-1, -1);
    // Weight 1 gives the page frame all the height left over after the fixed 40dp bottom bar.
    pageFrameParams.weight = 1.0F;
    pageFrame.setLayoutParams(pageFrameParams);
    root.addView(pageFrame);
    this.tabView = new ViewPagerTabView(this.activity, 10000059, this.tabListener);
    this.tabView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    View recommendTab = FriendListViews.ViewFactory.createMessageView(this.activity, "推荐好友");
    View contactsTab = FriendListViews.ViewFactory.createMessageView(this.activity, "通信录");
    // Tab order is recommend first, contacts second, and selectFirst opens the recommend tab.
    ViewPagerTabView.TabItem recommendItem = new ViewPagerTabView.TabItem(recommendTab, this.recommendView);
    ViewPagerTabView.TabItem contactsItem = new ViewPagerTabView.TabItem(contactsTab, this.contactsView);
    this.tabView.addTab(recommendItem);
    this.tabView.addTab(contactsItem);
    this.tabView.buildLayout();
    this.tabView.selectFirst();
    pageFrame.addView(this.tabView);
    // Added to the frame after the pager, so when visible it covers the tabs; the error view is
    // added last and sits above both.
    RelativeLayout emptyPanel = new RelativeLayout(context);
    emptyPanel.setId(10000019);
    emptyPanel.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    emptyPanel.setBackgroundColor(Color.parseColor("#e5e5e5"));
    emptyPanel.setVisibility(View.GONE);
    pageFrame.addView(emptyPanel);
    TextView emptyText = new TextView(context);
    emptyText.setId(10000020);
    RelativeLayout.LayoutParams emptyTextParams = new RelativeLayout.LayoutParams(-2, -2);
    emptyTextParams.addRule(14, -1);
    emptyTextParams.topMargin = SocialUtils.dipToPx(context, 136.6F);
    emptyText.setLayoutParams(emptyTextParams);
    emptyText.setCompoundDrawablePadding(SocialUtils.dipToPx(context, 20.0F));
    this.themeHelper.setCompoundDrawable(emptyText, 1073741859, 0);
    emptyText.setGravity(1);
    // Default text saying the user is not logged in, kept when onShowEmpty gets no message.
    emptyText.setText("您还没有登录，不能邀请好友");
    emptyText.setTextColor(Color.parseColor("#FF666666"));
    emptyText.setTextSize(1, TextSizes.hintTextSize);
    emptyPanel.addView(emptyText);
    this.emptyLayout = emptyPanel;
    View errorView = FriendListViews.ViewFactory.createErrorView(context);
    pageFrame.addView(errorView);
    // Added after the page frame, so the bar sits at the bottom of the vertical root.
    root.addView(this.loadingLayout);
    return root;
  }

  public final void onResumeControl()
  {
    super.onResumeControl();
  }

  /**
   * Both exit paths send the same finish JSON first; goBack then defers to the superclass, while
   * the back key finishes the activity directly.
   */
  public final void goBack()
  {
    sendResult("{\"errno\":0, \"errmsg\":\"finish\"}");
    super.goBack();
  }

  public final void onBackPressedControl()
  {
    sendResult("{\"errno\":0, \"errmsg\":\"finish\"}");
    this.activity.finish();
  }


  /**
   * Requires the host activity to be a CallbackActivity; any other activity makes the cast throw
   * ClassCastException.
   */
  private void sendResult(String s)
  {
      CallbackActivity callbackActivity = (CallbackActivity)activity;
      callbackActivity.execCallback(s);
  }
  public final void onDestroyControl()
  {
    super.onDestroyControl();
    this.destroyed = true;
    if (this.contactsView != null)
      this.contactsView.setSearchMode();
    if (this.recommendView != null)
      this.recommendView.refresh();
  }

  public final void onClick(View view)
  {
    // Only the settings button is handled; clicks from any other view are ignored.
    if (settingsButton == view){
      // Hides the badge now and stores the flag so it stays hidden on later visits for this user.
      this.settingsIcon.setVisibility(View.GONE);
      PreferenceHelper.putBoolean(this.activity, new StringBuilder("invite_title_setting_clicked_").append(UserInfo.getUserId()).toString(), true);
      Intent settingsIntent = new Intent();
      // Carries the caller's orientation flag on to the settings screen, defaulting to true when
      // it is absent; the function code picks which SDK screen opens.
      settingsIntent.putExtra("screen_orientation", this.intent.getBooleanExtra("screen_orientation", true));
      settingsIntent.putExtra("function_code", 529);
      SocialUtils.invokeSdkActivity(this.activity, settingsIntent, new IDispatcherCallback()
      {
        public final void onFinished(String data)
        {
          // Whatever the settings screen returns is handed to the contacts view so it can apply
          // the new settings.
          if (InviteFriendControl.this.contactsView != null)
             InviteFriendControl.this.contactsView.onSettingChanged(data);
        }
      });
    }
  }



}
