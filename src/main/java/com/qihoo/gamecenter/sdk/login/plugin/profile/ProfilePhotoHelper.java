package com.qihoo.gamecenter.sdk.login.plugin.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The account server's profile of an account: its photo at a size ("q" the small one) and the
 * secure phone bound to it, as {errno, data: {secmobile: {number}, avatar, nickname, head_pic}};
 * and the head picture the player chooses: cropped to a square, or one of the recommended
 * pictures, written to a file for the upload.
 */
public final class ProfilePhotoHelper {
	/** The side of an uploaded head picture, in pixels. */
	private static final int SIDE = 120;

	private ProfilePhotoHelper() {
	}

	/** accountOrToken: the account's name or phone, or the signed-in user's token. */
	public static String getPhotoUrl(Context context, String accountOrToken, String size) {
		return HttpAgent.buildUrl(context, "UserIntf.getProfile", "account", accountOrToken, "size", size);
	}

	public static String buildUrl(Context context, String account, String size) {
		return getPhotoUrl(context, account, size);
	}

	/** Whether the user is reminded to set a head picture at the next sign-in. */
	public static void saveRemindFlag(Context context, String userId, boolean remind) {
		PrefUtil.putBoolean(context, "profile_remind_head_" + userId, remind);
	}

	/** Asks the device's cropper for a square of the picture at uri; it answers request code 3. */
	public static void cropPic(Activity activity, Uri uri) {
		Intent crop = new Intent("com.android.camera.action.CROP");
		crop.setDataAndType(uri, "image/*");
		crop.putExtra("crop", "true");
		crop.putExtra("aspectX", 1);
		crop.putExtra("aspectY", 1);
		crop.putExtra("outputX", SIDE);
		crop.putExtra("outputY", SIDE);
		crop.putExtra("return-data", true);
		try {
			activity.startActivityForResult(crop, 3);
		} catch (Exception e) {
			Logger.warn("LoginModule.", "ProfilePhotoHelper", "no cropper: ", e);
		}
	}

	/** Writes the cropper's picture (its "data" extra) to file as JPEG: the path, or "" when none came. */
	public static String saveCroppedPic(Intent data, File file) {
		Bitmap picture = data.getParcelableExtra("data");
		return picture != null && write(picture, Bitmap.CompressFormat.JPEG, file) ? file.getAbsolutePath() : "";
	}

	/** The recommended picture drawableId as a PNG file of the cache. */
	public static File saveRecommendPic(Context context, int drawableId) {
		Bitmap picture = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
		Drawable drawable = ThemeHelper.getDrawable(drawableId);
		drawable.setBounds(0, 0, SIDE, SIDE);
		drawable.draw(new Canvas(picture));
		File file = new File(context.getCacheDir(), "head_" + drawableId + ".png");
		write(picture, Bitmap.CompressFormat.PNG, file);
		return file;
	}

	private static boolean write(Bitmap picture, Bitmap.CompressFormat format, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			return picture.compress(format, 90, out);
		} catch (IOException e) {
			Logger.warn("LoginModule.", "ProfilePhotoHelper", "cannot write ", file, ": ", e);
			return false;
		}
	}
}
