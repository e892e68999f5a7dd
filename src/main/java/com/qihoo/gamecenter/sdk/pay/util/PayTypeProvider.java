/*
 * Builds a new list of the seven pay types on each call, so callers may change it freely. The
 * second-to-last argument counts 0 to 6 in list order. The activity argument is not read.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.pay.QiHooPayType;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay types the pay center offers, in order. Amounts are in 1/100 yuan; the last argument is
 * the amount a typed-amount screen starts with.
 */
public final class PayTypeProvider {
	private PayTypeProvider() {
	}

	public static List<QiHooPayType> getPayTypes(Activity activity) {
		List<QiHooPayType> types = new ArrayList<QiHooPayType>();
		types.add(new QiHooPayType("BANK_QUICKPAY", "银行卡", 0, 100, 500000, "使用银行卡快捷支付", "立即支付", 10f, "", null, 0, 1000));
		types.add(new QiHooPayType("zfb", "支付宝", 0, 100, 500000, "将跳转到支付宝完成支付", "去支付宝支付", 10f, "", null, 1, 1000));
		// Only this type has a list of amounts to pick from, in 1/100 yuan (1000 is 10 yuan). Its
		// start amount of 5000 is one of those amounts.
		types.add(new QiHooPayType("MOBILE_CARD", "手机充值卡", 0, 1000, 50000, "请选择与卡面额一致的金额", "提交订单", 10f, "",
				new String[] { "1000", "2000", "3000", "5000", "10000", "30000", "50000" }, 2, 5000));
		types.add(new QiHooPayType("JCARD", "游戏点卡", 0, 100, 100000, "请输入游戏点卡卡号和密码", "提交订单", 10f, "", null, 3, 1000));
		types.add(new QiHooPayType("360bi", "奇币", 0, 100, 100000, "使用奇币余额支付", "立即支付", 10f, "", null, 4, 1000));
		types.add(new QiHooPayType("CREDIT_MO9", "信用支付", 0, 100, 200000, "先消费，后还款", "立即支付", 10f, "", null, 5, 1000));
		types.add(new QiHooPayType("SMS", "话费支付", 0, 100, 3000, "通过短信从话费中扣除", "短信支付", 10f, "", null, 6, 1000));
		// Banks are set after construction by matching the bankCode field against BANK_QUICKPAY.
		// Only that entry gets a bank list here; the others keep what their constructor gave.
		for (QiHooPayType type : types) {
			if ("BANK_QUICKPAY".equals(type.bankCode)) {
				type.banks = new String[] { "ICBC", "CMB", "CCB", "BOC", "ABC" };
			}
		}
		return types;
	}
}
