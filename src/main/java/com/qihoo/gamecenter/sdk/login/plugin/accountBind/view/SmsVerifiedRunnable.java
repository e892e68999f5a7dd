/*
 * Runs one second after a successful SMS code check: hides the progress overlay, reports step 6 to
 * the login callback, then hands the raw server reply to the dialog's listeners under "result".
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import java.util.HashMap;
import java.util.Map;

final class SmsVerifiedRunnable implements Runnable{
	final String result;
	final VerifyPhoneNumberDialog dialog;

	SmsVerifiedRunnable(VerifyPhoneNumberDialog verifyPhoneNumberDialog, String result) {
		this.dialog = verifyPhoneNumberDialog;
		this.result = result;
	}
	
	@Override
	public void run() {
		this.dialog.verifyProgress.hide();
		this.dialog.callback.onStep(6, null);
		Map map = new HashMap();
		map.put("result", this.result);
		this.dialog.notifyListeners(map);
	}
	
}
