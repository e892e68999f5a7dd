package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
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
  private View loadingLayout;
  private TextView loadingText;
  private View settingsButton;
  private ImageView settingsIcon;
  private View emptyLayout;
  private boolean destroyed;
  private ViewPagerTabView.TabCallback tabListener = new ViewPagerTabView.TabCallback()
  {
    public final void onTabSelected(ViewPagerTabView.TabItem paramTabItem)
    {
      if ((paramTabItem != null) && (paramTabItem.tabView != null))
      {
        TextView localTextView = (TextView)paramTabItem.tabView.findViewById(10000060);
        if (localTextView != null)
          localTextView.setTextColor(Color.parseColor("#ff7e00"));
      }
    }
    
    public final void onTabDeselected(ViewPagerTabView.TabItem paramTabItem)
    {
      if ((paramTabItem != null) && (paramTabItem.tabView != null))
      {
        TextView localTextView = (TextView)paramTabItem.tabView.findViewById(10000060);
        if (localTextView != null)
          localTextView.setTextColor(Color.parseColor("#666666"));
        ((InputMethodManager)InviteFriendControl.this.activity.getSystemService("input_method")).hideSoftInputFromWindow(paramTabItem.pageView.getWindowToken(), 0);
      }
    }
  };

  private ViewStyler themeHelper = ViewStyler.getInstance(this.activity);
  private InviteSubCallback subCallback = new InviteSubCallback()
  {
    public final void onShowEmpty(final String paramString)
    {
      InviteFriendControl.this.activity.runOnUiThread(new Runnable()
      {
        public final void run()
        {
          if (!TextUtils.isEmpty(paramString))
          {
            TextView localTextView = (TextView)InviteFriendControl.this.emptyLayout.findViewById(10000020);
            if (localTextView != null)
              localTextView.setText(paramString);
          }
          InviteFriendControl.this.emptyLayout.setVisibility(0);
          InviteFriendControl.this.loadingLayout.setVisibility(8);
        }
      });
    }

    public final void onCountChanged(final int paramInt1, final int paramInt2)
    {
      InviteFriendControl.this.activity.runOnUiThread(new Runnable()
      {
        public final void run()
        {
          String str = String.format("您拥有Acme平台好友：<font color=\"#ff7e00\">%s</font>个（上限<font color=\"#ff7e00\">%s</font>）", new Object[] { String.valueOf(paramInt1), String.valueOf(paramInt2) });
          InviteFriendControl.this.loadingText.setText(Html.fromHtml(str));
          InviteFriendControl.this.loadingText.setEms(15);
          InviteFriendControl.this.loadingText.setSingleLine();
          InviteFriendControl.this.loadingText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
          InviteFriendControl.this.loadingText.setSelected(true);
          InviteFriendControl.this.loadingText.setFocusable(true);
          InviteFriendControl.this.loadingText.setMarqueeRepeatLimit(1);
          InviteFriendControl.this.loadingLayout.setVisibility(0);
        }
      });
    }
  };



  public InviteFriendControl(ControlHost paramControlHost, Intent paramIntent)
  {
    super(paramControlHost, paramIntent);
  }

  public final void onStartControl()
  {
    super.onStartControl();
    this.recommendView.loadRecommend(false);
    this.contactsView.refreshContacts();
    
  }


  public final void onCreateControl(Bundle paramBundle)
  {
    SocialUtils.refreshFriendListWindow(this.activity.getWindow());
    super.onCreateControl(paramBundle);
    setTitleText("邀请好友");
    Activity localActivity = this.activity;
    LinearLayout localLinearLayout = new LinearLayout(localActivity);
    localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
    localLinearLayout.setOrientation(0);
    localLinearLayout.setDuplicateParentStateEnabled(true);
    RelativeLayout localRelativeLayout = new RelativeLayout(localActivity);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(SocialUtils.dipToPx(localActivity, 26.0F), SocialUtils.dipToPx(localActivity, 26.0F));
    localLayoutParams.gravity = 16;
    localLayoutParams.rightMargin = SocialUtils.dipToPx(localActivity, 10.0F);
    localRelativeLayout.setLayoutParams(localLayoutParams);
    localRelativeLayout.setDuplicateParentStateEnabled(true);
    localRelativeLayout.setClickable(true);
    localLinearLayout.addView(localRelativeLayout);

    Button localButton = new Button(localActivity);
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(SocialUtils.dipToPx(localActivity, 26.0F), SocialUtils.dipToPx(localActivity, 26.0F));
    localLayoutParams2.addRule(15, -1);
    localButton.setLayoutParams(localLayoutParams2);
    this.themeHelper.setStateBackground(localButton, 1073741867, 1073741866, 0);
    localRelativeLayout.addView(localButton);
    this.settingsButton = localButton;

    this.settingsButton.setOnClickListener(this);
    ImageView localImageView = new ImageView(localActivity);
    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(SocialUtils.dipToPx(localActivity, 6.67F), SocialUtils.dipToPx(localActivity, 6.67F));
    localLayoutParams3.addRule(11, -1);
    localLayoutParams3.addRule(10, -1);
    localImageView.setLayoutParams(localLayoutParams3);
    localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    themeHelper.setImageDrawable(localImageView, 1073741834);
    localRelativeLayout.addView(localImageView);
    this.settingsIcon = localImageView;


    if (PreferenceHelper.getBoolean(this.activity, new StringBuilder("invite_title_setting_clicked_").append(UserInfo.getUserId()).toString())){
        this.settingsIcon.setVisibility(8);
    }
    addContent(localLinearLayout);
  }

  protected final View createContent(Context paramContext)
  {
    InviteRecommendFriendSubView recommendSubView = new InviteRecommendFriendSubView(this.activity, this.intent);
    this.recommendView = recommendSubView;
    this.recommendView.setSubCallback(this.subCallback);

    InviteContactsFriendSubView contactsSubView = new InviteContactsFriendSubView(this.activity, this.intent);
    this.contactsView = contactsSubView;
    this.contactsView.setSubCallback(this.subCallback);


    Activity localActivity = this.activity;
    ViewStyler.getInstance(localActivity);
    RelativeLayout localRelativeLayout = new RelativeLayout(localActivity);
    localRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, SocialUtils.dipToPx(localActivity, 40.0F)));
    ViewStyler.setBackgroundDrawable(localRelativeLayout, -1073741780);
    TextView localTextView1 = new TextView(localActivity);
    localTextView1.setId(10000064);
    localTextView1.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
    localTextView1.setGravity(17);
    localTextView1.setTextColor(Color.parseColor("#666666"));
    localTextView1.setTextSize(1, TextSizes.tipTextSize);
    localTextView1.setIncludeFontPadding(false);
    localTextView1.setText("正在努力加载中……");
    localRelativeLayout.addView(localTextView1);
    this.loadingLayout = localRelativeLayout;
    this.loadingText = ((TextView)this.loadingLayout.findViewById(10000064));
    this.loadingLayout.setVisibility(8);
    LinearLayout localLinearLayout = new LinearLayout(paramContext);
    localLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    localLinearLayout.setOrientation(LinearLayout.VERTICAL);
    localLinearLayout.setBackgroundColor(Color.WHITE);
    FrameLayout localFrameLayout2 = new FrameLayout(paramContext);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1);
    localLayoutParams.weight = 1.0F;
    localFrameLayout2.setLayoutParams(localLayoutParams);
    localLinearLayout.addView(localFrameLayout2);
    this.tabView = new ViewPagerTabView(this.activity, 10000059, this.tabListener);
    this.tabView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    View localView2 = FriendListViews.ViewFactory.createMessageView(this.activity, "推荐好友");
    View localView3 = FriendListViews.ViewFactory.createMessageView(this.activity, "通信录");
    ViewPagerTabView.TabItem localTabItem1 = new ViewPagerTabView.TabItem(localView2, this.recommendView);
    ViewPagerTabView.TabItem localTabItem2 = new ViewPagerTabView.TabItem(localView3, this.contactsView);
    this.tabView.addTab(localTabItem1);
    this.tabView.addTab(localTabItem2);
    this.tabView.buildLayout();
    this.tabView.selectFirst();
    localFrameLayout2.addView(this.tabView);
    RelativeLayout localRelativeLayout2 = new RelativeLayout(paramContext);
    localRelativeLayout2.setId(10000019);
    localRelativeLayout2.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    localRelativeLayout2.setBackgroundColor(Color.parseColor("#e5e5e5"));
    localRelativeLayout2.setVisibility(View.GONE);
    localFrameLayout2.addView(localRelativeLayout2);
    TextView localTextView2 = new TextView(paramContext);
    localTextView2.setId(10000020);
    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams3.addRule(14, -1);
    localLayoutParams3.topMargin = SocialUtils.dipToPx(paramContext, 136.6F);
    localTextView2.setLayoutParams(localLayoutParams3);
    localTextView2.setCompoundDrawablePadding(SocialUtils.dipToPx(paramContext, 20.0F));
    this.themeHelper.setCompoundDrawable(localTextView2, 1073741859, 0);
    localTextView2.setGravity(1);
    localTextView2.setText("您还没有登录，不能邀请好友");
    localTextView2.setTextColor(Color.parseColor("#FF666666"));
    localTextView2.setTextSize(1, TextSizes.hintTextSize);
    localRelativeLayout2.addView(localTextView2);
    this.emptyLayout = localRelativeLayout2;
    View localView4 = FriendListViews.ViewFactory.createErrorView(paramContext);
    localFrameLayout2.addView(localView4);
    localLinearLayout.addView(this.loadingLayout);
    return localLinearLayout;
  }

  public final void onResumeControl()
  {
    super.onResumeControl();
  }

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

  public final void onClick(View paramView)
  {
    if (settingsButton == paramView){
      this.settingsIcon.setVisibility(8);
      PreferenceHelper.putBoolean(this.activity, new StringBuilder("invite_title_setting_clicked_").append(UserInfo.getUserId()).toString(), true);
      Intent localIntent = new Intent();
      localIntent.putExtra("screen_orientation", this.intent.getBooleanExtra("screen_orientation", true));
      localIntent.putExtra("function_code", 529);
      SocialUtils.invokeSdkActivity(this.activity, localIntent, new IDispatcherCallback()
      {
        public final void onFinished(String paramString)
        {
          if (InviteFriendControl.this.contactsView != null)
             InviteFriendControl.this.contactsView.onSettingChanged(paramString);
        }
      });
    }
  }



}
