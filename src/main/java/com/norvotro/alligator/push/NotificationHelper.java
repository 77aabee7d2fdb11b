/*
 * Posts and cancels the app's notifications under one shared tag and group, and keeps a group
 * summary in step with them. notify builds the notification, ORs in any extra flags and posts it.
 * On API above M it then counts active notifications: with more than one it reposts a summary
 * under a fixed id, otherwise it cancels that summary. On Android O and later, each post first
 * registers the "alligator" channel. cancel removes one notification, or clears all of them when
 * the count shows a single one is left.
 */
package com.norvotro.alligator.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.norvotro.alligator.R;
import com.norvotro.core.utils.ResUtils;

public class NotificationHelper {
    public static final String NOTIFICATION_GROUP = "com.norvotro.alligator.activenotifications.notification_type";
    private static final String NOTIFICATION_TAG = "NewMessage";
    /**
     * Reserved id for the group summary; getNumberOfNotifications leaves it out of the count.
     */
    private static final int NOTIFICATION_GROUP_SUMMARY_ID = 1997;

    public static void notify(Context context, int id, NotificationCompat.Builder builder, int extraFlags) {
        builder.setGroup(NOTIFICATION_GROUP);

        Resources res = context.getResources();
        Notification note = builder.build();

        // A value of 0 means no extra flags. Otherwise the extra flags are ORed with those the
        // builder set, so both sets stay on the notification.
        if (extraFlags != 0) {
            int currentFlags = note.flags;
            int flags = extraFlags | currentFlags;
            note.flags = flags;
        }

        notify(context, id, note);
        //Just for Android Version > 6.0
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // The count already includes the notification just posted.
            int numNotifications = getNumberOfNotifications(context);

            // After a second notification is posted the count is 2, and the summary text is built
            // with 2. With one left, any old summary is cancelled instead.
            if (numNotifications > 1) {
                String summaryText = res.getString(R.string.notification_summary_content, numNotifications);
                NotificationCompat.Builder summaryNoteBuilder = new NotificationCompat.Builder(context, "alligator")
                        .setSmallIcon(R.drawable.ic_notification_center)
                        .setColor(ResUtils.getColor(R.color.color_blue_primary))
                        .setStyle(new NotificationCompat.BigTextStyle().setSummaryText(summaryText))
                        .setGroup(NOTIFICATION_GROUP).setGroupSummary(true);
                // Reposting the summary on every new notification therefore does not alert again
                // while it is already showing.
                summaryNoteBuilder.setOnlyAlertOnce(true);
                Notification summaryNote = summaryNoteBuilder.build();
                notify(context, NOTIFICATION_GROUP_SUMMARY_ID, summaryNote);
            } else {
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Uses the same tag that the private notify posts under, so it matches the
                    // summary that was posted earlier.
                    notificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_GROUP_SUMMARY_ID);
                }
            }
        }

    }

    public static void notify(Context context, int id, NotificationCompat.Builder builder) {
        notify(context, id, builder, 0);
    }

    /**
     * All posts share NOTIFICATION_TAG. The id argument is the notification id.
     */
    private static void notify(Context context, int id, Notification note) {
        final android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id matches the id every builder here passes. Creating it on each post keeps
        // an existing channel with that id and at most updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "alligator";
            NotificationChannel channel = new NotificationChannel(channelId, channelId, android.app.NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(true);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
        if (nm != null) {
            nm.notify(NOTIFICATION_TAG, id, note);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static int getNumberOfNotifications(Context context) {
        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return 0;
        }

        // Lists only this app's active notifications, including the summary if it is showing.
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification statusBarNotification : activeNotifications) {
            if (statusBarNotification.getId() == NOTIFICATION_GROUP_SUMMARY_ID) {
                // if group summary is active then we should not count it
                return activeNotifications.length - 1;
            }
        }
        return activeNotifications.length;
    }

    public static void cancel(Context context, int id) {
        // A null context is ignored silently.
        if (context == null) {
            return;
        }

        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A count of 1 means one notification is left besides any summary, so cancelAll also
        // clears the summary. Otherwise only the tagged id is removed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && getNumberOfNotifications(context) == 1) {
            // if only one notification besides the group summary is left we can cancel all
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } else {
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_TAG, id);
            }
        }
    }

    public static void cancelAll(Context context) {
        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
