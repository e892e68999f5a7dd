/*
 * Builds a profile card for one user in code and fills it from either a shared profile cache or a
 * network request. load creates and starts an AvatarLoader if none exists and shows a loading
 * spinner. It then looks up the user id in the cache; on a miss it dispatches a UserDataHandler
 * request whose callback parses the reply, fills the card, stores the result in the cache and ends
 * loading. showUserInfo sets the text rows and enqueues one ImageRequest per recent game icon, and
 * the loader's listener posts each finished request to ImageHandler, which puts the bitmap into
 * that request's slot. release stops the loader and recycles the bitmaps held in recentBitmaps.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.loader.ImageTask;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The outer view is a full-width, 158dp-tall grey row; everything visible lives in one white inner
 * card, which is later found by USER_VIEW_RELATIVELAYOUT.
 */
public class UserInfoView extends RelativeLayout
{
  /**
   * Fixed, mutually distinct view ids given to child views so that showUserInfo and finishLoading
   * can find rows again with findViewById.
   */
  private static final int RECENT_ICON_1 = 40000115;
  private static final int RECENT_ICON_2 = 40000116;
  private static final int RECENT_ICON_3 = 40000117;
  private static final int RECENT_ICON_4 = 40000118;
  private static final int RECENT_ICON_LL = 40000113;
  private static final int RECENT_TV = 40000114;
  private static final int USER_AGE_LL = 40000121;
  private static final int USER_AGE_TEXTVIEW = 40000107;
  private static final int USER_AGE_VIEW = 40000108;
  private static final int USER_AREA_TEXTVIEW = 40000105;
  private static final int USER_AREA_VIEW = 40000106;
  private static final int USER_CONSTELLATION_TEXTVIEW = 40000109;
  private static final int USER_CONSTELLATION_VIEW = 40000110;
  private static final int USER_GENDER_LL = 40000120;
  private static final int USER_GENDER_TEXTVIEW = 40000103;
  private static final int USER_GENDER_VIEW = 40000104;
  private static final int USER_ICON_ITEM_LL = 40000119;
  private static final int USER_ICON_LL = 40000123;
  private static final int USER_NAME_VIEW = 40000102;
  private static final int USER_SIGNATURE_LL = 40000122;
  private static final int USER_SIGNATURE_TEXTVIEW = 40000111;
  private static final int USER_SIGNATURE_VIEW = 40000112;
  private static final int USER_VIEW_RELATIVELAYOUT = 40000126;
  /**
   * Created lazily by load and set back to null by release, so a load after release builds and
   * starts a fresh loader; showUserInfo only enqueues while it is non-null.
   */
  private AvatarLoader avatarLoader = null;
  private android.widget.TextView ageView;
  private android.widget.TextView areaView;
  private android.widget.TextView constellationView;
  private Context context;
  private android.widget.TextView genderView;
  private Intent loginIntent;
  private ManualLoginProgress loadingView;
  private String nickname;
  private android.widget.TextView nameView;
  private ImageView recentIcon1;
  private ImageView recentIcon2;
  private ImageView recentIcon3;
  private ImageView recentIcon4;
  /**
   * Replaced by a new empty list each time showUserInfo shows another user's recent icons; release
   * recycles every non-null Bitmap in it and then empties it.
   */
  private ArrayList recentBitmaps;
  /**
   * Number of recent game icon keys in the last shown profile, which can be larger than the four
   * image slots.
   */
  private int recentCount = 0;

  /**
   * Cache consulted before any request; the reply callback writes into its profiles map while
   * holding its lock.
   */
  ListStates.ProfileCache profileCache = null;
  /**
   * Created in a field initializer, so the Handler binds to the looper of the thread that
   * constructs this view, and loaded icons are applied on that thread.
   */
  final ImageHandler uiHandler = new ImageHandler();
  /**
   * Set only when showUserInfo receives a non-null profile; finishLoading uses it to choose
   * between revealing the card and collapsing the whole row.
   */
  private boolean profileLoaded = false;
  private android.widget.TextView signatureView;
  /**
   * Cache key for lookup and store; the request callback reads this field when the reply arrives
   * rather than capturing the argument passed to load.
   */
  String userId;

