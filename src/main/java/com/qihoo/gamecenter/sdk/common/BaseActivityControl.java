package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A screen that runs inside the host activity and gets its lifecycle. Subclasses override the
 * hooks they need and call through super.
 */
public abstract class BaseActivityControl {
	protected final ControlHost host;

	public BaseActivityControl(ControlHost host) {
		this.host = host;
	}

	public void onCreateControl(Bundle savedInstanceState) {
	}

	public void onStartControl() {
	}

	public void onResumeControl() {
	}

	public void onStopControl() {
	}

	public void onDestroyControl() {
	}

	public void onNewIntentControl(Intent intent) {
	}

	/** Returns true when the key is used. */
	public boolean onKeyDownControl(int keyCode, KeyEvent event) {
		return false;
	}

	public void onWindowFocusChangedControl(boolean hasFocus) {
	}

	/** The answer of an activity the screen started for a result. */
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
	}

	/** The back key: by default it closes the screen. */
	public void onBackPressedControl() {
		((Activity) host).finish();
	}
}
