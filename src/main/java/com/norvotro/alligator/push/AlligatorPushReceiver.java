/*
 * Handles push callbacks by parsing each payload from JSON into a PushMessage and silently
 * dropping any that fail to parse. onMessage lets the message prepare itself and then posts a
 * system notification through NotificationManager.notifyMsg. onNotification opens the app
 * directly: message and default types go to HomeActivity with the URL as the "URI" extra, while
 * follow, stat and new-snap types get a VIEW intent on the URL.
 */
package com.norvotro.alligator.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.model.PushMessage;
import com.norvotro.alligator.utils.JsonUtil;
import com.zhihu.android.push.PushReceiver;

public class AlligatorPushReceiver implements PushReceiver {
    /**
     * Registration results are ignored.
     */
    @Override
    public void onRegisterSuccess(String from) {

    }

    @Override
    public void onRegisterFail(String from, String description) {

    }

    @Override
    public void onMessage(String platform, Context context, String message) {
        PushMessage pushMessage = JsonUtil.getInstance().fromJsonSafe(message, PushMessage.class);
        if (pushMessage == null) return;
        // The notification is posted only when prepare invokes the callback.
        pushMessage.prepare(pushMessage1 -> NotificationManager.notifyMsg(context, pushMessage), context);
    }

    @Override
    public void onNotification(String platform, Context context, String message) {
        PushMessage pushMessage = JsonUtil.getInstance().fromJsonSafe(message, PushMessage.class);
        if (pushMessage == null) return;
        Intent intent = null;
        if (pushMessage.isMessage() || pushMessage.isDefault()) {
            intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("URI", pushMessage.url);
        }
        // This is checked after the first branch, so a message that matches both groups ends up
        // with the VIEW intent.
        if (pushMessage.isFollow() || pushMessage.isStat() || pushMessage.isNewSnap()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushMessage.url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent != null) {
            // The start comes from the application context rather than an activity, which is why
            // both intents carry FLAG_ACTIVITY_NEW_TASK.
            AlligatorApplication.getApplication().startActivity(intent);
        }
    }
}