  /**
   * Builds the whole card in code; the texts set here are placeholders that showUserInfo
   * overwrites, and load hides the card until finishLoading runs.
   */
  public UserInfoView(Context context)
  {
    super(context);
    this.context = context;
    ViewStyler.init(this.context);
    // -1 is MATCH_PARENT; the fixed 158dp height leaves 8dp of grey above and below the 142dp
    // card.
    setLayoutParams(new LinearLayout.LayoutParams(-1, SocialUtils.dip2px(this.context, 158.0F)));
    setBackgroundColor(Color.parseColor("#F2F2F2"));

    RelativeLayout relativeLayout = new RelativeLayout(this.context);
    relativeLayout.setId(USER_VIEW_RELATIVELAYOUT);
    relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
    RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(SocialUtils.dip2px(this.context, 285.0F), SocialUtils.dip2px(this.context, 142.0F));
    // Rule 13 is CENTER_IN_PARENT, so the 285x142dp card sits centered in the row.
    cardParams.addRule(13);
    relativeLayout.setLayoutParams(cardParams);
    LinearLayout nameLinearLayout = new LinearLayout(this.context);
    nameLinearLayout.setId(USER_ICON_ITEM_LL);
    // Here and below, -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
    RelativeLayout.LayoutParams nameLl = new RelativeLayout.LayoutParams(-1, -2);
    nameLl.leftMargin = SocialUtils.dip2px(this.context, 18.0F);
    nameLl.topMargin = SocialUtils.dip2px(this.context, 12.0F);
    nameLinearLayout.setLayoutParams(nameLl);
    nameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    this.nameView = new TextView(this.context);
    this.nameView.setId(USER_NAME_VIEW);
    this.nameView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.nameView.setText("张三");
    this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.titleSize);
    this.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    this.nameView.setTextColor(Color.parseColor("#7d7d7d"));
    nameLinearLayout.addView(this.nameView);

    LinearLayout genderLl = new LinearLayout(this.context);
    genderLl.setId(USER_GENDER_LL);
    RelativeLayout.LayoutParams genderLl_p = new RelativeLayout.LayoutParams(-1, -2);
    // Every row is anchored BELOW the name row and spaced only by its own topMargin (0, 20, 40 and
    // 65dp), not relative to each other, so hiding one row does not move the rest.
    genderLl_p.addRule(RelativeLayout.BELOW, nameLinearLayout.getId());
    genderLl_p.leftMargin = SocialUtils.dip2px(this.context, 18.0F);
    genderLl.setLayoutParams(genderLl_p);
    genderLl.setOrientation(LinearLayout.HORIZONTAL);
    android.widget.TextView genderTv = new android.widget.TextView(this.context);
    genderTv.setId(USER_GENDER_TEXTVIEW);
    genderTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    genderTv.setText("性别：");
    genderTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    genderTv.setTextColor(Color.parseColor("#c7c7c7"));
    genderLl.addView(genderTv);
    this.genderView = new TextView(this.context);
    this.genderView.setId(USER_GENDER_VIEW);
    // The fixed 51dp value width matches the age value below it, so the area and constellation
    // labels start at the same x position when both leading labels render at equal width.
    this.genderView.setLayoutParams(new LinearLayout.LayoutParams(SocialUtils.dip2px(this.context, 51.0F), -2));
    this.genderView.setText("女");
    this.genderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    this.genderView.setTextColor(Color.parseColor("#c7c7c7"));
    genderLl.addView(this.genderView);
    android.widget.TextView areaTv = new android.widget.TextView(this.context);
    areaTv.setId(USER_AREA_TEXTVIEW);
    areaTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    areaTv.setText("地区：");
    areaTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    areaTv.setTextColor(Color.parseColor("#c7c7c7"));
    genderLl.addView(areaTv);
    this.areaView = new TextView(this.context);
    this.areaView.setId(USER_AREA_VIEW);
    this.areaView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.areaView.setText("北京");
    this.areaView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    this.areaView.setTextColor(Color.parseColor("#c7c7c7"));
    genderLl.addView(this.areaView);

