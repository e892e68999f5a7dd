package com.qihoo.gamecenter.sdk.pay.k;

/** The stat token of a pay request: its kind and the time it was made. */
public final class StatTokenBuilder {
	private StatTokenBuilder() {
	}

	public static String build(String kind) {
		return kind + "_" + Long.toHexString(System.currentTimeMillis());
	}
}
