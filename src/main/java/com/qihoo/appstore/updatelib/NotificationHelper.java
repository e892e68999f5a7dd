/*
 * Posts the update SDK's status-bar notifications: a new-version alert, download progress, and
 * download success or failure. Each path fills a NotificationCompat.Builder with texts from
 * RHelper.getString and posts it under the single id NOTIFY_ID, so a new notice replaces the one
 * shown before. notifyDownloadProgress turns byte counts into a percentage and hands off to
 * notifyProgressMessage, which switches to notifyProgressMessageApi16 below Jelly Bean. The entry
 * points notifyDownloadComplete, notifyDownloadProgress and notifyNewUpdate catch every Throwable
 * and only log it when UpdateManager.isDebug() is on, so a notification failure never reaches
 * their caller.
 */
package com.qihoo.appstore.updatelib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;

/**
 * 显示状态栏提示
 *
 */
class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * One fixed id shared by every notification this class posts, so progress, completion and
     * new-version notices overwrite each other, and notifyMessage can clear the current one with
     * cancel.
     */
    private static final int NOTIFY_ID = 428344597;
    
    /**
     * Action of the placeholder broadcast that progress notifications get as their content intent.
     */
    private static final String ACTION_NULL = "com.qihoo.update.action_NULL";
    /**
     * Returns null for a null builder, so callers handle a missing builder and a failed build the
     * same way: they log instead of posting.
     */
    private static Notification getNotification(NotificationCompat.Builder builder) {
        return (builder == null) ? null : builder.build();
    }

    /**
     * Picks the success or failure notice only from whether apkFile exists on disk at call time; a
     * null apkFile throws inside the try and is only logged.
     */
    static void notifyDownloadComplete(Context context, DownloadInfo downloadInfo, File apkFile) {
        try {
            if (apkFile.exists()) {
                Intent intent = new Intent(context, CheckUpdateService.class);
                intent.setAction("com.qihoo.checkupdate.sdk.ACTION_INSTALL_OR_OPEN_APPSTORE");
                intent.setDataAndType(Uri.fromFile(new File(apkFile.getPath())), "application/vnd.android.package-archive");
                if (downloadInfo != null) {
                    intent.putExtra("DownloadInfo", downloadInfo);
                }
                // The current time cast to int is the request code, so successive PendingIntents
                // are distinct; FLAG_UPDATE_CURRENT refreshes extras if codes collide, and
                // FLAG_IMMUTABLE gives the explicit mutability that newer Android versions
                // require.
                PendingIntent pendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The message format gets an empty string when downloadInfo or its title is
                // missing, so its %s placeholder is still filled and String.format does not throw.
                notifyMessage(context, RHelper.getString(context, "appstore_notification_title_apk_download_ok"),
                        RHelper.getString(context, "appstore_notification_message_apk_download_ok",
                                downloadInfo == null || TextUtils.isEmpty(downloadInfo.title) ? "" : downloadInfo.title), pendingIntent);
            } else {//文件不存在
                Intent intent = new Intent(context, CheckUpdateService.class);
                intent.setAction("com.qihoo.checkupdate.sdk.ACTION_INSTALL_OR_OPEN_APPSTORE");
                intent.setDataAndType(Uri.fromFile(new File(apkFile.getPath())), "application/vnd.android.package-archive");
                if (downloadInfo != null) {
                    intent.putExtra("DownloadInfo", downloadInfo);
                }
                // The failure notice gets a placeholder broadcast as its content intent, so
                // tapping it does not reach CheckUpdateService.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                        new Intent("ACION_NULL"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notifyMessage(context, RHelper.getString(context, "appstore_notification_title_apk_download_fail"),
                        RHelper.getString(context, "appstore_notification_message_apk_download_fail",
                                downloadInfo == null || TextUtils.isEmpty(downloadInfo.title) ? "" : downloadInfo.title), pendingIntent);
            }
        } catch (Throwable e) {
            if (UpdateManager.isDebug()) {
                Log.e(TAG, "notifyDownloadProgress", e);
            }
        }
    }
    
    /**
     * progress and max are byte counts; they are scaled to a 0..100 value, so
     * notifyProgressMessage is always called with max 100.
     */
    static void notifyDownloadProgress(Context context, String title, long progress, long max) {
        try {
            String contentTitle = RHelper.getString(context, "appstore_notification_title_apk_downloading");
            String contentText = RHelper.getString(context, "appstore_notification_message_apk_downloading",
                            TextUtils.isEmpty(title) ? "" : title);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                            new Intent(ACTION_NULL), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // An unknown size or no bytes yet shows an indeterminate bar, which also avoids
            // dividing by a zero max.
            if (max <= 0 || progress <= 0) {
                notifyProgressMessage(context, contentTitle, contentText, pendingIntent, 0, 100, true);
            } else {
                // Float arithmetic avoids overflow of 100*progress as a long and then truncates:
                // 5,000 of 12,000 bytes gives 41.66, shown as 41.
                int percent = (int) (100.0F * progress / max);
                notifyProgressMessage(context, contentTitle, contentText, pendingIntent, percent, 100, false);
            }
        } catch (Throwable e) {
            if (UpdateManager.isDebug()) {
                Log.e(TAG, "notifyDownloadProgress", e);
            }
        }
    }

    /**
     * Posts a one-off notice that the user can dismiss (auto-cancel), with the host app's icon
     * from ApplicationInfo.icon; an empty title or content is left unset rather than shown blank.
     */
    static void notifyMessage(Context context, String title, String content, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setSmallIcon(context.getApplicationInfo().icon);
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content);
        }
        builder.setContentIntent(pendingIntent);
        // Cancelling the shared id first removes any ongoing progress notification before the
        // final notice is posted under the same id.
        notificationManager.cancel(NOTIFY_ID);
        Notification notifi = getNotification(builder);
        if (notifi != null) {
            notificationManager.notify(NOTIFY_ID, notifi);
        } else {
            if (UpdateManager.isDebug()) {
                Log.e(TAG, "Can not get Notification");
            }
        }
    }

    /**
     * 发现新版本的提醒
     * 
     * @param appInfo 升级信息
     */
    public static void notifyNewUpdate(Context context, AppInfo appInfo) {
        // Returns without any notice unless appInfo reports a newer version.
        if (appInfo.isNewVersion == false) return;
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the on-device label of appInfo.packageName; if the package is not installed,
            // NameNotFoundException goes to the catch below and nothing is posted.
            ApplicationInfo info = pm.getApplicationInfo(appInfo.packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);

            String title = RHelper.getString(context, "appstore_notification_title_found_new_version",
                    TextUtils.isEmpty(label) ? "" : label);
            String text;
            // A patch update shows the bytes saved, size minus patchUpdateSize: a 20 MB full
            // package with a 3 MB patch shows about 17 MB.
            if (appInfo.isPatchUpdate) {
                text = RHelper.getString(context, "appstore_notification_message_found_new_version_patch",
                                appInfo.versioName,
                                Formatter.formatFileSize(context, appInfo.size - appInfo.patchUpdateSize));
            } else {
                text = RHelper.getString(context, "appstore_notification_message_found_new_version_speed",
                        appInfo.versioName, Formatter.formatFileSize(context, appInfo.size));
            }
            // Tapping opens CheckUpdateAcitivty with the AppInfo under the key UpdateInfo;
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
            // PendingIntent outside any task.
            Intent intent = new Intent(context, CheckUpdateAcitivty.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("UpdateInfo", appInfo);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notifyMessage(context, title, text, pendingIntent);
        } catch (Throwable e) {
            if (UpdateManager.isDebug()) {
                Log.e(TAG, "notifyDownloadProgress", e);
            }
        }
    }

    /**
     * Posts an ongoing notice with auto-cancel off that alerts only once, so the repeated calls
     * made while downloading silently update the same entry under NOTIFY_ID.
     */
    static void notifyProgressMessage(Context context, String title, String content, PendingIntent pendingIntent,
            int progress, int max, boolean indeterminate) {
        // Below API 16 the Api16 variant is used, which writes the percentage into the content
        // text instead of showing a bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notifyProgressMessageApi16(context, title, content, pendingIntent, progress, max, indeterminate);
        } else {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setWhen(System.currentTimeMillis()).setAutoCancel(false)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setOngoing(true)//setOngoing(true) - 用户不能移除Notification除非程序主动调用取消(一般用于进度条式样的Notification)
                    .setOnlyAlertOnce(true);//只会有一次提醒
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(content)) {
                builder.setContentText(content);
            }
            // Content info shows the rounded percent: progress 41 of max 100 formats as 41%.
            if (!indeterminate && max > 0) {// 精确显示
                float percent = progress / (float) max;
                builder.setContentInfo(String.format("%.0f%%", percent * 100));
            }
            // When indeterminate is true the bar animates and the progress values are ignored.
            builder.setProgress(max, progress, indeterminate);
            builder.setContentIntent(pendingIntent);
            Notification notifi = getNotification(builder);
            if (notifi != null) {
                notificationManager.notify(NOTIFY_ID, notifi);
            } else {
                if (UpdateManager.isDebug()) {
                    Log.e(TAG, "Can not get Notification");
                }
            }
        }
    }

    /**
     * Same output as notifyProgressMessage without setWhen or setProgress; the percentage is
     * appended to the content text, so "downloading X" at 41 of 100 becomes "downloading X 41%".
     */
    @SuppressWarnings("deprecation")
    static void notifyProgressMessageApi16(Context context, String title, String content,  
            PendingIntent pendingIntent, int progress, int max, boolean indeterminate) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(false)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setOngoing(true)//setOngoing(true) - 用户不能移除Notification除非程序主动调用取消(一般用于进度条式样的Notification)
                .setOnlyAlertOnce(true);//只会有一次提醒
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        // With empty content neither text nor percentage is shown, because the percentage only
        // rides along with the content.
        if (!TextUtils.isEmpty(content)) {
            if (!indeterminate && max > 0) {// 精确显示
                float percent = progress / (float) max;
                String notifyText = content + " " + String.format("%.0f%%", percent * 100);
                builder.setContentText(notifyText);
            } else {//不精确显示
                builder.setContentText(content);
            }
        }
        builder.setContentIntent(pendingIntent);
        Notification notifi = getNotification(builder);
        if (notifi != null) {
            notificationManager.notify(NOTIFY_ID, notifi);
        } else {
            if (UpdateManager.isDebug()) {
                Log.e(TAG, "Can not get Notification");
            }
        }
    }
}