    LinearLayout ageLl = new LinearLayout(this.context);
    RelativeLayout.LayoutParams ageLl_p = new RelativeLayout.LayoutParams(-1, -2);
    ageLl_p.addRule(RelativeLayout.BELOW, nameLinearLayout.getId());
    ageLl_p.leftMargin = SocialUtils.dip2px(this.context, 18.0F);
    ageLl_p.topMargin = SocialUtils.dip2px(this.context, 20.0F);
    ageLl.setId(USER_AGE_LL);
    ageLl.setLayoutParams(ageLl_p);
    // 0 is LinearLayout.HORIZONTAL.
    ageLl.setOrientation(0);
    android.widget.TextView ageTv = new android.widget.TextView(this.context);
    ageTv.setId(USER_AGE_TEXTVIEW);
    ageTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    ageTv.setText("年龄：");
    ageTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    ageTv.setTextColor(Color.parseColor("#c7c7c7"));
    ageLl.addView(ageTv);
    this.ageView = new TextView(this.context);
    this.ageView.setId(USER_AGE_VIEW);
    this.ageView.setLayoutParams(new LinearLayout.LayoutParams(SocialUtils.dip2px(this.context, 51.0F), -2));
    this.ageView.setText("22");
    this.ageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    this.ageView.setTextColor(Color.parseColor("#c7c7c7"));
    ageLl.addView(this.ageView);
    android.widget.TextView constellationTv = new android.widget.TextView(this.context);
    constellationTv.setId(USER_CONSTELLATION_TEXTVIEW);
    constellationTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    constellationTv.setText("星座：");
    constellationTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    constellationTv.setTextColor(Color.parseColor("#c7c7c7"));
    ageLl.addView(constellationTv);
    this.constellationView = new TextView(this.context);
    this.constellationView.setId(USER_CONSTELLATION_VIEW);
    this.constellationView.setLayoutParams(new LinearLayout.LayoutParams(SocialUtils.dip2px(this.context, 51.0F), -2));
    this.constellationView.setText("白羊座");
    this.constellationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    this.constellationView.setTextColor(Color.parseColor("#c7c7c7"));
    ageLl.addView(this.constellationView);

    LinearLayout signatureLl = new LinearLayout(this.context);
    RelativeLayout.LayoutParams signatureLl_p = new RelativeLayout.LayoutParams(-1, -2);
    signatureLl_p.addRule(RelativeLayout.BELOW, nameLinearLayout.getId());
    signatureLl_p.leftMargin = SocialUtils.dip2px(this.context, 18.0F);
    signatureLl_p.topMargin = SocialUtils.dip2px(this.context, 40.0F);
    signatureLl_p.rightMargin = SocialUtils.dip2px(this.context, 18.0F);
    signatureLl.setId(USER_SIGNATURE_LL);
    signatureLl.setLayoutParams(signatureLl_p);
    signatureLl.setOrientation(LinearLayout.HORIZONTAL);
    android.widget.TextView signatureTv = new android.widget.TextView(this.context);
    signatureTv.setId(USER_SIGNATURE_TEXTVIEW);
    signatureTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    signatureTv.setText("个性签名：");
    signatureTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    signatureTv.setTextColor(Color.parseColor("#c7c7c7"));
    signatureLl.addView(signatureTv);
    this.signatureView = new TextView(this.context);
    this.signatureView.setId(USER_SIGNATURE_VIEW);
    this.signatureView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.signatureView.setText("与你一起有风有雨也是晴");
    // A ten-em width, a single line and MARQUEE ellipsizing make long signatures scroll;
    // setSelected(true) starts the marquee without focus, and a repeat limit of -1 repeats it
    // forever.
    this.signatureView.setEms(10);
    this.signatureView.setSingleLine();
    this.signatureView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    this.signatureView.setSelected(true);
    this.signatureView.setMarqueeRepeatLimit(-1);
    this.signatureView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    this.signatureView.setTextColor(Color.parseColor("#c7c7c7"));
    signatureLl.addView(this.signatureView);

