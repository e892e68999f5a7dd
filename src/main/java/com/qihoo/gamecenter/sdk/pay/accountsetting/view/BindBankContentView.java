/*
 * Builds a vertical screen listing the user's bound bank cards: an account-name header on top,
 * then a scroll view holding the card list. The constructor lays out only this frame and logs a
 * stats event. refreshCards fills the list from BindCardService, rebuilding it on every call, so
 * the list stays empty until a caller invokes it. Each card row forwards taps, with that card's
 * info, to the listener given to setOnBtnClickListener.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.bank.BankIcons;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.card.BindCardService;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

public class BindBankContentView extends LinearLayout {

	/**
	 * Context for every child view; only the public constructor sets it, so refreshCards needs an
	 * instance built that way.
	 */
	private Activity activity;
	private PayResources resources;
	private LinearLayout cardListLayout;
	/**
	 * Null until setOnBtnClickListener is called; taps on card rows are ignored while it is null.
	 */
	PayActionListener listener;
	/**
	 * Read from the "screen_orientation" intent extra, which defaults to true (portrait) when
	 * absent.
	 */
	private boolean portrait;

	/**
	 * Delegates to the private constructor first so that super(context) has run before the
	 * inherited context is handed to PayResources.from.
	 */
	public BindBankContentView(Activity activity, Intent intent) {
		this(activity);
		this.activity = activity;
		this.resources = PayResources.from(mContext);
		this.portrait = intent.getBooleanExtra("screen_orientation", true);

		// Portrait gives h = 15dp and w = 80dp, so the sides are inset far more than top and
		// bottom; landscape gives 20dp for both.
		int h = portrait ? DensityUtil.dp2px(this.activity, 15.0f) : DensityUtil.dp2px(this.activity, 20.0f);
		int w = portrait ? DensityUtil.dp2px(this.activity, 80.0f) : h;
		this.setOrientation(LinearLayout.VERTICAL);

		AccountNameView accountNameView = new AccountNameView(this.activity);
		accountNameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this.activity, 40)));
		accountNameView.setPadding(w, 0, 0, 0);
		this.addView(accountNameView);

		// The scroll view takes the height left under the 40dp header. Because ScrollView holds a
		// single child, all card rows go into cardListLayout, which uses FrameLayout params to
		// match that parent.
		ScrollView scrollView = new ScrollView(this.activity);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(scrollView);

		cardListLayout = new LinearLayout(this.activity);
		cardListLayout.setPadding(w, h, w, h);
		cardListLayout.setOrientation(LinearLayout.VERTICAL);
		cardListLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollView.addView(cardListLayout);

		// Fires once per constructed view, not once per refresh.
		QHStatDo.event("360sdk_account_manage_card_manage_click", null);
	}

	private BindBankContentView(Context context) {
		super(context);
	}

	/**
	 * Clears the list before rebuilding it, so repeated calls replace rows instead of appending
	 * duplicates; the tips text is always the first child.
	 */
	public final void refreshCards() {
		cardListLayout.removeAllViews();

		TextView tipsView = new TextView(activity);
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.sp2px(activity, 14.7f));
		tipsView.setTextColor(0xff4c4c4c);
		cardListLayout.addView(tipsView);

		ArrayList<BankCardInfo> cardList = BindCardService.getBankCards();
		// A null or empty result leaves only the tips view, showing the no-card message.
		if (cardList == null || cardList.isEmpty()) {
			tipsView.setText(StringResolver.getString(StringResolver.StringKey.bind_no_card_tips));
		} else {
			tipsView.setText(StringResolver.getString(StringResolver.StringKey.bind_card_tips));
			// A single params object is shared by every row, so each row gets the same 15dp top
			// margin.
			LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			blp.topMargin = DensityUtil.dp2px(activity, 15);
			// The card is final so each row's click listener keeps its own card rather than the
			// last one iterated.
			for (final BankCardInfo cardInfo : cardList) {
				int p = DensityUtil.dp2px(activity, 15f);
				RelativeLayout root_layoutEy = new RelativeLayout(activity);
				root_layoutEy.setGravity(Gravity.CENTER_VERTICAL);
				resources.applyBackground(root_layoutEy, -1073741729);
				root_layoutEy.setPadding(p, p, p, p);
				root_layoutEy.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						QHStatDo.event("360sdk_account_manage_binded_card_click", null);
						// Passes the tapped row view and its card to the listener along with a
						// fixed action code.
						if (listener != null)
							listener.onCardAction(65302, v, cardInfo);
					}
				});

				// A left-aligned vertical column: first a horizontal row holding the bank icon and
				// name, then the card-number line.
				LinearLayout iconLayout = new LinearLayout(activity);
				RelativeLayout.LayoutParams ldp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ldp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				ldp.topMargin = DensityUtil.dp2px(activity, 7f);
				iconLayout.setLayoutParams(ldp);
				iconLayout.setGravity(Gravity.CENTER_VERTICAL);
				iconLayout.setOrientation(LinearLayout.VERTICAL);
				resources.applyBackground(iconLayout, null,
						new ColorDrawable(0x6d6d6d), null);
				root_layoutEy.addView(iconLayout);

				LinearLayout top_layout = new LinearLayout(activity);
				LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tlp.bottomMargin = DensityUtil.dp2px(activity, 10f);
				top_layout.setLayoutParams(tlp);
				top_layout.setGravity(Gravity.CENTER_VERTICAL);
				top_layout.setOrientation(LinearLayout.HORIZONTAL);
				iconLayout.addView(top_layout);

				ImageView logview = new ImageView(activity);
				logview.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(activity, 21f), DensityUtil.dp2px(activity, 21f)));
				logview.setScaleType(ImageView.ScaleType.FIT_XY);
				// The icon is chosen from the card's bank code.
				logview.setImageDrawable(PayResources.getDrawable(BankIcons.getIconId(cardInfo.getBankCode())));
				top_layout.addView(logview);

				TextView bankName = new TextView(activity);
				bankName.setSingleLine();
				bankName.setPadding(DensityUtil.dp2px(activity, 5f), 0, 0, 0);
				// Shows the bank name and card type separated by a space.
				bankName.setText(cardInfo.getBankName() + " " + cardInfo.getCardType());
				bankName.setTextColor(0xff4c4c4c);
				bankName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.sp2px(activity, 14));
				top_layout.addView(bankName);

				TextView numberTextView = new TextView(activity);
				numberTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// The card number fills the placeholder of the localized label format.
				numberTextView.setText(String.format(StringResolver.getString(StringResolver.StringKey.bind_card_label),
						cardInfo.getCardNumber()));
				numberTextView.setTextColor(0xff4c4c4c);
				numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.sp2px(activity, 14));
				numberTextView.setSingleLine();
				iconLayout.addView(numberTextView);

				cardListLayout.addView(root_layoutEy, blp);
			}
		}
	}

	public void setOnBtnClickListener(PayActionListener p) {
		this.listener = p;
	}

}
