/*
 * Draws one row of the feedback list. A top line holds the update time and a status label, and
 * below it up to two lines of content sit beside an icon. The constructor builds the views once
 * and bind fills them from a Question, so a recycled row only needs another bind call.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

public class QuestionListItemView extends LinearLayout{

	private Context context;
	private TextView timeTv, statusTv, contentTv; 
	private ThemeHelper themer;
	
	public QuestionListItemView(Context ctx) {
		super(ctx);
		context = ctx;
		this.setOrientation(VERTICAL);
		themer = ThemeHelper.getInstance(context);
		
		timeTv = new TextView(context);
		timeTv.setSingleLine();
		timeTv.setTextColor(Color.LTGRAY);
		timeTv.setPadding(0, 0, 0, DensityUtil.dipToPx(context, 10));
		timeTv.setEllipsize(TruncateAt.END);
		timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(context, 13.3f));
		
		statusTv = new TextView(context);
		statusTv.setSingleLine();
		statusTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(context, 12f));

		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(HORIZONTAL);

		LinearLayout.LayoutParams lParams = createParams();
		// Weight 1 lets the content take the width the icon leaves, so the icon stays at the right
		// edge.
		lParams.weight = 1f;
		contentTv = new TextView(context);
		contentTv.setMaxLines(2);
		contentTv.setEllipsize(TruncateAt.END);
		// Adds 20 pixels between lines on top of the normal spacing.
		contentTv.setLineSpacing(20, 1f);
		contentTv.setTextColor(Color.BLACK);
		contentTv.setPadding(0, DensityUtil.dipToPx(context, 5), DensityUtil.dipToPx(context, 5), 0);
		contentTv.setLayoutParams(lParams);
		contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(context, 13.3f));
		layout.addView(contentTv);

		ImageView iconIv = new ImageView(context);
		iconIv.setImageDrawable(ThemeHelper.getDrawable(1073741851));
		layout.addView(iconIv, createParams());
		
		LinearLayout topRow = new LinearLayout(context);
		topRow.setOrientation(HORIZONTAL);
		addView(topRow, generateDefaultLayoutParams());
		
		lParams = createParams();
		// A fresh params object with weight 1, so the time text fills the row and pushes the
		// status label to the right.
		lParams.weight = 1f;
		
		topRow.addView(timeTv, lParams);
		topRow.addView(statusTv, createParams());
		addView(layout, generateDefaultLayoutParams());
		ThemeHelper.setStateBackground(this, -1073741795, -1073741796, -1073741795);
		setPadding(DensityUtil.dipToPx(context, 10), DensityUtil.dipToPx(context, 10), DensityUtil.dipToPx(context, 10), DensityUtil.dipToPx(context, 10));
	}

	private static LinearLayout.LayoutParams createParams() {
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Returns itself so the adapter can build and bind a new row in one expression.
	 */
	public final QuestionListItemView bind(Question q) {
		timeTv.setText("最后更新：" + q.pubTime);
		// Status 2 gets a themed background with white text. Status 3 and every other value clear
		// the background and use light gray, so a recycled row never keeps an old highlight.
		if (q.status == 2) {
			themer.setBackground(statusTv, -1073741776);
			statusTv.setText(StringResolver.getString(StringResolver.StringKey.cservice_new_replied));
			statusTv.setTextColor(Color.WHITE);
		} else {
			statusTv.setBackgroundDrawable(null);
			statusTv.setTextColor(Color.LTGRAY);
			if (q.status == 3) {
				statusTv.setText(StringResolver.getString(StringResolver.StringKey.cservice_had_reply));
			} else {
				statusTv.setText(StringResolver.getString(StringResolver.StringKey.cservice_had_send));
			}
		}
		// Reapplied after the background change, because setting a background drawable can replace
		// the view's padding.
		statusTv.setPadding(DensityUtil.dipToPx(context, 4), 0, DensityUtil.dipToPx(context, 4), 0);
		contentTv.setText(q.content);
		return this;
	}
}
