// Stand-in for com.huawei.hms.support.api.push.HuaweiPush of the Huawei Mobile Services SDK (not
// served): HMS push. getToken hands this install's push token to the app's PushReceiver as a
// broadcast (action PushReceiver.ACTION_TOKEN, to the app's own package). The real token comes from
// Huawei's servers; there are none here, so the first request makes a random one and keeps it
// (SharedPreferences "hmspush_standin").
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {

    public static final Api PUSH_API = new Api("HuaweiPush.API");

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
            synchronized (HuaweiPushApi.class) {
                SharedPreferences prefs = context.getSharedPreferences("hmspush_standin", Context.MODE_PRIVATE);
                token = prefs.getString("token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("token", token).apply();
                }
            }
            pending.setResult(new TokenResult());
            context.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN)
                    .setPackage(context.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token));
            return pending;
        }
    }
}
