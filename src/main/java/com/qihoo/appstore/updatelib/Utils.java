/*
 * Gathers the update library's helpers: it builds the check URL, opens the app store's update
 * page, finds the download directory and temp files, launches the installer and compares installed
 * version codes. Every version check rests on getVersionCode, which returns -1 for a package that
 * is not installed.
 */
package com.qihoo.appstore.updatelib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/** 升级库的工具方法 */
class Utils {
    private static final String TAG = "Utils";
    static final String APPSTORE_PACKAGE = "com.qihoo.appstore";
    /** 升级检测接口 */
    private static final String CHECK_UPDATE_URL = "http://update.appstore.example/updatelib/check";

    /** 检测 packageName 是否有新版本的地址: 包名、已安装的版本号(未安装为-1)、SDK版本和测试模式 */
    static String getCheckUpdateUrl(Context context, String packageName) {
        // Only packageName is URI-encoded; vc, sdk and test are appended as they are.
        return CHECK_UPDATE_URL + "?pkg=" + Uri.encode(packageName) + "&vc=" + getVersionCode(context, packageName)
                + "&sdk=" + UpdateManager.SDK_VERSION + "&test=" + UpdateManager.getTestMode();
    }

    /**
     * 打开360手机助手中 packageName 的更新页面
     * @return UpdateManager.ERROR_OK 已打开；UpdateManager.ERROR_FAIL 没有安装助手或无法打开
     */
    static int startAppStoreToUpdate(Context context, AppInfo info, String packageName, boolean autoDownload) {
        // Checked first so that a missing app store returns ERROR_FAIL without trying an intent.
        if (!isPackageInstalled(context, APPSTORE_PACKAGE)) {
            return UpdateManager.ERROR_FAIL;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // setPackage restricts the market intent to the app store, so no other market app answers
        // it. FLAG_ACTIVITY_NEW_TASK is needed when context is not an activity.
        intent.setPackage(APPSTORE_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AutoDownload", autoDownload);
        if (info != null) {
            intent.putExtra(UpdateManager.KEY_UPDATE_INFO, info);
        }
        try {
            context.startActivity(intent);
            return UpdateManager.ERROR_OK;
        } catch (ActivityNotFoundException e) {
            if (UpdateManager.isDebug()) Log.e(TAG, "startAppStoreToUpdate", e);
            return UpdateManager.ERROR_FAIL;
        }
    }

    /** 下载 url 时写入的临时文件 */
    static String getUpdateTempFile(Context context, String url) {
        // The name comes from the url's hash, so the same url always maps to the same temp file; a
        // hash of 255, for example, gives ff.tmp.
        return new File(getDownloadDir(context), Integer.toHexString(url.hashCode()) + ".tmp").getPath();
    }

    /** 安装包保存的目录 */
    static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir("update");
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        return dir != null ? dir : new File(context.getFilesDir(), "update");
    }

    /** 打开系统安装界面安装 path 处(下载目录里)的安装包, 经 UpdateFileProvider 读取 */
    static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content uri that UpdateFileProvider serves.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(UpdateFileProvider.getUri(context, new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    static boolean isPackageInstalled(Context context, String packageName) {
        return getVersionCode(context, packageName) >= 0;
    }

    /** 安装包是本应用比已安装的更新的版本 */
    static boolean isMyNewPackage(Context context, String packageName, int versionCode) {
        // Both conditions must hold: the package must be this app, and its versionCode must be
        // strictly higher; equal versions give false.
        return context.getPackageName().equals(packageName) && versionCode > getVersionCode(context, packageName);
    }

    /** info 所说的新版本已经装上了 */
    static boolean isMyNewVersion(Context context, AppInfo info) {
        // Also true when the installed version is higher; a missing package gives -1, and so false
        // for any versionCode of 0 or more.
        return getVersionCode(context, info.packageName) >= info.versionCode;
    }

    /** 已安装的版本号，未安装为-1 */
    @SuppressWarnings("deprecation")
    private static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
