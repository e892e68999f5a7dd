package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.remote.StringPair;

import java.util.List;

/**
 * Hears the menu items made for a session (its second is the game package), on the main thread.
 */
public interface FloatMenuCallback {
	void onItemsReady(List items, StringPair session);
}
