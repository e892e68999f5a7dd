/*
 * Builds an exit dialog inside an Activity: a 260 dip wide card with a 110 dip top panel and a row
 * of two equal-width buttons. When the view is built, SupportConfig decides whether the top panel
 * shows a picture loaded from a file path, up to two news links over a banner, or a themed default
 * picture. Each action ends in reportExit and then finishes the Activity. The close icon reports
 * 0, the quit button reports 2, and the ad, forum and news actions report 1 from the Runnable
 * handed to BBSHelper. reportExit passes a small JSON string to the Activity, which must be a
 * CallbackActivity, and dismisses the SystemMessageManager message.
 */
package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.cache.SupportConfig;
import com.qihoo.gamecenter.sdk.support.exit.ExitTracker;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;
import com.qihoo.stat.QHStatDo;

public class QuitView extends LinearLayout {

	private Activity activity;
	private ThemeHelper styleHelper;
	private ImageView adImage;
	private RelativeLayout newsPanel;
	private ImageView newsImage;
	private TextView newsTitle;
	private TextView newsContent;

	public QuitView(final Activity activity, Intent intent) {
		// A constructor that calls this(...) cannot also call super, so the private constructor
		// below exists only to run LinearLayout's constructor.
		this(activity);
		this.activity = activity;
		styleHelper = ThemeHelper.getInstance(activity);

		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		LinearLayout bgLayout = new LinearLayout(this.activity);
		bgLayout.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this.activity, 260), LinearLayout.LayoutParams.WRAP_CONTENT));
		bgLayout.setOrientation(LinearLayout.VERTICAL);
		addView(bgLayout);

		RelativeLayout adLayout = new RelativeLayout(this.activity);
		RelativeLayout.LayoutParams adLayout_lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this.activity, 110));
		styleHelper.setBackground(adLayout, -1073741821);
		adLayout.setLayoutParams(adLayout_lp);
		bgLayout.addView(adLayout);

		adImage = new ImageView(this.activity);
		RelativeLayout.LayoutParams adImage_lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this.activity, 110));
		adImage.setLayoutParams(adImage_lp);
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_quit_ad_pic_click", null);
				// With no picture tag configured, the click opens the forum. Otherwise the tag is
				// passed to openBrowser. In both cases the Runnable reports 1 and finishes the
				// Activity.
				if (TextUtils.isEmpty(SupportConfig.getPicTag())) {
					BBSHelper.openBBS(activity, new Runnable() {
						public void run() {
							reportExit(activity, 1, "");
							activity.finish();
						}
					});
				} else {
					String tag = SupportConfig.getPicTag();
					BBSHelper.openBrowser(activity, tag, new Runnable() {
						public void run() {
							reportExit(activity, 1, "");
							activity.finish();
						}
					});
				}
			}
		});
		adLayout.addView(adImage);

		// news
		newsPanel = new RelativeLayout(this.activity);
		styleHelper.setBackground(adLayout, -1073741821);
		newsPanel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this.activity, 110)));
		// Starts hidden. The branch at the end of the constructor decides whether the picture or
		// this panel is shown.
		newsPanel.setVisibility(View.GONE);
		adLayout.addView(newsPanel);

		newsImage = new ImageView(this.activity);
		newsImage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this.activity, 46)));
		newsImage.setScaleType(ImageView.ScaleType.FIT_XY);
		newsImage.setImageDrawable(styleHelper.getDrawable(1073741828));
		newsPanel.addView(newsImage);

		RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this.activity, 40));
		title_lp.topMargin = DensityUtil.dipToPx(this.activity, 30);
		newsTitle = createLinkText(this.activity);
		newsTitle.setLayoutParams(title_lp);
		// The fixed id lets the separator and content views below use RelativeLayout.BELOW against
		// the title. A BELOW rule needs the anchor to have an id.
		newsTitle.setId(10001);
		newsPanel.addView(newsTitle);

		RelativeLayout.LayoutParams line_lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this.activity, 1));
		line_lp.addRule(RelativeLayout.BELOW, newsTitle.getId());
		View line = new View(this.activity);
		line.setBackgroundColor(0xFFE9E9E9);
		line_lp.leftMargin = DensityUtil.dipToPx(this.activity, 5);
		line_lp.rightMargin = DensityUtil.dipToPx(this.activity, 5);
		line.setLayoutParams(line_lp);
		newsPanel.addView(line);

		RelativeLayout.LayoutParams content_lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this.activity, 40));
		// The separator line also sits BELOW the title, so the 1 dip line overlaps the top edge of
		// this 40 dip content row.
		content_lp.addRule(RelativeLayout.BELOW, newsTitle.getId());
		newsContent = createLinkText(this.activity);
		newsContent.setLayoutParams(content_lp);
		newsPanel.addView(newsContent);

		RelativeLayout.LayoutParams close_lp = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this.activity, 37), DensityUtil.dipToPx(this.activity, 37));
		// A 37 dip square pinned to the top right of the ad panel, with 10 dip padding that
		// shrinks the drawn icon. It is added after adImage and newsPanel, so it is drawn above
		// both.
		close_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		ImageView close = new ImageView(this.activity);
		close.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int padding = DensityUtil.dipToPx(this.activity, 10);
		close.setPadding(padding, padding, padding, padding);
		close.setLayoutParams(close_lp);
		close.setImageDrawable(styleHelper.getDrawable(1073741845));
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 0 is the only one that skips stopping ExitTracker and QHStatDo.OnExit in
				// reportExit.
				reportExit(activity, 0, "返回键/X关闭");
				activity.finish();
			}
		});
		adLayout.addView(close);

		LinearLayout buttonLayout = new LinearLayout(this.activity);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this.activity, 40)));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		bgLayout.addView(buttonLayout);

		// Width 0 with weight 1 on both buttons splits the 40 dip row into two equal halves.
		LinearLayout.LayoutParams cancel_lp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		cancel_lp.weight = 1;
		Button cancel = new Button(this.activity);
		cancel.setLayoutParams(cancel_lp);
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextColor(0xFF000000);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(this.activity, 14.7f));
		cancel.setText(StringResolver.getString(StringKey.quit_btn));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportExit(activity, 2, "退出游戏");
				activity.finish();
			}
		});
		// The first color fills the not-pressed state and the second the pressed state (see
		// createStateDrawable).
		StateListDrawable cancelDrawable = createStateDrawable(0xffF2F2F2, 0xffe8e8e8);
		cancel.setBackgroundDrawable(cancelDrawable);
		buttonLayout.addView(cancel);

		LinearLayout.LayoutParams enter_lp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		enter_lp.weight = 1;
		Button enter = new Button(this.activity);
		enter.setLayoutParams(enter_lp);
		enter.setGravity(Gravity.CENTER);
		enter.setTextColor(0xFFFFFFFF);
		enter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(this.activity, 14.7f));
		enter.setText(StringResolver.getString(StringKey.to_bbs_btn));
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_quit_bbs_click", null);
				BBSHelper.openBBS(activity, new Runnable() {
					public void run() {
						reportExit(activity, 1, "");
						activity.finish();
					}
				});
			}
		});
		StateListDrawable enterDrawable = createStateDrawable(0xff45be45, 0xff3cb53c);
		enter.setBackgroundDrawable(enterDrawable);
		buttonLayout.addView(enter);

		// Traced cases: messages off leads to the default picture at the end. A "pic" type whose
		// file decodes shows it and returns. A "pic" type whose file gives null falls through to
		// the default picture. A "news" type with at least one item shows the news panel and
		// always returns. Any other type, or empty or null news, also gets the default picture.
		if (SupportConfig.isMessageShown()) {
			if ("pic".equals(SupportConfig.getMessageType())) {
				Drawable adDrawable = Drawable.createFromPath(SupportConfig.getPicPath());
				adImage.setVisibility(View.VISIBLE);
				newsPanel.setVisibility(View.GONE);
				if (adDrawable != null) {
					QHStatDo.event("360sdk_quit_ad_pic_show", null);
					adImage.setImageDrawable(adDrawable);
					return;
				}
			} else if ("news".equals(SupportConfig.getMessageType()) && SupportConfig.getNewsItems() != null && SupportConfig.getNewsItems().length > 0) {
				Drawable newsDrawable = Drawable.createFromPath(SupportConfig.getNewsPath());
				adImage.setVisibility(View.GONE);
				newsPanel.setVisibility(View.VISIBLE);
				if (newsDrawable != null) {
					newsImage.setImageDrawable(newsDrawable);
				} else {
					// Themed fallback banner when the news image file cannot be decoded.
					newsImage.setImageDrawable(styleHelper.getDrawable(1073741828));
				}
				QHStatDo.event("360sdk_quit_ad_news_show", null);
				// Case 2 has no break, so two items fill the content row and then the title row.
				// One item fills only the title. Three or more items match no case, so the panel
				// is shown with neither text filled.
				switch (SupportConfig.getNewsItems().length) {
				case 2: {
					newsContent.setVisibility(View.VISIBLE);
					newsContent.setText(SupportConfig.getNewsItems()[1].title);
					newsContent.setTextColor(SupportConfig.getNewsItems()[1].color);
					newsContent.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The url is read from SupportConfig again at click time, and an empty
							// url makes the click do nothing.
							if (!TextUtils.isEmpty(SupportConfig.getNewsItems()[1].url)) {
								QHStatDo.event("360sdk_quit_ad_news_click", null);
								String url = SupportConfig.getNewsItems()[1].url;
								BBSHelper.openBrowser(activity, url, new Runnable() {
									public void run() {
										reportExit(activity, 1, "");
										activity.finish();
									}
								});
							}
						}
					});
				}
				case 1:
					newsTitle.setVisibility(View.VISIBLE);
					newsTitle.setText(SupportConfig.getNewsItems()[0].title);
					newsTitle.setTextColor(SupportConfig.getNewsItems()[0].color);
					newsTitle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(SupportConfig.getNewsItems()[0].url)) {
								String url = SupportConfig.getNewsItems()[0].url;
								BBSHelper.openBrowser(activity, url, new Runnable() {
									public void run() {
										QHStatDo.event("360sdk_quit_ad_news_click", null);
										reportExit(activity, 1, "");
										activity.finish();
									}
								});
							}
						}
					});
					break;
				}
				return;
			}
		}
		// Reached when messages are off, the picture file gave no drawable, or the message type
		// had no usable news.
		adImage.setVisibility(View.VISIBLE);
		newsPanel.setVisibility(View.GONE);
		adImage.setImageDrawable(styleHelper.getDrawable(1073741854));
	}

	/**
	 * Both states are plain rectangles. An entry with the negated state_pressed attribute matches
	 * only when the view is not pressed, so the two entries never overlap and their order does not
	 * change which one is picked.
	 */
	private static StateListDrawable createStateDrawable(int checkedColor, int uncheckedColor) {
		GradientDrawable unchecked = new GradientDrawable();
		unchecked.setColor(checkedColor);
		unchecked.setShape(GradientDrawable.RECTANGLE);

		GradientDrawable checked = new GradientDrawable();
		checked.setColor(uncheckedColor);
		checked.setShape(GradientDrawable.RECTANGLE);

		StateListDrawable s = new StateListDrawable();
		s.addState(new int[] { -android.R.attr.state_pressed }, unchecked);
		s.addState(new int[] { android.R.attr.state_pressed }, checked);
		return s;
	}

	/**
	 * A single-line link row with a themed leading icon 8 dip before the text, 15 dip side
	 * padding, and an ellipsis at the end for long titles.
	 */
	private TextView createLinkText(Context context) {
		TextView textView = new TextView(context);
		textView.setCompoundDrawablesWithIntrinsicBounds(styleHelper.getDrawable(1073741846), null, null, null);
		textView.setCompoundDrawablePadding(DensityUtil.dipToPx(context, 8));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(context, 14.7f));
		textView.setTextColor(0xff000000);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(DensityUtil.dipToPx(context, 15), 0, DensityUtil.dipToPx(context, 15), 0);

		return textView;
	}
	
	private QuitView(Context context) {
		super(context);
	}
	
	/**
	 * Builds the result by concatenation. For example, which 2 with label L gives {"which":
	 * 2,"label": "L"}. The label is inserted as is between quotes, so it must contain no double
	 * quote or backslash for the result to stay valid JSON.
	 */
	public final void reportExit(Context context, int which , String delaReason) {
		String result = "{\"which\": "+which+",\"label\": \""+delaReason+"\"}";
		// Only 2 and 0 record a click event here. Code 1 records nothing in this method, because
		// its callers log their own events.
		switch (which) {
		case 2:
			QHStatDo.event("360sdk_quit_ok_click", null);
			break;
		case 0:
			QHStatDo.event("360sdk_quit_cancel_click", null);
			break;
		case 1:
			break;
		}
		// Every non-zero code stops the exit tracker and signals exit to QHStatDo. Only 0 keeps
		// the game running.
		if (which != 0) {
			ExitTracker.getInstance(getContext()).setRunning(false);
			QHStatDo.OnExit();
		}
		// The context must be a CallbackActivity, or this cast throws ClassCastException. Every
		// caller in this class passes the constructor's Activity.
		CallbackActivity callback = (CallbackActivity) context;
		callback.execCallback(result);
		SystemMessageManager.getInstance(getContext()).dismiss();
	}
}
