// Stand-in for com.igexin.sdk.GTServiceManager of the Getui push SDK (not served): the push
// connection that runs inside the app's Getui push service (which hands it its lifecycle). Each
// start of that service connects; a start intent carrying EXTRA_PAYLOAD is a transmission that
// came in over the connection and goes on to the app's GTIntentService.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;

public class GTServiceManager {

    /**
     * Extra (byte[]) of a start intent of the push service: a transmission for this app.
     */
    public static final String EXTRA_PAYLOAD = GTIntentService.EXTRA_PAYLOAD;

    private static final GTServiceManager INSTANCE = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        byte[] payload = intent == null ? null : intent.getByteArrayExtra(EXTRA_PAYLOAD);
        if (payload != null) {
            PushManager.getInstance().transmit(service, payload);
        } else {
            PushManager.getInstance().connected(service);
        }
        return Service.START_STICKY;
    }

    public void onDestroy() {
        PushManager.getInstance().disconnected();
    }
}
