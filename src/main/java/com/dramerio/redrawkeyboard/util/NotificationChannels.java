package com.dramerio.redrawkeyboard.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation only affects lint; the runtime version check below keeps older devices away from
 * NotificationChannel.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannels {

    /**
     * Registers the general, reward and achievement channels, skipping any id already present.
     * Repeated calls therefore leave existing channels unchanged, even if their names or
     * descriptions changed in resources.
     */
    public static void createNotificationChannels(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // When the notification service is unavailable, nothing is created.
            if (notificationManager != null) {

                List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();

                List<NotificationChannel> channelsToAdd = new ArrayList<>();

                channelsToAdd.add(createGeneralChannel(context));
                channelsToAdd.add(createRewardChannel(context));
                channelsToAdd.add(createAchievementChannel(context));

                for (NotificationChannel notificationChannel : channelsToAdd) {
                    boolean found = false;

                    for (NotificationChannel systemNotificationChannel : notificationChannels) {
                        // Channels are matched by id only.
                        if (notificationChannel.getId().equals(systemNotificationChannel.getId())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                }
            }
        }

    }

    /**
     * Notifications must be posted with these exact ids. Renaming an id creates a new channel, and
     * the old one stays registered because nothing here deletes channels.
     */
    private static NotificationChannel createGeneralChannel(Context context) {
        // The channel ID of the notification.
        String id = "general_channel_id";
        // The user visible name of the channel.
        String name = context.getString(R.string.notification_channel_general_name);
        // The user visible description of the channel.
        String description = context.getString(R.string.notification_channel_general_description);
        // Importance takes effect only when a channel is first created; since existing ids are
        // skipped, changing it here doesn't reach channels that already exist.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        // Configure the notification channel.
        mChannel.setDescription(description);
        return mChannel;
    }

    private static NotificationChannel createRewardChannel(Context context) {
        // The channel ID of the notification.
        String id = "reward_channel_id";
        // The user visible name of the channel.
        String name = context.getString(R.string.notification_channel_reward_name);
        // The user visible description of the channel.
        String description = context.getString(R.string.notification_channel_reward_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        // Configure the notification channel.
        mChannel.setDescription(description);
        return mChannel;
    }

    private static NotificationChannel createAchievementChannel(Context context) {
        // The channel ID of the notification.
        String id = "achievements_channel_id";
        // The user visible name of the channel.
        String name = context.getString(R.string.notification_channel_achievement_name);
        // The user visible description of the channel.
        String description = context.getString(R.string.notification_channel_achievement_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        // Configure the notification channel.
        mChannel.setDescription(description);
        return mChannel;
    }

}
