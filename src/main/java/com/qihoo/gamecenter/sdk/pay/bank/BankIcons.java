package com.qihoo.gamecenter.sdk.pay.bank;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/** A bank's picture in the pay image table, and its short name, by bank code. */
public final class BankIcons {
	/** The table's bank-card picture; every bank shows it. */
	private static final int BANK_CARD = 0x40000080;
	private static final String[][] NAMES = { { "ICBC", "工商银行" }, { "CMB", "招商银行" }, { "CCB", "建设银行" },
			{ "BOC", "中国银行" }, { "ABC", "农业银行" } };

	private BankIcons() {
	}

	public static int getIconResId(String bankCode) {
		return BANK_CARD;
	}

	public static int getIconId(String bankCode) {
		return getIconResId(bankCode);
	}

	public static Drawable getIconDrawable(Context context, String bankCode) {
		return PayResources.getInstance(context).getDrawable(getIconResId(bankCode));
	}

	/** The bank's name, or the code itself for a bank not listed. */
	public static String getBankName(String bankCode) {
		for (String[] name : NAMES) {
			if (name[0].equalsIgnoreCase(bankCode)) {
				return name[1];
			}
		}
		return bankCode;
	}
}
