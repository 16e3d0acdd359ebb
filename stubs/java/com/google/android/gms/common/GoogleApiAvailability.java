// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: tells the
// user that Play services need attention. showErrorNotification posts a plain notification
// naming the status code (the real one links to the Play Store, absent here).
package com.google.android.gms.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class GoogleApiAvailability {

    static final String CHANNEL_ID = "com.google.android.gms.availability";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public void showErrorNotification(Context context, int errorCode) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Google Play services",
                NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Google Play services")
                .setContentText("Google Play services need attention (status " + errorCode + ").")
                .setAutoCancel(true)
                .build();
        manager.notify(CHANNEL_ID, errorCode, notification);
    }
}
