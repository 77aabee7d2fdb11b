/*
 * Invisible hop for opened notifications: reads the provider name and payload from the launching
 * intent, passes them to PushClient.onNotification, and finishes at once.
 */
package com.zhihu.android.push;

import android.app.Activity;
import android.os.Bundle;

/**
 * interceptor of notification execution open
 *
 */
public class PushJumpBoardActivity extends Activity {

    private static final String TAG = "PushJumpBoardActivity";
    private static final String KEY_PROVIDER = "provider";
    protected static final String KEY_DATA = "com.parse.Data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure, such as an intent with no extras, is only printed, and finish still runs
        // afterwards.
        try {
            String provider = getIntent().getStringExtra(KEY_PROVIDER);
            PushClient.getInstance().onNotification(provider, this,
                    getIntent().getExtras().getString(KEY_DATA));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

}
