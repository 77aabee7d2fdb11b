/*
 * Turns a prepared PushMessage into a system notification. notifyMsg picks a builder by message
 * type, with later type checks overriding earlier ones. It then adds the shared small icon and
 * color and hands the builder to NotificationHelper.notify. Each builder wraps a PendingIntent
 * whose request code is the message's hash code: default and message types open HomeActivity with
 * the URL as the "URI" extra, and follow and stat types fire a VIEW intent on the URL. All
 * builders use channel "alligator", sound and vibration defaults, high priority and auto-cancel.
 */
package com.norvotro.alligator.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.model.PushMessage;
import com.norvotro.core.utils.ResUtils;

public class NotificationManager {

    /**
     * 发送通知栏推送消息
     */
    public static void notifyMsg(Context context, PushMessage pushMessage) {
        NotificationCompat.Builder builder = null;
        if (pushMessage.isDefault()) {
            builder = buildDefault(context, pushMessage);
        }
        if (pushMessage.isFollow()) {
            builder = buildFollow(context, pushMessage);
        }
        if (pushMessage.isMessage()) {
            builder = buildMessage(context, pushMessage);
        }
        // Checked last, so a stat or new-snap message uses buildStat even if it also matched an
        // earlier type.
        if (pushMessage.isStat() || pushMessage.isNewSnap()) {
            builder = buildStat(context, pushMessage);
        }
        // A message of no known type posts nothing.
        if (builder == null) {
            return;
        }

        builder.setSmallIcon(R.drawable.ic_notification_center)
                .setColor(ResUtils.getColor(R.color.color_blue_primary));
        // The builder's hash code is the notification id, so a later cancel needs that same value.
        NotificationHelper.notify(context, builder.hashCode(), builder);
    }


    /**
     * 构建推送通知
     */
    private static NotificationCompat.Builder buildStat(Context context, PushMessage pushMessage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushMessage.url));
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // With FLAG_UPDATE_CURRENT, a PendingIntent that has the same request code and an equal
        // intent is reused with its extras replaced rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pushMessage.hashCode(), intent,
                pendingIntentFlags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alligator");
        int defaultFlag = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        builder.setDefaults(defaultFlag);
        // 推送通知
        builder.setContentTitle(pushMessage.title)
                .setContentText(pushMessage.message)
                .setPriority(Notification.PRIORITY_HIGH).setNumber(10)
                .setAutoCancel(true).setContentIntent(pendingIntent);

        // A large icon is added only when the message carries a thumbnail bitmap.
        if (pushMessage.thumbnailBitmap != null) {
            builder.setLargeIcon(pushMessage.thumbnailBitmap);
        }

        return builder;
    }


    private static NotificationCompat.Builder buildFollow(Context context, PushMessage pushMessage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushMessage.url));
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                pushMessage.hashCode(), intent, pendingIntentFlags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alligator");
        int defaultFlag = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        builder.setDefaults(defaultFlag);
        // 推送通知
        builder.setContentText(pushMessage.title)
                .setPriority(Notification.PRIORITY_HIGH).setNumber(10)
                .setAutoCancel(true).setContentIntent(pendingIntent);
        return builder;
    }

    public static NotificationCompat.Builder buildDefault(Context context, PushMessage pushMessage) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity to the front and closes any activities above
        // it, and the "URI" extra carries the target URL.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("URI", pushMessage.url);
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                pushMessage.hashCode(), intent, pendingIntentFlags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alligator");
        int defaultFlag = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        builder.setDefaults(defaultFlag);
        // 推送通知
        builder.setContentText(pushMessage.message)
                .setPriority(Notification.PRIORITY_HIGH).setNumber(10)
                .setAutoCancel(true).setContentIntent(pendingIntent);
        return builder;
    }

    public static NotificationCompat.Builder buildMessage(Context context, PushMessage pushMessage) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("URI", pushMessage.url);
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                pushMessage.hashCode(), intent, pendingIntentFlags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alligator");
        int defaultFlag = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        builder.setDefaults(defaultFlag);
        // 推送通知
        builder.setContentTitle(pushMessage.title)
                .setContentText(pushMessage.alert)
                .setPriority(Notification.PRIORITY_HIGH).setNumber(10)
                .setAutoCancel(true).setContentIntent(pendingIntent);

        if (pushMessage.thumbnailBitmap != null) {
            builder.setLargeIcon(pushMessage.thumbnailBitmap);
        }

        return builder;
    }
}
