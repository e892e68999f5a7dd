/*
 * Shows the notice that an order has been submitted. buildLayout builds a scrolling column
 * containing an icon with a heading, an order-number row and a follow-up tip, and leaves the
 * widget hidden until show is called. setChangeUi then fills in or hides the order-number row and
 * stores the key and pay-type strings in PayPreferences. It depends on buildLayout having run
 * first, because it uses the row and text views that buildLayout creates.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.utils.PayPreferences;

public class SubmitedOrderView extends APayWidget{

	private Intent intent;
	private Activity activity;

	private LinearLayout orderNumRow;
	private TextView orderNumText;
	private LinearLayout contentLayout;
	private int mode;
	
	/**
	 * Reached only through the public constructor, which also keeps the activity and the intent.
	 */
	private SubmitedOrderView(Context context) {
		super(context);
	}

	public SubmitedOrderView(Activity activity,Intent intent){
		this(activity);
		this.intent = intent;
		this.activity = activity;
	}
	
	public final void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public final void buildLayout(int mode) {
		this.mode = mode;
		// The widget starts hidden; only show makes it visible.
		setVisibility(View.GONE);
		
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setFillViewport(true);
		
		android.widget.RelativeLayout.LayoutParams rlLpScrollView = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(rlLpScrollView);
		addView(scrollView);
		
		int padding;
		// Mode 65282 uses 80 dp side padding and every other mode 20 dp, while top and bottom
		// padding are 20 dp in both cases.
		if (this.mode == 65282)
			padding = DensityUtil.dipToPx(activity, 80.0F);
		else
			padding = DensityUtil.dipToPx(activity, 20.0F);

		int paddingVertical = DensityUtil.dipToPx(activity, 20.0F);
		
		contentLayout = new LinearLayout(activity);
		FrameLayout.LayoutParams llLpContentLayout = new FrameLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(llLpContentLayout);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setPadding(padding, paddingVertical, padding, paddingVertical);
		scrollView.addView(contentLayout);
		
		LinearLayout vLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams llLpvLayout = new LinearLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												0, 
												1.0F);
		vLayout.setLayoutParams(llLpvLayout);
		vLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(vLayout);
		
		LinearLayout row = new LinearLayout(activity);
		LinearLayout.LayoutParams llLpRow = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(llLpRow);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setOrientation(LinearLayout.HORIZONTAL);
		vLayout.addView(row);
		
		android.widget.RelativeLayout.LayoutParams rlLpIcon = new android.widget.RelativeLayout.LayoutParams(
				DensityUtil.dipToPx(activity, 25.0F), 
				DensityUtil.dipToPx(activity, 25.0F));
		ImageView icon = new ImageView(activity);
		icon.setLayoutParams(rlLpIcon);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setBackgroundDrawable(resources.getDrawable(1073741917));
		row.addView(icon);
		
		LinearLayout.LayoutParams llLpTips = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		llLpTips.leftMargin = DensityUtil.dipToPx(activity, 8.0F);
		TextView tip = new TextView(activity);
		tip.setLayoutParams(llLpTips);
		String submitDone = StringResolver.getString(StringKey.order_submitted);
		tip.setText(submitDone);
		tip.setTextColor(0xff000000);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 16.0F));
		row.addView(tip);
		
		LinearLayout.LayoutParams llLpContent = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		// The same params object is given to both orderNumRow and submittedTip, so each gets a 15
		// dp top margin.
		llLpContent.topMargin = DensityUtil.dipToPx(activity, 15f);
		
		orderNumRow = new LinearLayout(activity);
		orderNumRow.setLayoutParams(llLpContent);
		vLayout.addView(orderNumRow);
		
		LinearLayout.LayoutParams llLpContentAbout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		// The 35 dp left margin, together with the 8 dp tip margin, lines the order-number label
		// up about under the heading text beside the 25 dp icon.
		llLpContentAbout.leftMargin = DensityUtil.dipToPx(activity, 35.0F);
		TextView content = new TextView(activity);
		content.setLayoutParams(llLpContentAbout);
		content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 13.3F));
		content.setTextColor(0xff4b4b47);
		String orderNmber = StringResolver.getString(StringKey.order_num);
		content.setText(orderNmber);
		orderNumRow.addView(content);
		
		// Left empty here and filled in by setChangeUi.
		orderNumText = new TextView(activity);
		orderNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 13.3F));
		orderNumText.setTextColor(0xffff6600);
		orderNumRow.addView(orderNumText);
		
		TextView submittedTip = new TextView(activity);
		submittedTip.setLayoutParams(llLpContent);
		submittedTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 13.3F));
		submittedTip.setTextColor(0xff4b4b47);
		String needVerifySign = StringResolver.getString(StringKey.order_submitted_tip);
		submittedTip.setText(needVerifySign);
		vLayout.addView(submittedTip);
	}

	public void setChangeUi(String key, String payType, String orderNumber){
		try{
			
			// Only the exact string "none" hides the row; any other value, including an empty one,
			// is shown as the order number.
			if("none".equals(orderNumber)){
				orderNumRow.setVisibility(View.GONE);
			}else{
				orderNumRow.setVisibility(View.VISIBLE);
				orderNumText.setText(orderNumber);
			}
			
			// Both values are saved whether or not the row is visible, and payType is passed to
			// savePayAmount as given.
			PayPreferences.saveKey(activity, key);
			PayPreferences.savePayAmount(activity, payType);

		}catch(Exception e){
			// Any exception is logged and not rethrown, so the steps after the failing one are
			// skipped.
			Logger.error("PayModule.", "SubmitedOrderView", e.toString());
			Logger.debug("PayModule.", "SubmitedOrderView", "setChangeUi exception");
		}
	}
}
