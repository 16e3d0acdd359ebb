/*
 * Registers four notification channels with the system NotificationManager: updates running,
 * update progress, updates complete and dataset downloads. init fetches the manager once and
 * passes it, with the context, to one private method per channel. Each method builds a channel
 * under its public id constant with a localized name, default importance, no badge, no sound, no
 * group and no description. On Android 8 and up, the system drops notifications posted to an
 * unregistered channel id, so init must run before anything posts to these ids.
 */
package com.torretro.android.core.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.torretro.android.core.R;

/**
 * A helper class for creating notification channels
 */
public class NotificationChannels {

    /**
     * The system stores each channel under its id, so changing one of these strings creates a new
     * channel rather than renaming the existing one.
     */
    public static final String CHANNEL_UPDATES_RUNNING = "updates-running";
    public static final String CHANNEL_UPDATES_PROGRESS = "updates-progress";
    public static final String CHANNEL_UPDATES_COMPLETE = "updates-complete";
    public static final String CHANNEL_DOWNLOADING_DATASETS = "downloading-datasets";

    /**
     * The four calls are independent, and their order only sets the order of registration. Calling
     * init again is allowed, because createNotificationChannel on an existing id does not reset
     * settings the user has changed.
     */
    public static void init(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        createUpdateProgressChannel(notificationManager, context);
        createUpdateCompleteChannel(notificationManager, context);
        createUpdateRunningChannel(notificationManager, context);
        createDatasetsUpdating(notificationManager, context);
    }

    private static void createUpdateProgressChannel(NotificationManager notificationManager, Context context) {
        String name = context.getString(R.string.notificationchannel_updateprogress_name);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_UPDATES_PROGRESS,
                name,
                NotificationManager.IMPORTANCE_DEFAULT);
        // A null sound silences the channel while importance stays at default. A null group and
        // description leave the channel ungrouped and without a description in system settings.
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(null, null);
        notificationChannel.setGroup(null);
        notificationChannel.setDescription(null);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private static void createUpdateRunningChannel(NotificationManager notificationManager, Context context) {
        String name = context.getString(R.string.notificationchannel_updaterunning_name);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_UPDATES_RUNNING,
                name,
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(null, null);
        notificationChannel.setGroup(null);
        notificationChannel.setDescription(null);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private static void createUpdateCompleteChannel(NotificationManager notificationManager, Context context) {
        String name = context.getString(R.string.notificationchannel_updatecomplete_name);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_UPDATES_COMPLETE,
                name,
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(null, null);
        notificationChannel.setGroup(null);
        notificationChannel.setDescription(null);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private static void createDatasetsUpdating(NotificationManager notificationManager, Context context) {
        String name = context.getString(R.string.notificationchannel_downloading_datasets_name);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_DOWNLOADING_DATASETS,
                name,
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(null, null);
        notificationChannel.setGroup(null);
        notificationChannel.setDescription(null);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
