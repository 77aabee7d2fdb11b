// Stand-in for com.igexin.sdk.GTIntentService of the Getui push SDK (not served): the app's service
// that Getui hands its events to (registered with PushManager.registerPushIntentService and
// declared in the manifest). Each event comes as a start intent from the stand-in's PushManager and
// is handed to the matching callback on the service's worker thread.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    static final String EXTRA_CLIENT_ID = "com.igexin.sdk.client_id";
    static final String EXTRA_PAYLOAD = "com.igexin.sdk.payload";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
        if (clientId != null) {
            onReceiveServicePid(this, Process.myPid());
            onReceiveClientId(this, clientId);
            onReceiveOnlineState(this, true);
        }
        byte[] payload = intent.getByteArrayExtra(EXTRA_PAYLOAD);
        if (payload != null) {
            onReceiveMessageData(this, new GTTransmitMessage(payload));
        }
    }

    /**
     * The pid of the process that runs Getui's push service.
     */
    public abstract void onReceiveServicePid(Context context, int pid);

    /**
     * The client id Getui knows this install by; the app's server pushes to it.
     */
    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
