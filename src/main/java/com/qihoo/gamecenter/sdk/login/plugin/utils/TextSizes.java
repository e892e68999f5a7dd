/*
 * The dip text sizes of the login screens form the ladder 11, 12, 14, 15, 16, 17, plus 28 for the
 * scrolling letter. Every other field is an alias that copies one of these when the class is
 * initialized. The fields are not final, so assigning small later changes neither SMALL nor tip;
 * each alias has to be set on its own.
 */
package com.qihoo.gamecenter.sdk.login.plugin.utils;

/**
 * Text sizes of the login screens, in dip. The screens name each size several ways.
 */
public final class TextSizes {
	public static float tiny = 11f;
	/**
	 * Every name set from small (SMALL, tip, HINT_SIZE, caption, labelSize and the rest) holds 12
	 * at class initialization.
	 */
	public static float small = 12f;
	public static float SMALL = small;
	public static float smallSize = small;
	public static float tip = small;
	public static float tipSize = small;
	public static float TIP = small;
	public static float tipTextSize = small;
	public static float HINT_SIZE = small;
	public static float medium = 14f;
	public static float MEDIUM = medium;
	public static float CONTENT_SIZE = medium;
	public static float normal = 15f;
	public static float NORMAL = normal;
	public static float normalSize = normal;
	public static float body = normal;
	public static float BODY = normal;
	public static float DEFAULT = normal;
	public static float message = normal;
	public static float messageTextSize = normal;
	public static float input = normal;
	public static float inputTextSize = normal;
	public static float title = 16f;
	public static float titleSize = title;
	public static float TITLE = title;
	public static float TITLE_SIZE = title;
	public static float large = 17f;
	public static float LARGE = large;
	public static float button = large;
	public static float BUTTON = large;
	public static float buttonSize = large;
	// The friend-invite screens' names of these sizes.
	public static float caption = small;
	/**
	 * hintTextSize is 14 here, while HINT_SIZE is 12.
	 */
	public static float labelSize = small;
	public static float bodyTextSize = medium;
	public static float hintTextSize = medium;
	public static float MESSAGE = medium;
	public static float LOADING = medium;
	public static float SEARCH_INPUT = medium;
	public static float SEARCH_BUTTON = medium;
	public static float nameSize = normal;
	/** The letter shown over the contact list while it scrolls. */
	public static float EMPTY = 28f;
	public static float BUTTON_SIZE = large;
	public static float actionButton = large;

	private TextSizes() {
	}
}