    LinearLayout recenticonLl = new LinearLayout(this.context);
    recenticonLl.setId(RECENT_ICON_LL);
    // The icon row is 40dp tall and starts 65dp below the name row; each icon inside it is a
    // 30x30dp square with a 5dp left gap.
    RelativeLayout.LayoutParams recenticonLl_p = new RelativeLayout.LayoutParams(-1, SocialUtils.dip2px(this.context, 40.0F));
    recenticonLl_p.addRule(RelativeLayout.BELOW, nameLinearLayout.getId());
    recenticonLl_p.topMargin = SocialUtils.dip2px(this.context, 65.0F);
    recenticonLl_p.leftMargin = SocialUtils.dip2px(this.context, 18.0F);
    recenticonLl.setLayoutParams(recenticonLl_p);
    recenticonLl.setOrientation(LinearLayout.HORIZONTAL);
    android.widget.TextView recentTv = new android.widget.TextView(this.context);
    recentTv.setId(RECENT_TV);
    recentTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    recentTv.setText("最近在玩：");
    recentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    recentTv.setTextColor(Color.parseColor("#c7c7c7"));
    recenticonLl.addView(recentTv);
    this.recentIcon1 = new ImageView(this.context);
    this.recentIcon1.setId(RECENT_ICON_1);
    LinearLayout.LayoutParams recent1_p = new LinearLayout.LayoutParams(SocialUtils.dip2px(this.context, 30.0F), SocialUtils.dip2px(this.context, 30.0F));
    recent1_p.leftMargin = SocialUtils.dip2px(this.context, 5.0F);
    this.recentIcon1.setLayoutParams(recent1_p);
    // FIT_XY stretches any bitmap to fill the 30dp square, whatever its aspect ratio.
    this.recentIcon1.setScaleType(ImageView.ScaleType.FIT_XY);
    this.recentIcon1.setTag("1");
    // Each slot starts GONE and becomes VISIBLE only in ImageHandler once its bitmap arrives, so a
    // slot with no bitmap takes no space.
    this.recentIcon1.setVisibility(View.GONE);
    recenticonLl.addView(this.recentIcon1);
    this.recentIcon2 = new ImageView(this.context);
    this.recentIcon2.setId(RECENT_ICON_2);
    LinearLayout.LayoutParams recent_2_p = new LinearLayout.LayoutParams(SocialUtils.dip2px(this.context, 30.0F), SocialUtils.dip2px(this.context, 30.0F));
    recent_2_p.leftMargin = SocialUtils.dip2px(this.context, 5.0F);
    this.recentIcon2.setLayoutParams(recent_2_p);
    this.recentIcon2.setScaleType(ImageView.ScaleType.FIT_XY);
    this.recentIcon2.setTag("2");
    this.recentIcon2.setVisibility(View.GONE);
    recenticonLl.addView(this.recentIcon2);
    this.recentIcon3 = new ImageView(this.context);
    this.recentIcon3.setId(RECENT_ICON_3);
    LinearLayout.LayoutParams recent3_p = new LinearLayout.LayoutParams(SocialUtils.dip2px(this.context, 30.0F), SocialUtils.dip2px(this.context, 30.0F));
    recent3_p.leftMargin = SocialUtils.dip2px(this.context, 5.0F);
    this.recentIcon3.setLayoutParams(recent3_p);
    this.recentIcon3.setScaleType(ImageView.ScaleType.FIT_XY);
    this.recentIcon3.setTag("3");
    this.recentIcon3.setVisibility(View.GONE);
    recenticonLl.addView(this.recentIcon3);
    this.recentIcon4 = new ImageView(this.context);
    this.recentIcon4.setId(RECENT_ICON_4);
    LinearLayout.LayoutParams recent4_p = new LinearLayout.LayoutParams(SocialUtils.dip2px(this.context, 30.0F), SocialUtils.dip2px(this.context, 30.0F));
    recent4_p.leftMargin = SocialUtils.dip2px(this.context, 5.0F);
    this.recentIcon4.setLayoutParams(recent4_p);
    this.recentIcon4.setScaleType(ImageView.ScaleType.FIT_XY);
    this.recentIcon4.setTag("4");
    this.recentIcon4.setVisibility(View.GONE);
    recenticonLl.addView(this.recentIcon4);

