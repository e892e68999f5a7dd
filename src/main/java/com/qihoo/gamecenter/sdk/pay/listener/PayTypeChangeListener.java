package com.qihoo.gamecenter.sdk.pay.listener;

import com.qihoo.gamecenter.sdk.pay.QiHooPayType;

/** Hears the pay type the user picks in the pay center's list. */
public interface PayTypeChangeListener {
	void onPayTypeChanged(QiHooPayType payType);
}
