/*
 * Handles HMS push broadcasts. A token is forwarded to PushClient as a registration success under
 * "hwpush". An opened notification is forwarded with its "extra_push" extra string. Button clicks
 * are ignored and other events are only logged, and every event is still passed to the superclass.
 */
package com.zhihu.android.push.hwpush;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zhihu.android.push.PushClient;

public class HuaweiMessageReceiver extends PushReceiver {
    private static final String TAG = "HuaweiMessageReceiver";

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        switch (event) {
            case NOTIFICATION_OPENED:
                // The "extra_push" string is the payload PushClient gets, and it is null when the
                // extra is missing.
                PushClient.getInstance().onNotification("hwpush",context,extras.getString("extra_push"));
                break;
            case NOTIFICATION_CLICK_BTN:
                break;
            default:
                Log.d(TAG, "onEvent this is default message");
                break;
        }
        super.onEvent(context, event, extras);
    }

    @Override
    public void onToken(Context context, String token) {
        // This is where HuaweiPush.getToken's request actually delivers the token.
        super.onToken(context, token);
        PushClient.getInstance().onRegisterSuccess("hwpush",context,token);
    }
}
