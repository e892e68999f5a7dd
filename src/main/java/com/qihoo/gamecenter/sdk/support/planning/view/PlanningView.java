/*
 * Builds a centered popup in code on a dimmed full-screen layer. A fixed 280x260 dip box holds a
 * themed background and a title badge: the background is pushed down 25 dip, and the badge, added
 * later, is drawn across its top edge. The body text scrolls above a row with an acknowledge
 * button and a detail button. The detail button stays hidden until showContent gets non-empty
 * button text. Each button forwards its click to the listener from setOnPlanningClickListener, and
 * clicks made before a listener is set do nothing.
 */
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;
import com.qihoo.stat.QHStatDo;

public class PlanningView extends LinearLayout {
	private Context context;
	private TextView contentText;
	private Button okButton;
	private ThemeHelper styleHelper;

	private RelativeLayout contentLayout;
	private Button detailButton;

	private OnPlanningClickListener listener;
	private TextView titleText;

	public PlanningView(Context context) {
		super(context);
		this.context = context;
		styleHelper = ThemeHelper.getInstance(this.context);

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		// ARGB with alpha 0xa0 (160 of 255) over black, so whatever lies behind the popup shows
		// through darkened.
		setBackgroundColor(0xa0000000);
		setGravity(Gravity.CENTER);

		// content
		contentLayout = new RelativeLayout(this.context);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this.context, 280), DensityUtil.dipToPx(this.context, 260)));
		addView(contentLayout);

		LinearLayout bgLayout = new LinearLayout(this.context);
		styleHelper.setBackground(bgLayout, 201326651);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The 25 dip top margin leaves the top strip of contentLayout free, so the 50 dip title
		// badge added after this view overlaps the background's upper edge. RelativeLayout draws
		// later children on top.
		params.setMargins(0, DensityUtil.dipToPx(this.context, 25), 0, 0);
		bgLayout.setLayoutParams(params);
		bgLayout.setOrientation(LinearLayout.VERTICAL);
		bgLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		bgLayout.setPadding(DensityUtil.dipToPx(this.context, 15), 0, DensityUtil.dipToPx(this.context, 15), DensityUtil.dipToPx(this.context, 10));
		contentLayout.addView(bgLayout);

		// bg: text view
		contentText = new TextView(this.context);
		contentText.setTextColor(0xff000000);
		contentText.setSingleLine(false);
		// The movement method lets long content scroll inside the fixed box height instead of
		// pushing the buttons out of view.
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(this.context, 14));
		contentText.setPadding(0, DensityUtil.dipToPx(this.context, 15), 0, DensityUtil.dipToPx(this.context, 5));
		contentText.setGravity(Gravity.CENTER);
		// Height 0 with weight 1 gives the text all vertical space left in bgLayout after the
		// wrap-content button row is measured.
		LinearLayout.LayoutParams midParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1);
		contentText.setClickable(false);
		bgLayout.addView(contentText, midParams);

		// okLayout
		LinearLayout okLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams okLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		okLayout.setOrientation(LinearLayout.HORIZONTAL);
		okLayout.setGravity(Gravity.CENTER_VERTICAL);
		bgLayout.addView(okLayout, okLP);
		// bg: button ok
		okButton = new Button(this.context);
		LayoutParams btnParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this.context, 110), DensityUtil.dipToPx(this.context, 35));
		okButton.setLayoutParams(btnParams);
		okButton.setText("\u77e5\u9053\u4e86");
		okButton.setGravity(Gravity.CENTER);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(this.context, 14.7f));
		okButton.setTextColor(android.graphics.Color.WHITE);
		styleHelper.setStateBackground(okButton, -1073741815, -1073741814, 0);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onOkClick();
				}
			}
		});
		okLayout.addView(okButton);

		LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this.context, 110), DensityUtil.dipToPx(this.context, 35));
		detailButton = new Button(this.context);
		detailParams.leftMargin = DensityUtil.dipToPx(this.context, 20);
		detailButton.setLayoutParams(detailParams);
		detailButton.setText("\u67e5\u770b\u8be6\u60c5");
		detailButton.setGravity(Gravity.CENTER);
		detailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(this.context, 14.7f));
		detailButton.setTextColor(android.graphics.Color.WHITE);
		styleHelper.setStateBackground(detailButton, -1073741815, -1073741814, 0);
		// Hidden by default. Only showContent with non-empty button text makes it visible, and no
		// code shown here hides it again.
		detailButton.setVisibility(View.GONE);
		detailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onDetailClick();
				}
			}
		});
		okLayout.addView(detailButton);

		// title bg
		LinearLayout titleLayout = new LinearLayout(this.context);
		styleHelper.setBackground(titleLayout, -1073741822);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this.context, 200), DensityUtil.dipToPx(this.context, 50));
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayout.setLayoutParams(titleParams);
		titleLayout.setGravity(Gravity.CENTER);
		contentLayout.addView(titleLayout);

		// title
		titleText = new TextView(this.context);
		// The text size must be set before the measurement below, because measureText uses this
		// paint's current size.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(this.context, 16));
		titleText.setTextColor(0xfffff9a2);
		titleText.setSingleLine();
		titleText.setIncludeFontPadding(false);

		String t = "\u4e94\u4e00\u5145\u503c\u9001\u8c6a\u793c";
		int textWidth = (int) titleText.getPaint().measureText(t);
		// The title width is fixed to the measured width of string t, not of the text shown. Any
		// title set later, here or in showContent, keeps this width on its single line.
		titleText.setLayoutParams(new LinearLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		titleText.setGravity(Gravity.CENTER);
		titleText.setText("\u6700\u65b0\u6e38\u620f\u6d3b\u52a8");
		titleLayout.addView(titleText);
	}

	/**
	 * content must be non-null because startsWith is called on it. Only content that begins
	 * exactly with the lowercase "<html>" is parsed as HTML. For example, "<HTML>..." is shown as
	 * plain text with its tags. btnText is not used as a label: when non-empty it only reveals the
	 * detail button and switches the ok button's themed background. Each call also records a stat
	 * event and requests a redraw.
	 */
	public final void showContent(String title, String content, String btnText) {
		if (content.startsWith("<html>")) {
			contentText.setText(Html.fromHtml(content));
		} else {
			contentText.setText(content);
		}
		titleText.setText(title);

		if (!TextUtils.isEmpty(btnText)) {
			detailButton.setVisibility(View.VISIBLE);
			styleHelper.setStateBackground(okButton, -1073741813, -1073741812, 0);
		}

		QHStatDo.event("360sdk_huodong_style2", null);
		postInvalidate();
	}
	
	public void setOnPlanningClickListener(OnPlanningClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the two button clicks. Each callback fires only while a listener is set.
	 */
	public interface OnPlanningClickListener {
		public void onOkClick();
		public void onDetailClick();
	}

}
