package com.qihoo.gamecenter.sdk.common;

/**
 * The host activity as a screen sees it: where the result goes, and who gets the activity's
 * lifecycle.
 */
public interface CallbackActivity extends ControlHost {
	/** Hands the result JSON to the game's IDispatcherCallback. */
	void execCallback(String data);

	/** Installs the screen's control; the activity forwards its lifecycle to it. */
	void setActivityControl(BaseActivityControl control);
}
