/*
 * Callbacks the host app implements; PushClient forwards each provider event here, tagged with the
 * provider name.
 */
package com.zhihu.android.push;

import android.content.Context;

public interface PushReceiver {
    void onMessage(String from, Context context, String data);

    void onNotification(String from, Context context, String data);

    void onRegisterSuccess(String from);

    void onRegisterFail(String from, String errorMessage);
}
