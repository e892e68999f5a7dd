/*
 * Shows one of two long texts in a padded, scrolling text view, chosen by the "page" extra:
 * USER_EXPERIENCE picks the experience programme's title and text, and any other value or none
 * picks the licence. open() writes the extras that onCreate reads back, so their names must stay
 * in step. When the orientation extra is present, it locks the screen to sensor landscape or
 * sensor portrait.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;

/**
 * The text the login screens link to: the software licence (the default) or the user
 * experience programme.
 */
public class LicenseActivity extends Activity {
	public static final String SOFT_LICENSE = "license";
	public static final String USER_EXPERIENCE = "experience";

	/**
	 * page is meant to be SOFT_LICENSE or USER_EXPERIENCE; landscape is always put, so a screen
	 * opened here always has its orientation fixed.
	 */
	public static void open(Activity activity, String page, boolean landscape) {
		Intent intent = new Intent(activity, LicenseActivity.class);
		intent.putExtra("page", page);
		intent.putExtra("screen_orientation", landscape);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Only an intent that carries the extra fixes the orientation; one started without it
		// keeps the default orientation.
		if (intent.hasExtra("screen_orientation")) {
			setRequestedOrientation(intent.getBooleanExtra("screen_orientation", false)
					? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		// A null or unknown page compares false here, so it falls back to the licence's title and
		// text.
		boolean experience = USER_EXPERIENCE.equals(intent.getStringExtra("page"));
		setTitle(StringResources.get(experience ? StringKey.reg_user_experience_join : StringKey.soft_license_tip));
		TextView text = new TextView(this);
		int padding = UiUtils.dp(this, 16);
		text.setPadding(padding, padding, padding, padding);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
		text.setText(StringResources.get(experience ? StringKey.user_experience_text : StringKey.soft_license_text));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
