// Stand-in for com.huawei.hms.support.api.push.HuaweiPush of the Huawei Mobile Services SDK (not
// served): HMS push. getToken hands this install's push token to the app's PushReceiver as a
// broadcast (action PushReceiver.ACTION_TOKEN, to the app's own package). The real token comes from
// Huawei's servers; there are none here, so the first request makes a random one and keeps it
// (SharedPreferences "hmspush_standin"). sendNotification is Huawei's servers' side: a notification
// message that the app's server sends to a token, which HMS shows.
package com.huawei.hms.support.api.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {

    public static final Api PUSH_API = new Api("HuaweiPush.API");

    /** The app that asked for a token last, and its token */
    private static Context tokenHolder;
    private static String token;

    /**
     * HMS shows a notification to the app with this token; a tap on it starts the app's activity
     * with these extras. False when no app has the token.
     */
    public static synchronized boolean sendNotification(String token, String title, String text,
                                                        String activity, Bundle extras) {
        if (HuaweiPush.token == null || !HuaweiPush.token.equals(token)) {
            return false;
        }
        Context context = tokenHolder;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("hms_push", "HMS",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "hms_push");
        }
        Intent tap = new Intent().setClassName(context, activity).putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify("hms_push", 0, builder.build());
        return true;
    }

    public static class HuaweiPushApi {

        /**
         * Asks for the push token over client, which must be connected and built for PUSH_API.
         */
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            PendingResult<TokenResult> pending = new PendingResult<>();
            if (!client.isConnected() || !client.hasApi(PUSH_API)) {
                pending.setResult(new TokenResult());
                return pending;
            }
            Context context = client.getContext();
            String token;
            synchronized (HuaweiPush.class) {
                SharedPreferences prefs = context.getSharedPreferences("hmspush_standin", Context.MODE_PRIVATE);
                token = prefs.getString("token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("token", token).apply();
                }
                tokenHolder = context;
                HuaweiPush.token = token;
            }
            pending.setResult(new TokenResult());
            context.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN)
                    .setPackage(context.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token));
            return pending;
        }
    }
}
