package com.elrivo.adwoad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that posts a notification when it receives a broadcast.
 */
final class DownloadNotificationReceiver extends BroadcastReceiver {
    private final String title;
    private final String appName;
    private final String note;

    DownloadNotificationReceiver(String title, String appName, String note) {
        this.title = title;
        this.appName = appName;
        this.note = note;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = new Notification(
                17301598, title, System
                        .currentTimeMillis());

        // DEFAULT_ALL applies the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;

        // Construct a blank intent for the notification
        Intent notificationIntent = new Intent();
        // The intent names no target component. Request code 0 and flags 0 are used.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(context, title, appName + ".Note:" + note,
                pendingIntent);

        // Send the notification
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id, so each broadcast replaces the previous notification rather than adding
        // another.
        notificationManager.notify(6, notification);
        // Each download registers its own receiver, which serves once.
        context.unregisterReceiver(this);
    }
}
