// Stand-in for com.xiaomi.mipush.sdk.MiPushClient of the Xiaomi push SDK (not served). Xiaomi push
// is served by MIUI, the system of Xiaomi's phones. registerPush hands the registration id to the
// app's PushMessageReceiver as a "register" command result. The real id comes from Xiaomi's
// servers; there are none here, so the first registration of an app id makes a random one and
// keeps it (SharedPreferences "mipush_standin"). sendMessage is Xiaomi's servers' side: a message
// that the app's server sends to a registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    /**
     * Result code of a registration without an app id or key.
     */
    static final long ERROR_INVALID_PARAMETERS = 1;

    /** The app registered last, and its registration id */
    private static Context registered;
    private static String registeredId;

    /**
     * Whether the device runs MIUI, whose system push this SDK uses.
     */
    public static boolean shouldUseMIUIPush(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.<String>emptyList(), ERROR_INVALID_PARAMETERS);
        } else {
            String regId;
            synchronized (MiPushClient.class) {
                SharedPreferences prefs = context.getApplicationContext()
                        .getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
                regId = prefs.getString(appId, null);
                if (regId == null) {
                    regId = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(appId, regId).apply();
                }
                registered = context.getApplicationContext();
                registeredId = regId;
            }
            result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0);
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, result));
    }

    /**
     * A pass-through message (shown by nobody) for the app with this registration id; false when
     * no app has it.
     */
    public static synchronized boolean sendMessage(String regId, String content) {
        if (registeredId == null || !registeredId.equals(regId)) {
            return false;
        }
        registered.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(registered.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content))
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH));
        return true;
    }
}