    LinearLayout warningLl = new LinearLayout(this.context);
    warningLl.setId(USER_ICON_LL);
    // Placed at the same 40dp offset as the signature row and 63dp tall, so it spans 40 to 103dp
    // below the name row and overlaps both the signature row and the icon row (65 to 105dp);
    // showUserInfo shows it only when neither of those rows is shown.
    RelativeLayout.LayoutParams warningLl_p = new RelativeLayout.LayoutParams(-1, SocialUtils.dip2px(this.context, 63.0F));
    warningLl_p.addRule(RelativeLayout.BELOW, nameLinearLayout.getId());
    warningLl_p.leftMargin = SocialUtils.dip2px(this.context, 21.0F);
    warningLl_p.topMargin = SocialUtils.dip2px(this.context, 40.0F);
    warningLl.setLayoutParams(warningLl_p);
    android.widget.TextView warningTv = new android.widget.TextView(this.context);
    warningTv.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    warningTv.setText("该用户信息待完善...");
    warningTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
    warningTv.setTextColor(Color.parseColor("#7d7d7d"));
    // 17 is Gravity.CENTER and style 1 is Typeface.BOLD.
    warningTv.setGravity(17);
    warningTv.setTypeface(Typeface.defaultFromStyle(1));
    warningLl.addView(warningTv);
    warningLl.setVisibility(View.GONE);

