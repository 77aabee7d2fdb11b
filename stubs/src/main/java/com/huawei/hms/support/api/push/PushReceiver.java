// Stand-in for com.huawei.hms.support.api.push.PushReceiver of the Huawei Mobile Services SDK (not
// served): the app's receiver (declared in the manifest for ACTION_TOKEN and ACTION_EVENT) of what
// HMS push hands to the app: the push token, and events such as a tap on a notification that HMS
// showed (an ACTION_EVENT broadcast with EXTRA_EVENT, the Event's name, and the notification's
// extras).
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH_EVENT";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_EVENT = "event_type";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_EVENT.equals(intent.getAction())) {
            String event = intent.getStringExtra(EXTRA_EVENT);
            Bundle extras = intent.getExtras();
            onEvent(context, Event.valueOf(event), extras == null ? new Bundle() : extras);
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
