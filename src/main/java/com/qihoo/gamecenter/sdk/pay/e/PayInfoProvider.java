package com.qihoo.gamecenter.sdk.pay.e;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.card.BindCardService;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;

/** What a pay order tells the server beside the payment: the quick-pay card, the device. */
public final class PayInfoProvider {
	private PayInfoProvider() {
	}

	/** The bind id of the user's first usable bound card, "" when there is none. */
	public static String getQuickInfo(Context context) {
		for (BankCardInfo card : BindCardService.getBoundCards()) {
			if (card.isValid()) {
				return card.getBindId();
			}
		}
		return "";
	}

	/** The device the order comes from, for the server's risk checks. */
	public static String getRiskControl(Context context) {
		return DensityUtil.getPhoneInfo(context);
	}
}
