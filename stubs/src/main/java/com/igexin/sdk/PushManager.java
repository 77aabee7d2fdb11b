// Stand-in for com.igexin.sdk.PushManager of the Getui push SDK (not served). initialize starts the
// app's push service, whose connection (GTServiceManager) gets this install's client id and hands
// it, like every transmission, to the GTIntentService the app registered. The real client id comes
// from Getui's servers; there are none here, so the first connection makes a random one and keeps
// it (SharedPreferences "getui_standin"). pushToClient is Getui's servers' side: a transmission that
// the app's server sends to a client id.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> intentService;
    private String clientId;
    private Context context;
    private Class<? extends Service> pushService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts pushService, the app's service that runs the Getui connection.
     */
    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
        this.context = context.getApplicationContext();
        this.pushService = pushService;
        clientId = null;
        context.startService(new Intent(context, pushService));
    }

    /**
     * A transmission for the install with this client id, which its push service receives; false
     * when no connected install has the id.
     */
    public static boolean pushToClient(String clientId, byte[] payload) {
        synchronized (INSTANCE) {
            if (INSTANCE.clientId == null || !INSTANCE.clientId.equals(clientId)) {
                return false;
            }
            INSTANCE.context.startService(new Intent(INSTANCE.context, INSTANCE.pushService)
                    .putExtra(GTServiceManager.EXTRA_PAYLOAD, payload));
            return true;
        }
    }

    /**
     * Getui's events go to intentService from now on; the client id too, at once when connected.
     */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        this.intentService = intentService;
        if (clientId != null) {
            deliver(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    synchronized void connected(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", clientId).apply();
        }
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    synchronized void disconnected() {
        clientId = null;
    }

    synchronized void transmit(Context context, byte[] payload) {
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }

    private void deliver(Context context, Intent event) {
        if (intentService != null) {
            context.startService(event.setClass(context, intentService));
        }
    }
}
