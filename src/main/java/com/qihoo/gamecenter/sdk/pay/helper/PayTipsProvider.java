package com.qihoo.gamecenter.sdk.pay.helper;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.QiHooPayType;

/**
 * The explaining text (HTML) of a pay type: its own tip, and for credit (mo9) the repayment page,
 * written as {repayment_url} for the caller to fill in.
 */
public final class PayTipsProvider {
	private PayTipsProvider() {
	}

	public static String getTips(Activity activity, Intent intent, QiHooPayType payType) {
		String tip = payType == null || payType.tip == null ? "" : payType.tip;
		if (payType != null && "CREDIT_MO9".equalsIgnoreCase(payType.bankCode)) {
			return tip + "<br/>还款地址：{repayment_url}";
		}
		return tip;
	}
}
