/*
 * Shows the banks a pay type can use: an explaining text above a grid of bank cells, each an icon
 * and a name. setMode, through buildLayout, must run before the other setters, since they write
 * into the explain text and grid that it creates. The spacing and clickable settings are read only
 * when setBanks builds cells, so they must be set first. setBanks then replaces the grid's cells
 * with one for each bank code.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.bank.BankIcons;

/**
 * The banks a pay type supports, shown in a dialog: an explaining line, then a grid of the banks
 * (icon and name).
 */
public class PayBankGridView extends APayWidget {
	private LinearLayout column;
	private TextView explain;
	private GridLayout grid;
	private String payType;
	private int separator;
	private int iconMargin;
	private boolean bankClickable;

	public PayBankGridView(Context context) {
		super(context);
	}

	@Override
	public void buildLayout(int mode) {
		removeAllViews();
		column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		explain = new TextView(getContext());
		column.addView(explain);
		grid = new GridLayout(getContext());
		// Landscape (0xFF02) gets four columns and any other mode three. For example, 10 banks
		// fill 3 rows in landscape and 4 rows otherwise.
		grid.setColumnCount(mode == 65282 ? 4 : 3);
		column.addView(grid);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		addView(column, new LayoutParams(-1, -2));
	}

	/** Empties the grid for new banks. */
	public void reset() {
		grid.removeAllViews();
		explain.setText("");
	}

	/** Only the card-paying types list banks. */
	public boolean supportsPayType(String type) {
		// The match ignores case, so "bank_quickpay" also matches; a null type matches neither
		// name.
		return "BANK_QUICKPAY".equalsIgnoreCase(type) || "CREDIT_MO9".equalsIgnoreCase(type);
	}

	public void setPayType(String type) {
		payType = type;
	}

	public void setSeparatorLineSize(int size) {
		separator = size;
	}

	public void setPITLeftMargin(int margin) {
		iconMargin = margin;
	}

	public void setBankClickable(boolean clickable) {
		bankClickable = clickable;
	}

	public void setExplain(String text) {
		explain.setText(text);
	}

	public void setExplainTextColor(int color) {
		explain.setTextColor(color);
	}

	public void setExplainTextSize(float size) {
		explain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	/** One cell for each bank code. */
	public void setBanks(String[] banks) {
		grid.removeAllViews();
		// An empty array leaves the grid with no cells.
		for (String bank : banks) {
			PayImgTextView cell = new PayImgTextView(getContext());
			cell.setIconPosition(65282);
			cell.setGravity(Gravity.CENTER_VERTICAL);
			cell.setText(BankIcons.getBankName(bank));
			// The icon is drawn 16 dp square, converted to this screen's pixels.
			cell.setImageDrawable(BankIcons.getIconDrawable(getContext(), bank),
					DensityUtil.dipToPx(getContext(), 16f), DensityUtil.dipToPx(getContext(), 16f));
			cell.setClickable(bankClickable);
			// The left padding is the icon margin and the other three sides are the separator
			// size; both stay 0 unless their setters ran before this call.
			cell.setPadding(iconMargin, separator, separator, separator);
			grid.addView(cell);
		}
	}
}
