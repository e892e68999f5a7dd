package com.qihoo.gamecenter.sdk.pay.config;

/** Settings the pay screens share: the credit repayment site, the credit full-cut offer. */
public final class PayConfig {
	private static String fullcutId;

	private PayConfig() {
	}

	/** Where credit (mo9) payments are repaid. */
	public static String getRepaySite() {
		return "www.mo9.com.cn";
	}

	/** The full-cut offer the last credit balance came with. */
	public static void setFullcutId(String id) {
		fullcutId = id;
	}

	/** Whether the menu offers the credit rights page: once a credit balance came with an offer. */
	public static boolean isRightEnabled() {
		return fullcutId != null && fullcutId.length() > 0;
	}
}
