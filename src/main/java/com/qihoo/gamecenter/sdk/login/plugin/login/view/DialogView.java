package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * A login screen the host shows and hides. Some screens name the pair dismiss/showView; each
 * screen writes one name of each pair and the other delegates to it.
 */
public interface DialogView {
	default void hide() {
		dismiss();
	}

	default void show() {
		showView();
	}

	default void dismiss() {
		hide();
	}

	default void showView() {
		show();
	}
}