    // Child order is also drawing order, so the warning row, added last, draws above any row it
    // overlaps.
    relativeLayout.addView(nameLinearLayout);
    relativeLayout.addView(genderLl);
    relativeLayout.addView(ageLl);
    relativeLayout.addView(signatureLl);
    relativeLayout.addView(recenticonLl);
    relativeLayout.addView(warningLl);
    addView(relativeLayout);
  }

  /**
   * Fills the card from a parsed profile. The nickname comes from load, not from the profile, so
   * it is set even when the profile is null. A null profile only shows a toast saying the login
   * state expired and leaves profileLoaded as it was, so unless an earlier profile set it,
   * finishLoading collapses the row.
   */
  final void showUserInfo(ListStates userProfile) {
    this.nameView.setText(this.nickname);

    if (userProfile == null) {
      ToastUtil.show(this.context, "登录状态过期，请重新登录", 1);
    } 
    else {
      this.profileLoaded = true;

      // Each of these four fields shows the unknown label when its string is empty, instead of a
      // blank value.
      if (userProfile.gender.equals(""))
        this.genderView.setText("未知");
      else this.genderView.setText(userProfile.gender);

      if (userProfile.area.equals(""))
        this.areaView.setText("未知");
      else this.areaView.setText(userProfile.area);

      if (userProfile.age.equals(""))
        this.ageView.setText("未知");
      else this.ageView.setText(userProfile.age);

      if (userProfile.constellation.equals(""))
        this.constellationView.setText("未知");
      else this.constellationView.setText(userProfile.constellation);

      // These flags record whether the signature row and the icon row occupy the area the warning
      // row overlays. After both checks, the warning is shown only for another user's profile with
      // both flags at 0; for example, an empty signature and no icon keys.
      int signatureCover = 0;
      int recentCover = 1;

      ((LinearLayout)findViewById(USER_ICON_LL)).setVisibility(View.GONE);
      // The warning row has just been hidden so that a profile shown after an earlier empty one
      // does not keep it; whether it is shown again is decided after the icon checks.
      if (userProfile.signature.equals(""))
        findViewById(USER_SIGNATURE_LL).setVisibility(View.GONE);
      else {
        ((LinearLayout)findViewById(USER_SIGNATURE_LL)).setVisibility(View.VISIBLE);
        this.signatureView.setText(userProfile.signature);
        signatureCover = 1;
      }

      List<String> recentIcons = userProfile.recentGameIcons;
      LinearLayout recentLl = (LinearLayout)findViewById(RECENT_ICON_LL);

      // With no icon keys, the row is hidden and recentCover drops to 0.
      if (recentIcons.size() == 0) {
        recentLl.setVisibility(View.GONE);
        recentCover = 0;
      }
      else if (!userProfile.relation.equals("self")) {
        recentLl.setVisibility(View.VISIBLE);
        this.recentCount = recentIcons.size();
        this.recentBitmaps = new ArrayList();
        // All four slots are hidden again before new requests go out, so icons from a previously
        // shown user do not stay visible when this user has fewer.
        this.recentIcon1.setVisibility(View.GONE);
        this.recentIcon2.setVisibility(View.GONE);
        this.recentIcon3.setVisibility(View.GONE);
        this.recentIcon4.setVisibility(View.GONE);
        if (this.recentCount == 0) this.avatarLoader.quit();
        // at most four icon slots; further requests carry no view
        for (int i = 0; i < recentIcons.size(); ++i) {
          String tag = (String)recentIcons.get(i);
          ImageView icon = null;
          switch (i) {
          case 0:
            icon = this.recentIcon1;
            break;
          case 1:
            icon = this.recentIcon2;
            break;
          case 2:
            icon = this.recentIcon3;
            break;
          case 3:
            icon = this.recentIcon4;
          }

          // For i of 4 or more, icon stays null and ImageHandler drops the result; with six keys,
          // six requests are enqueued but only four slots can fill.
          ImageRequest request = new ImageRequest(icon, tag);
          // Without a loader, between release and the next load, nothing is queued and the slots
          // stay hidden.
          if (this.avatarLoader != null) this.avatarLoader.enqueue(request);
        }
      } else {
        recentLl.setVisibility(View.GONE);
      }if ((!userProfile.relation.equals("self")) && 
        (signatureCover == 0) && (recentCover == 0))
        ((LinearLayout)findViewById(USER_ICON_LL)).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Must follow load, which creates loadingView. It hides the spinner, then either reveals the
   * card that load made INVISIBLE or, when no profile has been shown, sets this whole row to GONE.
   */
  final void finishLoading()
  {
    View relativeLayout = findViewById(USER_VIEW_RELATIVELAYOUT);
    setBackgroundColor(Color.parseColor("#f2f2f2"));
    this.loadingView.hide();
    if (this.profileLoaded)
      relativeLayout.setVisibility(View.VISIBLE);
    else
      setVisibility(View.GONE);
  }

  /**
   * Quits and clears the loader and drops the reference so the next load builds a new one, then
   * recycles every non-null bitmap in recentBitmaps and empties the list.
   */
  public final void release()
  {
    if (this.avatarLoader != null) {
      this.avatarLoader.quit();
      this.avatarLoader.clear();
      this.avatarLoader = null;
    }

    if (this.recentBitmaps != null) {
      for (int i = 0; i < this.recentBitmaps.size(); ++i) {
        Bitmap bitmap = (Bitmap)this.recentBitmaps.get(i);
        if (bitmap != null)
          bitmap.recycle();
      }

      this.recentBitmaps.clear();
    }
  }

  /**
   * Entry point: stores the arguments, covers the card with a loading spinner, then fills it from
   * the cache or from a request. A cache hit shows and finishes within this call; a miss finishes
   * only when the dispatch callback runs.
   */
  public final void load(Intent loginIntent, String userId, String nickname, ListStates.ProfileCache profileCache) {
    if (this.avatarLoader == null) {
      this.avatarLoader = new AvatarLoader(this.context);
      // loaded images are handed to the UI thread
      this.avatarLoader.setListener(new AvatarLoader.Listener() {
        @Override
        public final void onLoaded(ImageTask download) {
          Message msg = UserInfoView.this.uiHandler.obtainMessage();
          msg.obj = download;
          // ImageHandler acts only on what code 10 and casts msg.obj to ImageRequest, so every
          // task enqueued on this loader must be an ImageRequest.
          msg.what = 10;
          msg.sendToTarget();
        }
      });
      this.avatarLoader.setConfig(LoaderConfig.DEFAULT);
      this.avatarLoader.start();
    }

    this.loginIntent = loginIntent;
    this.userId = userId;
    this.nickname = nickname;
    this.profileCache = profileCache;

    setVisibility(View.VISIBLE);
    this.loadingView = new ManualLoginProgress(this.context, "default");
    this.loadingView.showWithTips("正在加载...");
    // Alpha 0 makes the spinner's background fully transparent, so the grey row shows through.
    this.loadingView.setBackgroundColor(Color.argb(0, 40, 40, 40));
    // The card stays hidden until finishLoading decides whether to reveal it.
    findViewById(USER_VIEW_RELATIVELAYOUT).setVisibility(View.INVISIBLE);
    addView(this.loadingView);

    ListStates.ProfileCache profile_cache = this.profileCache;
    ListStates userProfile = null;
    // The local copy is null-checked while the lookup goes through the field; both refer to the
    // same cache here.
    if (profile_cache != null) userProfile = this.profileCache.get(this.userId);

    if (userProfile == null) {
      UserDataHandler handler = new UserDataHandler(this.userId, "");
      handler.dispatch(this.context, this.loginIntent, new IDispatcherCallback()
      {
        @Override
        public final void onFinished(String data) {
          // Whatever parse returns, null included, is passed to showUserInfo and then stored in
          // the cache under the current userId.
          ListStates dataProfile = UserInfoParser.parse(data);
          UserInfoView.this.showUserInfo(dataProfile);
          ListStates.ProfileCache profileCache = UserInfoView.this.profileCache;
          String userId = UserInfoView.this.userId;
          if (profileCache != null) {
            // The cache is passed in from outside and may be shared, so the write holds its lock.
            synchronized (profileCache.lock) {
              profileCache.profiles.put(userId, dataProfile);
            }
          }
          // finishLoading runs after showUserInfo so that profileLoaded is already set when it
          // chooses visibility.
          UserInfoView.this.finishLoading();
        }
      });
    }
    else {
      // Same order as in the callback: fill first, then finishLoading reads profileLoaded.
      showUserInfo(userProfile);
      finishLoading();
    }
  }

  /**
   * Pairs a target slot with an icon key; ImageHandler reads the bitmap field inherited from
   * ImageTask once the loader reports the task.
   */
  protected static final class ImageRequest extends ImageTask
  {
    public String key;
    public View view;

    public ImageRequest(View view, String key)
    {
      this.key = key;
      this.view = view;
    }

    @Override
    public final String getKey()
    {
      // A null key is reported as the empty string, so getKey never returns null.
      return this.key != null ? this.key : "";
    }
  }

  /**
   * Static, so it holds no reference to the outer view; everything it needs arrives in the
   * message.
   */
  static final class ImageHandler extends Handler
  {
    @Override
    public final void handleMessage(Message msg)
    {
      switch (msg.what) {
      case 10:
        // an icon has been loaded: show it in its slot
        UserInfoView.ImageRequest request = (UserInfoView.ImageRequest)msg.obj;
        ImageView view = (ImageView)request.view;
        Bitmap bitmap = request.bitmap;
        // Both checks matter: requests past the fourth icon carry no view, and a missing bitmap
        // leaves the slot GONE.
        if ((view != null) && (bitmap != null)) {
          view.setImageBitmap(bitmap);
          view.setVisibility(View.VISIBLE);
        }
        break;
      default:
        break;
      }
    }
  }
}
