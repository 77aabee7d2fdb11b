/*
 * Receives Getui SDK callbacks and forwards two of them to PushClient under the provider name
 * "getui": the client id counts as a successful registration, and each transparent message payload
 * counts as a message. The remaining callbacks only log or do nothing. GetuiPush.start registers
 * this class as the SDK's intent service.
 */
package com.zhihu.android.push.getui;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zhihu.android.push.PushClient;

public class GetuiIntentService extends GTIntentService {
    private static final String TAG = "GetuiIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // Getui's client id is the value PushClient stores as this provider's token.
        PushClient.getInstance().onRegisterSuccess("getui",context,clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        // The payload bytes are decoded with the platform default charset. Any exception from
        // decoding or from PushClient is printed and dropped, so the service keeps running.
        try {
            PushClient.getInstance().onMessage("getui",context,new String(message.getPayload()));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
