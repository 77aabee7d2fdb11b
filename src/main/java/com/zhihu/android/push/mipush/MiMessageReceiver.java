/*
 * Receives Xiaomi push SDK callbacks and forwards them to the shared PushClient under the name
 * "mipush". Pass-through message content goes to onMessage and clicked-notification content to
 * onNotification. A "register" command result goes to onRegisterSuccess or onRegisterFail. Each
 * callback first calls the superclass; registration-result and notification-arrival callbacks do
 * nothing more.
 */
package com.zhihu.android.push.mipush;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zhihu.android.push.PushClient;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiMessageReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        // Exceptions from PushClient are caught and printed, so a failing handler never propagates
        // back into the SDK callback.
        try {
            PushClient.getInstance().onMessage("mipush", context, message.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);

        // Only the first command argument is kept, or null when the list is missing or empty. For
        // a successful register command it is what onRegisterSuccess receives.
        List<String> arguments = message.getCommandArguments();
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        // Commands other than "register" are ignored here.
        if ("register".equals(message.getCommand())) {
            // Only result code 0 counts as success. Any other code is reported as its decimal
            // string, so 5 becomes "5".
            if (message.getResultCode() == 0L) {
                PushClient.getInstance().onRegisterSuccess("mipush", context, cmdArg);
            } else {
                PushClient.getInstance().onRegisterFail("mipush",String.valueOf(message.getResultCode()));
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        try {
            PushClient.getInstance().onNotification("mipush",context,message.getContent());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }
}
