package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.config;

/**
 * How the floating menu looks: the text on its icon, and whether the items hide behind the icon
 * (a tap shows them) rather than stand beside it.
 */
public class FloatMenuConfig {
	public String title;
	public boolean hasMore;
}
