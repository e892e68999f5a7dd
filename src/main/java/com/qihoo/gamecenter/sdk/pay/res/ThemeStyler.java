package com.qihoo.gamecenter.sdk.pay.res;

import android.text.InputFilter;
import android.widget.EditText;

/** Input styling the pay forms share. */
public final class ThemeStyler {
	private static final ThemeStyler INSTANCE = new ThemeStyler();

	private ThemeStyler() {
	}

	public static ThemeStyler getInstance() {
		return INSTANCE;
	}

	/** Limits edit to maxLength characters. */
	public void applyMaxLength(EditText edit, int maxLength) {
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}
}
