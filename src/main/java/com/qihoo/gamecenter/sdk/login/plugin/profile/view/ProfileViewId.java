/*
 * Enum whose ordinals serve as the profile dialog's title and body view ids.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile.view;

public enum ProfileViewId {

	NULL_VIEW_ID,
	PROFILE_TITLE_ID,
	PROFILE_BODY_ID,
	
}
