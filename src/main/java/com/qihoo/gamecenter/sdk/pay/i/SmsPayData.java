package com.qihoo.gamecenter.sdk.pay.i;

import android.os.Bundle;

/**
 * A phone-bill (SMS) payment's data from the game's extras (package_id, fid, sms_compay_name,
 * cp_serviceid, fee_type, cp_sign, cp_id, consumer_code) and the SMS it makes: those values
 * joined by '#', with the order token last once the server gave one.
 */
public class SmsPayData {
	private static final String[] KEYS = { "package_id", "fid", "sms_compay_name", "cp_serviceid", "fee_type",
			"cp_sign", "cp_id", "consumer_code" };

	public String token;
	private final String[] values = new String[KEYS.length];
	private String smsCode;

	public SmsPayData(Bundle extras) {
		for (int i = 0; i < KEYS.length; i++) {
			Object value = extras == null ? null : extras.get(KEYS[i]);
			values[i] = value == null ? "" : String.valueOf(value);
		}
		reset();
	}

	/** Makes the SMS again from the data and the current token. */
	public void reset() {
		StringBuilder sms = new StringBuilder();
		for (String value : values) {
			sms.append(value).append('#');
		}
		smsCode = sms.append(token == null ? "" : token).toString();
	}

	public String getSmsCode() {
		return smsCode;
	}
}
