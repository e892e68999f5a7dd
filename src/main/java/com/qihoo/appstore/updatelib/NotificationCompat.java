/*
 * Wraps Notification.Builder so callers set the same fields on every API level; each setter
 * forwards to the platform builder and returns this for chaining. On API 26 and later the
 * constructor first registers the library's channel and binds the builder to it, because a
 * notification without a channel is not shown there.
 */
package com.qihoo.appstore.updatelib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/** android.app.Notification.Builder 的简单包装，API 26 以上发在本库的通知渠道里 */
class NotificationCompat {
    private static final String CHANNEL_ID = "appstore_update";

    static class Builder {
        private final Notification.Builder mBuilder;

        Builder(Context context) {
            // The channel is created on each Builder construction; creating a channel whose id
            // already exists does not make a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        RHelper.getString(context, "appstore_notification_channel"), NotificationManager.IMPORTANCE_DEFAULT));
                mBuilder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                // Below API 26 there are no channels, so the one-argument constructor is used.
                mBuilder = new Notification.Builder(context);
            }
        }

        Builder setWhen(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        Builder setOngoing(boolean ongoing) {
            mBuilder.setOngoing(ongoing);
            return this;
        }

        Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            mBuilder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        Builder setContentInfo(CharSequence info) {
            mBuilder.setContentInfo(info);
            return this;
        }

        /**
         * With indeterminate true the bar keeps moving, and max and progress are ignored.
         */
        Builder setProgress(int max, int progress, boolean indeterminate) {
            mBuilder.setProgress(max, progress, indeterminate);
            return this;
        }

        /**
         * Each call builds a Notification from the values set so far.
         */
        Notification build() {
            return mBuilder.build();
        }
    }
}
