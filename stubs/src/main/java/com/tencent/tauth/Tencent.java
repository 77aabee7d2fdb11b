// Stand-in for com.tencent.tauth.Tencent, the entry point of the QQ open SDK (not served): only
// what the app calls. As with the SDK, the sign-in and the shares happen in the QQ app: each call
// starts the QQ app's agent activity for a result, and the app that called hands that result back
// through onActivityResultData (sign-in) or handleResultData (shares), which tell the listener.
//
// The exchange with the QQ app (com.tencent.mobileqq/com.tencent.open.agent.AgentActivity):
//   request extras: "app_id", "action" ("login", "share_qq" or "share_qzone"), "scope" (login),
//     "params" (the share's Bundle); request code 11101 for the sign-in, 10100 for shares;
//   answer: RESULT_OK (the sign-in) or 10103 / 10104 (a share to QQ / Qzone) with the extra
//     "key_response" (a JSON object) on success, or "key_error_code", "key_error_msg" and
//     "key_error_detail" on failure; RESULT_CANCELED when the user backs out.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";
    static final int REQUEST_LOGIN = 11101;
    static final int REQUEST_API = 10100;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Asks the QQ app to sign the user in; the answer comes back to activity's onActivityResult. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = agentIntent("login");
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "share_qq", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "share_qzone", params);
    }

    private void share(Activity activity, String action, Bundle params) {
        Intent intent = agentIntent(action);
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, REQUEST_API);
    }

    private Intent agentIntent(String action) {
        Intent intent = new Intent();
        intent.setClassName(QQ_PACKAGE, AGENT_ACTIVITY);
        intent.putExtra("app_id", appId);
        intent.putExtra("action", action);
        return intent;
    }

    /** Tells the listener the QQ app's answer to a sign-in; false for any other request. */
    public boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        return handleResultData(data, listener);
    }

    /** Tells the listener what the QQ app answered in data. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
            return true;
        }
        String response = data.getStringExtra("key_response");
        if (response == null) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "QQ 的回答不是 JSON", response));
        }
        return true;
    }
}
