package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import java.util.Map;

/**
 * The login host as its screens see it: "go to step N with this data". The screens call the one
 * operation under several names. Steps: 0 signed in, 2 login dialog, 3 other ways to find the
 * password, 4 auto-login progress, 5 set password after SMS registration, 6 wait for the
 * registration SMS code, 7 prompt (data "dlgtype"), 8 phone already registered, 9 find password,
 * 10 reset with the received code, 11 reset with a typed code, 12 one-key login.
 */
public interface LoginListener {
	void onAction(int step, Map data);

	default void onLogin(int step, Map data) {
		onAction(step, data);
	}

	default void onEvent(int step, Map data) {
		onAction(step, data);
	}

	default void onResult(int step, Map data) {
		onAction(step, data);
	}

	default void onStep(int step, Map data) {
		onAction(step, data);
	}

	/** The step on screen; the login dialog takes clicks only while it is 2. */
	default int getMode() {
		return 2;
	}

	/** Closes the screen on show. */
	default void dismiss() {
	}
}
