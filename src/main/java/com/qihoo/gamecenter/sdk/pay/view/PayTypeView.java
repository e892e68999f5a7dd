/*
 * Builds a scrollable vertical list of payment types, one tappable row per type, and tracks which
 * row is highlighted. The constructor reads an optional default type and a list of allowed types
 * from the launching Intent. setPayTypes rebuilds the rows from QiHooPayType objects, skipping
 * types outside that list and choosing an initial row. Taps go through ItemClickListener to
 * selectItem, which repaints the old and new rows and tells the registered PayTypeChangeListener.
 * setPayTypes only records the initial choice, so refreshSelection must be called afterwards to
 * highlight it and notify the listener.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.listener.PayTypeChangeListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.utils.PayPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayTypeView extends LinearLayout {
	/**
	 * The highlighted row; each row carries its QiHooPayType as its tag, which selectItem reads
	 * back. It is null when the list is empty and while a rebuild is in progress.
	 */
	protected View selectView;
	private PayTypeChangeListener payTypeChangeListener;
	private LinearLayout contentLayout;
	private Context context;
	private PayResources resHelper;
	/**
	 * Bank codes allowed to appear as rows; while empty, every pay type is shown.
	 */
	private List payTypeFilter = new ArrayList<String>();
	private String defaultPayType;
	private ItemClickListener clickListener = new ItemClickListener();

	private PayTypeView(Context context) {
		super(context);
	}

	public PayTypeView(Intent intent, Context context) {
		this(context);
		this.context = context;
		resHelper = PayResources.getInstance(context);
		defaultPayType = intent.getStringExtra("pay_type_default");
		String[] definitions = intent.getStringArrayExtra("pay_type_definition");
		// Without a definition array the filter stays empty and no type is hidden; an empty array
		// has the same effect.
		if (definitions != null) {
			payTypeFilter.clear();
			for (int i = 0; i < definitions.length; i++) {
				payTypeFilter.add(definitions[i]);
			}
			// Allowing MOBILE_CARD also lets the 360bi type through the filter.
			if (payTypeFilter.contains("MOBILE_CARD")) {
				payTypeFilter.add("360bi");
			}
			Logger.debug("PayModule.", "PayTypeView", "User defined pay type -- > ", Arrays.toString(definitions));
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
		setLayoutParams(lp);

		ScrollView sv = new ScrollView(this.context);
		sv.setLayoutParams(lp);
		sv.setVerticalScrollBarEnabled(true);
		sv.setVerticalFadingEdgeEnabled(false);
		addView(sv);

		// Rows are added to this inner layout, which the ScrollView wraps so a long list can
		// scroll.
		contentLayout = new LinearLayout(this.context);
		contentLayout.setLayoutParams(lp);
		contentLayout.setOrientation(VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		sv.addView(contentLayout);
	}

	/**
	 * Unhighlights the previous row before highlighting the new one, then passes the new row's
	 * QiHooPayType to the listener. When called with the current row itself, that row is simply
	 * repainted and announced again.
	 */
	private void selectItem(View view) {
		if (view == null) {
			return;
		}

		setItemSelected(selectView, false);
		selectView = view;
		setItemSelected(selectView, true);
		QiHooPayType payTypeInfo = (QiHooPayType) selectView.getTag();
		Logger.debug("PayModule.", "PayTypeView", "Selected Pay Type --->", payTypeInfo.payTypeName);
		if (payTypeChangeListener != null) {
			payTypeChangeListener.onPayTypeChanged(payTypeInfo);
		}
	}

	private void setItemSelected(View view, boolean selected) {
		if (view != null) {
			// Every row's title shares the same id, but the lookup is scoped to the given row, so
			// it finds that row's own title.
			TextView tv = (TextView) view.findViewById(PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
			if (selected) {
				PayResources.setBackground(view, -1073741770);
				tv.setTextColor(-1);
			} else {
				view.setBackgroundColor(0xFFFFFF);
				tv.setTextColor(-6401536);
			}
		}
	}

	/**
	 * Applies and announces the row chosen by setPayTypes; call it after setPayTypes, which sets
	 * selectView without repainting or notifying.
	 */
	public final void refreshSelection() {
		selectItem(selectView);
	}

	/**
	 * Rebuilds all rows and picks the initial selection by priority: the type last paid with (read
	 * from PayPreferences), then the Intent's default type, then BANK_QUICKPAY, then the first
	 * row. For example, rows A, BANK_QUICKPAY and B with default B and no stored type select B; if
	 * neither the stored nor the default type matches, BANK_QUICKPAY is chosen.
	 */
	public final void setPayTypes(List payTypes) {
		contentLayout.removeAllViews();
		selectView = null;
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(context, 41.0F));
		if (payTypes != null && !payTypes.isEmpty()) {
			String recentlyPayType = PayPreferences.getLastPayType(context);
			View selectedView = null;
			int quickPaySelection = -1;
			selectView = null;
			for (QiHooPayType payTypeInfo : (List<QiHooPayType>) payTypes) {
				if (payTypeInfo != null) {
					Logger.debug("PayModule.", "PayTypeView", "Pay Type => ", payTypeInfo.bankCode);
					String payType = payTypeInfo.bankCode;
					// Types outside a non-empty filter get no row at all, so they can't be chosen.
					if (!payTypeFilter.isEmpty() && !payTypeFilter.contains(payType)) {
						continue;
					}

					RelativeLayout itemView = new RelativeLayout(context);
					itemView.setLayoutParams(lparams);
					itemView.setOnClickListener(clickListener);
					itemView.setTag(payTypeInfo);

					RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -1);
					titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

					TextView itemTitle = new TextView(context);
					itemTitle.setId(PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
					itemTitle.setText(payTypeInfo.payTypeName);
					itemTitle.setLayoutParams(titleParams);
					itemTitle.setTextColor(-6401536);
					itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(context, 13.3F));
					itemTitle.setGravity(Gravity.CENTER_VERTICAL);
					itemTitle.setPadding(0, 0, DensityUtil.dip2px(context, 16.0F), 0);
					itemView.addView(itemTitle);
					// Quick pay rows get a small badge pinned to the title's top-right corner.
					if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeInfo.bankCode)) {
						RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 16.0F),
								DensityUtil.dip2px(context, 16.0F));
						badgeParams.addRule(RelativeLayout.ALIGN_TOP, PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
						badgeParams.addRule(RelativeLayout.ALIGN_RIGHT, PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
						badgeParams.topMargin = DensityUtil.dip2px(context, 8.0F);

						ImageView ico = new ImageView(context);
						ico.setLayoutParams(badgeParams);
						ico.setScaleType(ImageView.ScaleType.FIT_XY);
						ico.setImageDrawable(PayResources.getDrawable(1073741900));
						itemView.addView(ico);
					}
					contentLayout.addView(itemView);
					// A match with the last-used type replaces an earlier default match, because
					// this check doesn't look at selectedView.
					if (payType.equalsIgnoreCase(recentlyPayType)) {
						selectedView = itemView;
						continue;
					}
					if (selectedView == null && payType.equalsIgnoreCase(defaultPayType)) {
						selectedView = itemView;
						continue;
					}
					// Stores the quick pay row's index; it is the child just added, hence the
					// count minus one.
					if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
						quickPaySelection = contentLayout.getChildCount() - 1;
					}
				}
			}

			// Fall back to quick pay, then to the first item
			if (selectedView == null) {
				if (quickPaySelection != -1) {
					selectedView = contentLayout.getChildAt(quickPaySelection);
				}
				if (selectedView == null && contentLayout.getChildCount() > 0) {
					selectedView = contentLayout.getChildAt(0);
				}
			}
			selectView = selectedView;
		}
	}

	public void setPayTypeItemChangesCallBack(PayTypeChangeListener payTypeChangeListener) {
		this.payTypeChangeListener = payTypeChangeListener;
	}

	/**
	 * Ignores taps on the row already selected, so the listener isn't told again about an
	 * unchanged choice.
	 */
	private final class ItemClickListener implements OnClickListener {
		private ItemClickListener() {
		}

		@Override
		public final void onClick(View view) {
			if (view != selectView) {
				selectItem(view);
			}
		}
	}

}
