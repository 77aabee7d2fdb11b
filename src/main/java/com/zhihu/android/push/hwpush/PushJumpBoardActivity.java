/*
 * A trampoline activity for Huawei notifications: it reads the "com.parse.Data" string extra,
 * hands it to PushClient as an "hwpush" notification, and closes at once.
 */
package com.zhihu.android.push.hwpush;

import android.app.Activity;
import android.os.Bundle;

import com.zhihu.android.push.PushClient;

public class PushJumpBoardActivity extends Activity {
    protected static final String KEY_DATA = "com.parse.Data";
    private static final String TAG = "PushJumpBoardActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When the intent has no extras, getExtras returns null and the resulting exception is
            // printed instead of crashing the activity.
            String parseData = getIntent().getExtras().getString(KEY_DATA);
            PushClient.getInstance().onNotification("hwpush",this,parseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish sits outside the try block, so the activity closes even when forwarding fails.
        finish();
    }
}
