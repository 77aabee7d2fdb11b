// Stand-in for com.xiaomi.mipush.sdk.PushMessageReceiver of the Xiaomi push SDK (not served): the
// app's receiver (declared in the manifest for ACTION_RECEIVE_MESSAGE) of what Xiaomi push hands to
// the app. A broadcast carries either EXTRA_COMMAND (a MiPushCommandMessage, e.g. the result of
// registerPush) or EXTRA_MESSAGE (a MiPushMessage) with EXTRA_MESSAGE_TYPE, one of the TYPE_ values.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_COMMAND = "mipush_command";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String EXTRA_MESSAGE_TYPE = "mipush_message_type";
    /** a message for the app itself, shown by nobody */
    public static final String TYPE_PASS_THROUGH = "pass_through";
    /** a notification that the system showed */
    public static final String TYPE_ARRIVED = "arrived";
    /** a tap on a notification that the system showed */
    public static final String TYPE_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
        if (command != null) {
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message != null) {
            String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
            if (TYPE_ARRIVED.equals(type)) {
                onNotificationMessageArrived(context, message);
            } else if (TYPE_CLICKED.equals(type)) {
                onNotificationMessageClicked(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
