/*
 * Builds the detail screen for one bound bank card and drives its three network actions.
 * buildLayout must run first: it creates the header, the scrolling column, the limit labels and
 * the credit picker, and the methods that touch those views skip them while they are still null.
 * setBindCard writes the card's limits and starts a QueryCreditTask whose result sets
 * currentCredit and enables and fills the picker; updateCredit later sends the picked value with
 * SetCreditTask; unbindCard runs UnbindCardTask and then refreshes the bound-card list. Amounts
 * from task results and CreditPrefs are divided by 100 before display, and picker values are
 * multiplied by 100 again when sent or stored.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.prefs.AgreementStore;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.card.BindCardService;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.prefs.CreditPrefs;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.QueryCreditTask;
import com.qihoo.gamecenter.sdk.pay.task.SetCreditTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindCardTask;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

public class BindCardDetailView extends APayWidget {
	/**
	 * Id given to the account header so the scroll view below it can refer to it with a
	 * RelativeLayout BELOW rule; it comes from the enum constant's ordinal.
	 */
	private static final int ACCOUNT_INFO_ID = PayViewId.PAY_CARD_DETAIL_ACCOUNT_INFO.ordinal();
	private LinearLayout contentLayout;
	private TextView monthlyLimitView, singleLimitView;
	/**
	 * Stays null until buildLayout runs; updateCredit, setBindCard and onAttachedToWindow all
	 * check for that before using it.
	 */
	private PayPopupCreditInfo creditPicker;
	/**
	 * Each task field holds the request in flight and is set back to null inside its own callback.
	 * Set and unbind requests cancel any earlier one before starting, while a credit query is not
	 * restarted as long as one is pending.
	 */
	private SetCreditTask setCreditTask;
	private QueryCreditTask queryCreditTask;
	UnbindCardTask unbindTask;
	/**
	 * Last known security threshold in display units, after the division by 100. It starts at 200
	 * until a query result or a successful update replaces it. updateCredit compares the picked
	 * value against it to skip requests that would change nothing, and failed queries show it in
	 * the picker.
	 */
	private long currentCredit = 200;
	/**
	 * Context passed to the constructor; used for every child view, task, toast and CreditPrefs
	 * call except createDivider, which uses the inherited mContext.
	 */
	Context context;

	public BindCardDetailView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Makes the thin separator placed between rows. Callers size it with createParams(-1, 2),
	 * which gives full width and a height of 2 px. When the looked-up drawable is not a bitmap,
	 * the divider is a flat light-grey fill instead.
	 */
	private View createDivider() {
		ImageView view = new ImageView(this.mContext);
		PayResources res = this.resources;
		Drawable line = res.getDrawable(1073741928);
		if (line instanceof BitmapDrawable) {
			// 如果是位图效果，就平铺。
			((BitmapDrawable) line).setTileModeXY(Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			// The white background shows through any transparent pixels of the tiled bitmap.
			view.setBackgroundColor(Color.WHITE);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageDrawable(line);
		} else {
			// 否则就纯色。
			view.setBackgroundColor(0xffe5e5e5);
		}
		return view;
	}

	/**
	 * Builds LinearLayout params from zero, one or two ints. With no ints it gives wrap by wrap;
	 * with one int it gives that width and a wrapped height; with two or more it uses the first
	 * two ints as width and height and ignores the rest. Callers pass -1, the value of
	 * MATCH_PARENT, so createParams(-1) means full width with a wrapped height.
	 */
	private static LinearLayout.LayoutParams createParams(int... args) {
		if (args == null || args.length <= 0) {
			return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else if (args.length == 1) {
			return new LinearLayout.LayoutParams(args[0], LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			return new LinearLayout.LayoutParams(args[0], args[1]);
		}
	}

	/**
	 * Every plain label on this screen comes from here: single line, the given ARGB colour, and a
	 * size of 14.7 dip passed through the inherited scaleSize.
	 */
	private TextView createLabel(CharSequence text, int color) {
		TextView textView = new TextView(this.context);
		textView.setText(text);
		textView.setSingleLine();
		textView.setTextColor(color);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleSize(14.7f));
		return textView;
	}

	/**
	 * Assembles the whole view tree. The header and scroll view are added straight to this widget
	 * with RelativeLayout rules, and every section after that goes into contentLayout. Section
	 * order follows the order of the addView calls: limits title, limits box, safety title, safety
	 * box, then the compensation banner. The type decides between side-by-side and stacked
	 * arrangements in several places below.
	 */
	@Override
	public final void buildLayout(int type) {
		int px20, px15;
		// 65282: wide layout, the limit blocks are placed side by side
		if (65282 == type) {
			// px20 is the horizontal padding of the content column and also the left indent of the
			// header, and px15 is its vertical padding. In wide layout these are 80 and 15 dip;
			// otherwise both are 20 dip.
			px15 = DensityUtil.dipToPx(this.context, 15);
			px20 = DensityUtil.dipToPx(this.context, 80);
		} else {
			px20 = DensityUtil.dipToPx(this.context, 20);
			px15 = px20;
		}

		{
			// The header is 40 dip tall and pinned to the top; its id must be set before the
			// scroll view's BELOW rule can place the scroll view under it.
			RelativeLayout.LayoutParams accountRLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					DensityUtil.dipToPx(this.context, (float) 40));
			accountRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			AccountNameView viewAccountInfo = new AccountNameView(this.context);
			viewAccountInfo.setId(ACCOUNT_INFO_ID);
			viewAccountInfo.setLayoutParams(accountRLP);
			viewAccountInfo.setPadding(px20, 0, 0, 0);
			this.addView(viewAccountInfo);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The scroll view fills all remaining height under the header, so only the content
			// column scrolls.
			rlp.addRule(RelativeLayout.BELOW, ACCOUNT_INFO_ID);

			ScrollView scrollview = new ScrollView(this.context);
			scrollview.setLayoutParams(rlp);
			this.addView(scrollview);
			// A ScrollView takes a single child, so every section is stacked inside this one
			// vertical column.
			contentLayout = new LinearLayout(this.context);
			contentLayout.setPadding(px20, px15, px20, px15);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			scrollview.addView(contentLayout);
		}

		// newPx10 and px16 both come to 10 dip and serve as section margins and cell padding; px
		// is the 14 dip square size used for the notice icons.
		int newPx10 = DensityUtil.dipToPx(this.context, 10);
		int px16 = DensityUtil.dipToPx(this.context, 10);
		int px = DensityUtil.dipToPx(this.context, 14);

		// 现在支付区域的标题。
		{
			LinearLayout.LayoutParams limitTitleLP = createParams();
			limitTitleLP.bottomMargin = newPx10;
			contentLayout.addView(createLabel("支付限额", 0xff686868), limitTitleLP);
		}

		{
			// Bottom margin is one and a half times newPx10, using integer maths: at a density of
			// 3 that is 30 * 3 / 2 = 45 px.
			LinearLayout.LayoutParams alertBackViewLP = createParams(-1);
			alertBackViewLP.bottomMargin = newPx10 * 3 / 2;
			LinearLayout innerLinearLayout = new LinearLayout(this.context);
			innerLinearLayout.setPadding(2, 2, 2, 2);
			// 设置边框布局参数。
			innerLinearLayout.setLayoutParams(alertBackViewLP);// 设置包括边框。
			innerLinearLayout.setBackgroundColor(0xffe5e5e5);// 设置边框颜色。
			// Wide layout places the two limit cells in one row; otherwise they are stacked.
			innerLinearLayout.setOrientation(type == 65282 ? LinearLayout.HORIZONTAL
					: LinearLayout.VERTICAL);

			contentLayout.addView(innerLinearLayout);

			// In wide layout each cell takes half the row by weight 0.5. The 1 px inner margins on
			// the two cells leave a 2 px grey gap between them, matching the 2 px padding around
			// the box.
			LinearLayout.LayoutParams linearBackViewLP = createParams(-1);
			if (type == 65282) {
				linearBackViewLP.weight = 0.5f;
				linearBackViewLP.rightMargin = 1;
			}
			LinearLayout singleLinearLayout = new LinearLayout(this.context);
			singleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			singleLinearLayout.setBackgroundColor(Color.WHITE);
			singleLinearLayout.setPadding(px16, px16, px16, px16);
			innerLinearLayout.addView(singleLinearLayout, linearBackViewLP);

			LinearLayout.LayoutParams singleTitleLP = createParams();
			singleTitleLP.weight = 0.5f;
			singleLinearLayout.addView(createLabel("单笔限额", 0xff333333), singleTitleLP);

			LinearLayout.LayoutParams singleTextLP = createParams();
			singleTextLP.weight = 0.5f;
			// Placeholder amounts; setBindCard overwrites this field and monthlyLimitView with the
			// card's real limits.
			singleLimitView = createLabel("3000元", 0xff999999);
			singleLimitView.setGravity(Gravity.RIGHT);
			singleLinearLayout.addView(singleLimitView, singleTextLP);

			// Only the stacked arrangement needs a divider between the two cells; the wide row
			// relies on the margin gap instead.
			if (type != 65282) {
				innerLinearLayout.addView(createDivider(), createParams(-1, 2));
			}

			LinearLayout.LayoutParams limitBackViewLP = createParams(-1);
			if (type == 65282) {
				limitBackViewLP.weight = 0.5f;
				limitBackViewLP.leftMargin = 1;
			}
			LinearLayout day_limitLinearLayout = new LinearLayout(this.context);
			day_limitLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			day_limitLinearLayout.setBackgroundColor(Color.WHITE);
			day_limitLinearLayout.setPadding(px16, px16, px16, px16);
			innerLinearLayout.addView(day_limitLinearLayout, limitBackViewLP);

			LinearLayout.LayoutParams limitTextLP = createParams();
			limitTextLP.weight = 0.5f;
			day_limitLinearLayout
					.addView(createLabel("每月限额", 0xff333333), limitTextLP);

			LinearLayout.LayoutParams limitValueLP = createParams();
			limitValueLP.weight = 0.5f;
			monthlyLimitView = createLabel("5000元", 0xff999999);
			monthlyLimitView.setGravity(Gravity.RIGHT);
			day_limitLinearLayout.addView(monthlyLimitView, limitValueLP);
		}

		// 安全保障。
		{
			LinearLayout.LayoutParams warnLP = createParams();
			warnLP.bottomMargin = newPx10;
			contentLayout.addView(createLabel("安全保障", 0xff686868), warnLP);
			LinearLayout.LayoutParams alertBackViewLP = createParams(-1);
			alertBackViewLP.bottomMargin = newPx10 * 3 / 2;
			LinearLayout alertVBackLinearLayout = new LinearLayout(this.context);
			alertVBackLinearLayout.setPadding(2, 2, 2, 2);
			// 设置边框布局参数。
			alertVBackLinearLayout.setLayoutParams(alertBackViewLP);// 设置包括边框。
			alertVBackLinearLayout.setBackgroundColor(0xffe5e5e5);// 设置边框颜色。
			alertVBackLinearLayout.setOrientation(LinearLayout.VERTICAL);
			// The first notice is created here but attached further down: inside the picker row
			// for wide layout, or as its own row for stacked layout.
			PayImgTextView itextview = new PayImgTextView(this.context);
			itextview = new PayImgTextView(this.context);
			itextview.setIconPosition(-65282);
			itextview.setText("下发“短信校验码”，已开启");
			itextview.setTextColor(0xff999999);
			itextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.7f);
			PayResources res = this.resources;
			itextview.setImageDrawable(res
					.getDrawable(1073741863), px, px);
			itextview.setBackgroundColor(Color.WHITE);

			// The safety box is attached to the column before it is filled, so it still appears
			// after the safety title.
			contentLayout.addView(alertVBackLinearLayout);

			LinearLayout.LayoutParams layoutParams_ = createParams(-1);
			{
				LinearLayout alertVLinearLayout = new LinearLayout(this.context);
				alertVLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				alertVLinearLayout.setBackgroundColor(Color.WHITE);
				alertVLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
				// The stacked layout drops the bottom padding because the first notice follows as
				// a separate padded row. In the wide layout the notice shares this row, so the row
				// keeps its full padding.
				alertVLinearLayout.setPadding(px16, px16, px16,
						type == 65282 ? px16 : 0);
				alertVBackLinearLayout.addView(alertVLinearLayout, layoutParams_);

				TextView tv = createLabel("超过", 0xff999999);
				alertVLinearLayout.addView(tv);
				// The picker is 90 dip wide, with 10 dip gaps on both sides, and sits between the
				// "超过" and "元时，" labels.
				LinearLayout.LayoutParams layoutParams = createParams(DensityUtil.dipToPx(this.context, (float) 90));
				layoutParams.leftMargin = newPx10;
				layoutParams.rightMargin = newPx10;
				creditPicker = new PayPopupCreditInfo(this.context);
				creditPicker.setLayoutParams(layoutParams);
				creditPicker.initViews(type);
				creditPicker.setTipsLabel("");
				// Shows the stored threshold divided by 100 (a stored 20000 shows as "200"). The
				// picker stays disabled until a credit query in setBindCard returns usable
				// options.
				long amount = CreditPrefs.getCredit(this.context) / 100;
				creditPicker.setCurrentInfo(new Pair<Integer, String>(0, amount + ""));
				creditPicker.setEnabled(false);
				alertVLinearLayout.addView(creditPicker);

				// In the stacked row the trailing label takes the leftover width with weight 1. In
				// the wide row it wraps its text, and the notice appended after it takes weight 1
				// instead.
				LinearLayout.LayoutParams childParams = createParams();
				if (type != 65282) {
					childParams.weight = 1;
				}
				tv = createLabel("元时，", 0xff999999);
				alertVLinearLayout.addView(tv, childParams);

				if (type == 65282) {
					childParams = createParams(-1);
					childParams.weight = 1;
					alertVLinearLayout.addView(itextview, childParams);
				}
			}

			// In the stacked arrangement the first notice becomes a full-width row under the
			// picker row, with the same 10 dip padding as the other notices.
			if (type != 65282) {
				layoutParams_ = createParams(-1);
				itextview.setPadding(px16, px16, px16, px16);
				alertVBackLinearLayout.addView(itextview, layoutParams_);
			}
			// Dividers separate the three notices; none is placed after the last one.
			alertVBackLinearLayout.addView(createDivider(), createParams(-1, 2));

			{
				PayImgTextView itextview_ = new PayImgTextView(this.context);
				itextview_.setIconPosition(-65282);
				itextview_.setText("仅限在本设备使用绑卡支付，已开启");
				itextview_.setTextColor(0xff999999);
				itextview_.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.7f);
				PayResources iconRes = this.resources;
				itextview_.setImageDrawable(iconRes
						.getDrawable(1073741863), px, px);
				itextview_.setPadding(px16, px16, px16, px16);
				itextview_.setBackgroundColor(Color.WHITE);
				alertVBackLinearLayout.addView(itextview_, createParams(-1));
			}
			alertVBackLinearLayout.addView(createDivider(), createParams(-1, 2));

			{
				PayImgTextView itextview__ = new PayImgTextView(this.context);
				itextview__.setIconPosition(-65282);
				itextview__.setText("仅限在本帐号使用绑卡支付，已开启");
				itextview__.setTextColor(0xff999999);
				itextview__.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.7f);
				PayResources iconRes = this.resources;
				itextview__.setImageDrawable(iconRes
						.getDrawable(1073741863), px, px);
				itextview__.setPadding(px16, px16, px16, px16);
				itextview__.setBackgroundColor(Color.WHITE);
				alertVBackLinearLayout.addView(itextview__, createParams(-1));
			}

			layoutParams_ = createParams(-1);
			layoutParams_.bottomMargin = newPx10;
			LinearLayout parent = null;
			// Chooses the compensation banner variant: a two-column banner for the wide layout, a
			// single centred column otherwise.
			if (type == 65282) {
				parent = mLlZhiBao(context);
			} else {
				parent = mLlZhiBao2(context);
			}
			contentLayout.addView(parent, createParams(-1));
		}

	}

	/**
	 * Side-by-side banner on a gold background. A left area with weight 0.36 holds the bold
	 * two-line headline, a right area with weight 0.64 holds the right-aligned notes, and two 1
	 * dip lines sit between them. Both areas have width 0, so they share only the space the lines
	 * and margins leave over, split 36 to 64.
	 */
	private LinearLayout mLlZhiBao(Context context) {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams techailLL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(techailLL);
		android.graphics.drawable.ColorDrawable cd = new ColorDrawable(
				Color.parseColor("#ebbd61"));
		ll.setBackground(cd);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout zheng = new LinearLayout(context);
		LinearLayout.LayoutParams dLp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dLp.weight = 0.36f;
		dLp.leftMargin = DensityUtil.dipToPx(context, 3);
		zheng.setLayoutParams(dLp);
		zheng.setGravity(Gravity.CENTER);

		TextView zheng_by = new TextView(context);
		LinearLayout.LayoutParams byLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		byLp.topMargin = DensityUtil.dipToPx(context, 14f);
		byLp.bottomMargin = DensityUtil.dipToPx(context, 14);
		zheng_by.setLayoutParams(byLp);
		zheng_by.setGravity(Gravity.CENTER);
		zheng_by.setIncludeFontPadding(false);
		zheng_by.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		zheng_by.setTextColor(Color.WHITE);
		zheng_by.setText("100%理赔\n您敢付，我敢赔！");
		zheng_by.setTypeface(Typeface.DEFAULT_BOLD);
		zheng.addView(zheng_by);

		ll.addView(zheng);

		// The two adjacent 1 dip lines, one darker and one lighter than the background, form a
		// groove. Height -1 is MATCH_PARENT, and the 3 dip top and bottom margins keep the lines
		// off the banner edges.
		View zhe_ding = new View(context);
		LinearLayout.LayoutParams zhe_dingLp = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(context, 1),-1);
		int with3 = DensityUtil.dipToPx(context, 3);
		zhe_dingLp.leftMargin = with3;
		zhe_dingLp.bottomMargin = with3;
		zhe_dingLp.topMargin = with3;
		zhe_ding.setLayoutParams(zhe_dingLp);
		zhe_ding.setBackgroundColor(Color.parseColor("#deab4e"));
		ll.addView(zhe_ding);
		
		View zhe_ding1 = new View(context);
		LinearLayout.LayoutParams zhe_dingLp1 = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(context, 1),-1);
		int with3_1 = DensityUtil.dipToPx(context, 3);
		zhe_dingLp1.rightMargin = with3_1;
		zhe_dingLp1.bottomMargin = with3_1;
		zhe_dingLp1.topMargin = with3_1;
		zhe_ding1.setLayoutParams(zhe_dingLp1);
		zhe_ding1.setBackgroundColor(Color.parseColor("#f2cf7e"));
		ll.addView(zhe_ding1);

		LinearLayout you = new LinearLayout(context);
		LinearLayout.LayoutParams youLp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		youLp.weight = 0.64f;
		you.setLayoutParams(youLp);
		you.setOrientation(LinearLayout.VERTICAL);
		
		TextView zong_by = new TextView(context);
		LinearLayout.LayoutParams emoneyLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		emoneyLp.topMargin = DensityUtil.dipToPx(context, 17.3f);
		emoneyLp.bottomMargin = DensityUtil.dipToPx(context, 6);
		emoneyLp.rightMargin = DensityUtil.dipToPx(context, 8);
		emoneyLp.gravity = Gravity.RIGHT;
		zong_by.setLayoutParams(emoneyLp);
		zong_by.setIncludeFontPadding(false);
		zong_by.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		zong_by.setTextColor(Color.parseColor("#9a5e21"));
		zong_by.setText("在Acme绑定的银行卡，若被盗卡支付，\n将获得100%赔付！");
		you.addView(zong_by);
		
		TextView kefu_by = new TextView(context);
		LinearLayout.LayoutParams kefuLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		kefuLp.rightMargin = DensityUtil.dipToPx(context, 8);
		kefuLp.bottomMargin = DensityUtil.dipToPx(context, 4);
		kefuLp.gravity = Gravity.RIGHT;
		kefu_by.setLayoutParams(kefuLp);
		kefu_by.setIncludeFontPadding(false);
		kefu_by.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		kefu_by.setTextColor(Color.parseColor("#9a5e21"));
		kefu_by.setText("客服邮箱：service@acme.example");
		you.addView(kefu_by);

		ll.addView(you);

		return ll;
	}

	/**
	 * Stacked banner for the narrow layout. It has the same gold background and texts, but the
	 * headline is joined into one line and every text is centred horizontally. A 1 dip rule, inset
	 * 10 dip on both sides, sits under the headline.
	 */
	private LinearLayout mLlZhiBao2(Context context) {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams techailLL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(techailLL);
		android.graphics.drawable.ColorDrawable cd = new ColorDrawable(
				Color.parseColor("#ebbd61"));
		ll.setBackground(cd);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView zheng_by = new TextView(context);
		LinearLayout.LayoutParams byLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		byLp.gravity = Gravity.CENTER_HORIZONTAL;
		byLp.topMargin = DensityUtil.dipToPx(context, 12f);
		byLp.bottomMargin = DensityUtil.dipToPx(context, 9);
		zheng_by.setLayoutParams(byLp);
		zheng_by.setIncludeFontPadding(false);
		zheng_by.setTextColor(Color.WHITE);
		zheng_by.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		zheng_by.setText("100%理赔：您敢付，我敢赔！");
		zheng_by.setTypeface(Typeface.DEFAULT_BOLD);
		ll.addView(zheng_by);

		ImageView shangxian = new ImageView(context);
		LinearLayout.LayoutParams lineLLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dipToPx(context, 1));
		lineLLp.leftMargin = lineLLp.rightMargin = DensityUtil.dipToPx(context, 10);
		shangxian.setLayoutParams(lineLLp);
		shangxian.setBackgroundColor(Color.parseColor("#deab4e"));
		ll.addView(shangxian);

		View zhe_ding1 = new View(context);
		LinearLayout.LayoutParams zhe_dingLp1 = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(context, 1),-1);
		zhe_dingLp1.leftMargin = zhe_dingLp1.rightMargin = DensityUtil.dipToPx(context, 10);
		zhe_ding1.setLayoutParams(zhe_dingLp1);
		zhe_ding1.setBackgroundColor(Color.parseColor("#f2cf7e"));
		ll.addView(zhe_ding1);

		TextView zong_by = new TextView(context);
		LinearLayout.LayoutParams emoneyLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		emoneyLp.gravity = Gravity.CENTER_HORIZONTAL;
		emoneyLp.topMargin = DensityUtil.dipToPx(context, 9);
		emoneyLp.bottomMargin = DensityUtil.dipToPx(context, 16);
		zong_by.setLayoutParams(emoneyLp);
		zong_by.setIncludeFontPadding(false);
		zong_by.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		zong_by.setTextColor(Color.parseColor("#9a5e21"));
		zong_by.setText("在Acme绑定的银行卡，若被盗卡支付，\n将获得100%赔付！");
		ll.addView(zong_by);

		TextView kefu_by = new TextView(context);
		LinearLayout.LayoutParams kefuLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		kefuLp.gravity = Gravity.CENTER_HORIZONTAL;
		kefuLp.bottomMargin = DensityUtil.dipToPx(context, 6);
		kefu_by.setLayoutParams(kefuLp);
		kefu_by.setIncludeFontPadding(false);
		kefu_by.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		kefu_by.setTextColor(Color.parseColor("#9a5e21"));
		kefu_by.setText("客服邮箱：service@acme.example");
		ll.addView(kefu_by);

		return ll;
	}

	/**
	 * Sends the picked threshold to the server only when it differs from currentCredit. It returns
	 * without a request when the picker does not exist yet, nothing is selected, or the value is
	 * unchanged. The value travels multiplied by 100, so picking "500" sends "50000" along with
	 * the token and account.
	 */
	public final void updateCredit(final String token, final String account) {
		if (this.creditPicker == null) {
			return;
		}
		String amount = this.creditPicker.getSelectedKey();
		if (TextUtils.isEmpty(amount)) {
			return;
		}
		long value = DensityUtil.parseLong(amount);
		if (value == this.currentCredit) {
			return;
		}
		// Only one update runs at a time; a newer choice cancels the request still in flight.
		if (this.setCreditTask != null) {
			this.setCreditTask.cancel(true);
		}
		this.setCreditTask = new SetCreditTask(this.context, new AsyncCallback.Listener() {
			@Override
			public final void onResult(int httpCode, String message, Object data) {
				SetCreditTask.Result entity = (SetCreditTask.Result) data;
				// A non-zero httpCode shows the message from the task. A zero httpCode with a
				// result whose errorCode is 0 counts as success. Any other outcome, including a
				// null result, shows the generic failure toast.
				if (httpCode != 0) {
					ToastUtil.show(BindCardDetailView.this.context, message, 0);
				} else if (entity != null
						&& entity.errorCode == 0) {
					ToastUtil.show(BindCardDetailView.this.context, "您的安全额度更改成功~", 0);
					// On success both the field and the stored preference change, the preference
					// again in units of 100, so the next buildLayout opens the picker on the new
					// amount.
					BindCardDetailView.this.currentCredit = value;
					CreditPrefs.setCredit(BindCardDetailView.this.context,
							BindCardDetailView.this.currentCredit * 100);
				} else {
					ToastUtil.show(BindCardDetailView.this.context,
							"安全额度设置失败~", 0);
				}
				BindCardDetailView.this.setCreditTask = null;
			}
		});
		this.setCreditTask.execute(new String[] { token, account, String.valueOf(value*100) });
	}

	/**
	 * Unbinds the card behind a loading dialog and passes amount, limit, token and account to
	 * UnbindCardTask. On success the dialog stays up until the bound-card list query returns. The
	 * listener, which may be null, runs only on that success path.
	 */
	public final void unbindCard(final String amount, final String limit, String token,
			String account, final Runnable listener) {
		if (this.unbindTask != null) {
			this.unbindTask.cancel(true);
		}
		LoadingDialog.INSTANCE.show(this.context, "正在解绑您的银行卡...");
		this.unbindTask = new UnbindCardTask(this.context, new AsyncCallback.Listener() {
			@Override
			public final void onResult(int type, String message, Object data) {
				UnbindCardTask.Result entity = (UnbindCardTask.Result) data;
				if (type != 0) {
					// A transport failure logs the task's message with the event; a server-side
					// failure below logs the event with no parameters.
					QHStatDo.event("360sdk_account_manage_unbind_fail", AgreementStore.messageParams(message));
					ToastUtil.show(BindCardDetailView.this.context, message, 0);
					LoadingDialog.INSTANCE.dismiss();
				} else if (entity != null && entity.errorCode == 0) {
					QHStatDo.event("360sdk_account_manage_unbind_success", null);
					ToastUtil.show(BindCardDetailView.this.context, "您的银行卡解绑成功", 0);
					// refresh the bound card list before handing control back
					BindCardService.queryBindCards(BindCardDetailView.this.context, amount, limit,
							"user_query", new AsyncCallback.Listener() {
								@Override
								public final void onResult(int code, String msg, Object result) {
									// This callback does not check the query's code, so the dialog
									// closes, the listener runs and the refresh flag is set even
									// when the list query fails.
									LoadingDialog.INSTANCE.dismiss();
									if (listener != null) {
										listener.run();
									}
									BindCardService.setNeedRefresh(true);
								}
							});
				} else {
					QHStatDo.event("360sdk_account_manage_unbind_fail", null);
					ToastUtil.show(BindCardDetailView.this.context, "解绑失败，请稍后再试~", 0);
					LoadingDialog.INSTANCE.dismiss();
				}
				// Cleared as soon as the unbind result arrives, even while the follow-up card list
				// query is still pending.
				BindCardDetailView.this.unbindTask = null;
			}
		});
		this.unbindTask.execute(new String[] { amount, limit, token, account });
	}

	/**
	 * Each time the view is attached again, the picker is reset.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.creditPicker != null) {
			this.creditPicker.reset();
		}
	}

	/**
	 * Only the credit query is cancelled here. Clearing the field lets the next setBindCard start
	 * a fresh query, while pending set and unbind tasks keep running.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.queryCreditTask != null) {
			this.queryCreditTask.cancel(true);
			this.queryCreditTask = null;
		}
	}

	/**
	 * Shows the card's limits divided by 100, so a single limit of 300000 shows as "3000元". The
	 * entity must be non-null once the limit views exist. It then queries the credit options with
	 * the token and bindCard, unless a query is already pending; in that case only the limit texts
	 * change.
	 */
	public void setBindCard(BankCardInfo entity, String token,
			String bindCard) {
		if (this.singleLimitView != null) {
			long singlecard_amount = entity.getSingleLimit() / 100;
			this.singleLimitView.setText(singlecard_amount + "元");
		}
		if (this.monthlyLimitView != null) {
			long singleday_amount = entity.getMonthlyLimit() / 100;
			this.monthlyLimitView.setText(singleday_amount + "元");
		}
		if (this.creditPicker == null) {
			return;
		}
		if (this.queryCreditTask == null) {
			// The picker stays disabled while the query runs, so the user cannot pick from a stale
			// list.
			this.creditPicker.setEnabled(false);
			this.queryCreditTask = new QueryCreditTask(this.context, new AsyncCallback.Listener() {
				@Override
				public final void onResult(int type, String message, Object data) {
					QueryCreditTask.Result entity = (QueryCreditTask.Result) data;
					List creditRanges;
					int i;
					// A null or unsuccessful result leaves the picker disabled, showing
					// currentCredit: 200 by default, or the last value set.
					if (entity == null || !entity.isSuccess()) {
						if (BindCardDetailView.this.creditPicker != null) {
							BindCardDetailView.this.creditPicker.setEnabled(false);
							BindCardDetailView.this.creditPicker
									.setCurrentInfo(new Pair<Integer, String>(
											0,
											String
													.valueOf(BindCardDetailView.this.currentCredit)));
						}
					} else {
						// The server's current threshold replaces the local one, in display units.
						BindCardDetailView.this.currentCredit = entity.currentCredit
								/ 100;
						int selection = 0;
						long[] creditHolder = entity.creditOptions;
						if (creditHolder == null || creditHolder.length == 0) {
							creditRanges = null;
							i = selection;
						} else {
							creditRanges = new ArrayList();
							selection = 0;
							// Options of zero or below are skipped, and the rest are divided by
							// 100. The selection is the option's position in the filtered list,
							// not in the raw array: options {10000, 0, 50000} with a current
							// credit of 500 give ["100", "500"] and selection 1. If no option
							// matches, the selection is 0; if several match, the last one wins.
							for (i = 0; i < creditHolder.length; i++) {
								long tmpAmount = creditHolder[i];
								if (tmpAmount > 0) {
									tmpAmount /= 100;
									if (BindCardDetailView.this.currentCredit == tmpAmount) {
										selection = creditRanges.size();
									}
									creditRanges
											.add(new Pair<Integer, String>(
													0, "" + tmpAmount));
								}
							}
							i = selection;
						}
						// The list is empty when the array was null, empty, or held only values of
						// zero or below. In that case the picker shows the current amount
						// disabled; otherwise it is enabled on the filtered list at the chosen
						// position.
						if (creditRanges == null || creditRanges.isEmpty()) {
							BindCardDetailView.this.creditPicker.setEnabled(false);
							BindCardDetailView.this.creditPicker
									.setCurrentInfo(new Pair<Integer, String>(
											0,
											String
													.valueOf(BindCardDetailView.this.currentCredit)));
						} else {
							BindCardDetailView.this.creditPicker.setEnabled(true);
							BindCardDetailView.this.creditPicker.setInfoList(creditRanges,
									"");
							BindCardDetailView.this.creditPicker.setSelection(i);
						}
					}
					// Cleared for success and failure alike, so a later setBindCard can query
					// again.
					BindCardDetailView.this.queryCreditTask = null;
				}
			});
			this.queryCreditTask.execute(new String[] { token, bindCard });
		}
	}
}
