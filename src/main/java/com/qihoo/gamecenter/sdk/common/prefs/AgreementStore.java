package com.qihoo.gamecenter.sdk.common.prefs;

import com.qihoo.gamecenter.sdk.pay.PayVersion;

/**
 * The SDK's small stored facts: its version and key for the stat SDK.
 */
public final class AgreementStore {
	/** The key the stat SDK files this SDK's events under. */
	public static String sdkKey = "gamecenter_sdk";

	private AgreementStore() {
	}

	public static String getSdkVersion() {
		return PayVersion.VERSION_NAME;
	}
}
