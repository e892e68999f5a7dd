/*
 * Shows whether the account has a bound phone number and, if it does not, embeds the account-bind
 * plugin so the user can bind one. The constructor renders the content once from UserInfo, shows a
 * loading line under the header and requests phone info. On success the loading line is swapped
 * for the scroll view and the content is rebuilt; on failure the loading text becomes a
 * tap-to-retry control, using loadFailed shared between the callback and the click handler.
 * refreshContent picks the layout from UserInfo's phone number and is called again when the plugin
 * reports a bind with errno 0.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.AccountBindPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.ViewId;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.util.Map;

import org.json.JSONObject;

public class BindPhoneContentView extends FrameLayout {
	private Activity activity;
	private Intent intent;
	private PayResources resources;
	private boolean portrait;
	private LinearLayout rootLayout;
	private AccountNameView accountNameView;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	/**
	 * Gate for the retry tap: it is set only by a failed load and cleared before a new request, so
	 * extra taps while a request is pending do nothing.
	 */
	private boolean loadFailed = false;
	private LinearLayout loadingLayout;
	private TextView loadingText;

	/**
	 * The scroll view is filled here but not attached to rootLayout until a load succeeds; while
	 * loading, or after a failure, only the header and the loading line are visible.
	 */
	public BindPhoneContentView(Activity activity, Intent intent) {
		this(activity);
		this.intent = intent;
		this.activity = activity;
		this.resources = PayResources.from(mContext);
		this.portrait = intent.getBooleanExtra("screen_orientation", true);

		this.rootLayout = new LinearLayout(this.activity);
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(this.rootLayout);

		// Same insets as the bank screen: portrait 15dp vertical and 80dp horizontal, landscape
		// 20dp for both; contentLayout gets no bottom padding.
		int h = portrait ? DensityUtil.dp2px(this.activity, 15.0f) : DensityUtil.dp2px(this.activity, 20.0f);
		int w = portrait ? DensityUtil.dp2px(this.activity, 80.0f) : h;
		this.accountNameView = new AccountNameView(this.activity);
		this.accountNameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this.activity, 40)));
		this.accountNameView.setPadding(w, 0, 0, 0);
		this.rootLayout.addView(this.accountNameView);

		this.scrollView = new ScrollView(this.activity);
		this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.contentLayout = new LinearLayout(this.activity);
		this.contentLayout.setPadding(w, h, w, 0);
		this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.scrollView.addView(this.contentLayout);

		// Runs before the loading views exist, against a contentLayout that is not yet on screen,
		// so the scroll view already has content when it is shown.
		refreshContent();

		this.loadFailed = false;
		this.loadingLayout = new LinearLayout(this.activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.loadingLayout.setLayoutParams(lp);
		this.loadingLayout.setGravity(Gravity.CENTER);

		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, 35));
		lp.gravity = Gravity.CENTER;
		this.loadingText = new TextView(mContext);
		this.loadingText.setLayoutParams(lp);
		this.loadingText.setGravity(Gravity.CENTER);
		this.loadingText.setText(StringResolver.getString(StringResolver.StringKey.loading_tip));
		this.loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.sp2px(mContext, 14));
		this.loadingText.setTextColor(0xff4b4b47);
		// Taps do nothing unless the last load failed; a retry restores the loading text and
		// issues a new request.
		this.loadingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadFailed) {
					loadFailed = false;
					loadingText.setText(StringResolver.getString(StringResolver.StringKey.loading_tip));
					loadPhoneInfo();
				}
			}
		});
		this.loadingLayout.addView(this.loadingText);

		this.rootLayout.addView(this.loadingLayout);

		loadPhoneInfo();
	}

	private BindPhoneContentView(Context context) {
		super(context);
	}

	/**
	 * Both branches clear contentLayout first, so each call replaces the previous layout. A
	 * non-empty phone number shows the bound number; otherwise a logo and a new bind plugin are
	 * embedded.
	 */
	final void refreshContent() {
		if (!TextUtils.isEmpty(UserInfo.getPhoneNumber())) {

			this.contentLayout.removeAllViews();

			TextView tipsView = new TextView(this.activity);
			tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.sp2px(this.activity, 14.7f));
			tipsView.setTextColor(0xff4c4c4c);
			tipsView.setText(StringResolver.getString(StringResolver.StringKey.bind_phone_tips));
			this.contentLayout.addView(tipsView);

			// Portrait gives 10dp and landscape 15dp; this value serves as both the card's top
			// margin and its vertical padding, while horizontal padding is fixed at 15dp.
			int h = portrait ? DensityUtil.dp2px(this.activity, 10.0f) : DensityUtil.dp2px(this.activity, 15.0f);
			int w = DensityUtil.dp2px(this.activity, 15.0f);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = h;

			RelativeLayout root_layout = new RelativeLayout(this.activity);
			root_layout.setLayoutParams(layoutParams);
			root_layout.setGravity(Gravity.CENTER_VERTICAL);
			this.resources.applyBackground(root_layout, -1073741729);
			root_layout.setPadding(w, h, w, h);
			this.contentLayout.addView(root_layout);

			LinearLayout iconLayout = new LinearLayout(this.activity);
			RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			iconLayoutParams.topMargin = DensityUtil.dp2px(this.activity, 7f);
			iconLayout.setLayoutParams(iconLayoutParams);
			iconLayout.setGravity(Gravity.CENTER_VERTICAL);
			iconLayout.setOrientation(LinearLayout.VERTICAL);
			root_layout.addView(iconLayout);

			LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			phoneParams.bottomMargin = DensityUtil.dp2px(this.activity, 10);

			TextView phone_number_view = new TextView(this.activity);
			phone_number_view.setLayoutParams(phoneParams);
			String phone_number = UserInfo.getPhoneNumber();
			if (!TextUtils.isEmpty(phone_number))
				phone_number_view.setText(phone_number);
			phone_number_view.setTextColor(0xff4c4c4c);
			phone_number_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.sp2px(this.activity, 14));
			iconLayout.addView(phone_number_view);

			TextView msgTextView = new TextView(this.activity);
			msgTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			msgTextView.setText(StringResolver.getString(StringResolver.StringKey.bind_phone_comment1));
			msgTextView.setTextColor(0xff4c4c4c);
			msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.sp2px(this.activity, 13.3f));
			iconLayout.addView(msgTextView);

		} else {

			this.contentLayout.removeAllViews();

			// Only landscape adds space above and below the logo block; portrait uses no margins.
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if (!portrait) {
				layoutParams.topMargin = DensityUtil.dp2px(this.activity, 15);
				layoutParams.bottomMargin = DensityUtil.dp2px(this.activity, 10);
			}

			final LinearLayout topLayout = new LinearLayout(this.activity);
			topLayout.setLayoutParams(layoutParams);
			topLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			topLayout.setOrientation(LinearLayout.VERTICAL);
			this.contentLayout.addView(topLayout);

			final LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this.activity, 90.0f), DensityUtil.dp2px(this.activity, 75.0f));
			if (!portrait)
				logoParams.bottomMargin = DensityUtil.dp2px(this.activity, 5);

			ImageView logoView = new ImageView(this.activity);
			logoView.setLayoutParams(logoParams);
			logoView.setScaleType(ImageView.ScaleType.FIT_XY);
			logoView.setImageDrawable(PayResources.getDrawable(1073741852));
			topLayout.addView(logoView);

			// Embed the account-bind plugin's layout directly into this view
			AccountBindPlugin plugin = new AccountBindPlugin(this.activity, this.intent);
			// The plugin's root layout, centered content layout and hidden progress view are
			// assigned here directly; then setupViews, setupListeners and showStep(1) run on them
			// in that order.
			plugin.mode = 3;
			plugin.rootLayout = new ResizeRelativeLayout(plugin.activity);
			plugin.rootLayout.setId(ViewId.MAIN_LAYOUT_ID.ordinal());
			plugin.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			final RelativeLayout.LayoutParams pluginContentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pluginContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			plugin.contentLayout = new LinearLayout(plugin.activity);
			plugin.contentLayout.setLayoutParams(pluginContentParams);
			plugin.rootLayout.addView(plugin.contentLayout);
			plugin.progressView = new VerifyProgress(plugin.activity, "PayModule.");
			plugin.progressView.setBackgroundDrawable(null);
			plugin.progressView.hide();
			plugin.rootLayout.addView(plugin.progressView);
			plugin.setupViews();
			plugin.setupListeners();
			// Changes the soft-input mode of the host activity's whole window, not just this view,
			// and the change stays after this method returns.
			plugin.activity.getWindow().setSoftInputMode(18);
			plugin.showStep(1, null);

			// The plugin's root is kept here because that layout, not the plugin object, is what
			// gets added to contentLayout.
			final ResizeRelativeLayout pluginLayout = plugin.rootLayout;
			// Parses the "result" string from the map as JSON; only errno 0 triggers a refresh,
			// and a missing errno counts as -1. The refresh re-reads UserInfo's phone number, so
			// the bound layout appears only if that number is now set; otherwise a new plugin is
			// embedded.
			DialogListener dialogListener = new DialogListener() {
				@Override
				public final void onBindPhoneResult(Map resultMap) {
					if (resultMap != null) {
						JSONObject result = JsonParser.toJsonObject((String) resultMap.get("result"));
						Logger.log("PayModule.", "BindPhoneContentView", "onSmsBindPhoneNumberResult --> result = ", String.valueOf(result));
						if (result != null && result.optInt("errno", -1) == 0) {
							refreshContent();
						}
					}
				}
			};
			// Only non-null listeners receive the callback; if both are null, a successful bind
			// does not refresh this view.
			if (plugin.smsListener != null) {
				plugin.smsListener.setDialogListener(dialogListener);
			}
			if (plugin.qrListener != null) {
				plugin.qrListener.setDialogListener(dialogListener);
			}

			final LinearLayout.LayoutParams pluginParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Added below the logo block and sized to the plugin's content height.
			this.contentLayout.addView(pluginLayout, pluginParams);

		}
	}

	/**
	 * Requests phone info for the current user ID; the callbacks change this view's children and
	 * the retry state.
	 */
	private void loadPhoneInfo() {
		UserInfo.requestPhoneInfo(this.activity, UserInfo.getUserId(), new UserInfo.LoadCallback() {
			@Override
			public void onSuccess() {
				// Removes the loading line and attaches the scroll view at the end of rootLayout,
				// below the header, then rebuilds the content from the freshly loaded info.
				rootLayout.removeView(loadingLayout);
				rootLayout.addView(scrollView);
				refreshContent();
			}

			@Override
			public void onFailure() {
				// Marks the load as failed so the next tap on the text retries, and replaces the
				// loading text with a failure message asking for a tap.
				loadFailed = true;
				loadingText.setText("获取信息失败，请点击刷新");
			}
		});
	}
}
