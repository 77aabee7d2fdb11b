// Stand-in for the QQ app on the device (package com.tencent.mobileqq; not to be had here): its
// answers to what the QQ SDK stand-in (com.tencent.tauth.Tencent) asks of it, for one signed-in QQ
// user: a sign-in, or a share to QQ or Qzone, which it keeps (shared()). An answer is the result
// Intent of the QQ app's agent activity, which the app that asked receives in onActivityResult.
package com.tencent.mobileqq;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class QQApp {

    public static final String PACKAGE_NAME = "com.tencent.mobileqq";
    /** How long a sign-in holds, in seconds */
    static final long EXPIRES_IN = 90L * 24 * 3600;

    private final String user;
    private final List<Bundle> shared = new ArrayList<>();

    /** The QQ app with this QQ user signed in. */
    public QQApp(String user) {
        this.user = user;
    }

    /**
     * The user's consent to a sign-in request: a new access token and the user's openid, which is
     * the same each time for one app and differs between apps.
     */
    public Intent signIn(Intent request) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("msg", "");
            response.put("openid", openId(request.getStringExtra("app_id")));
            response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            response.put("pay_token", UUID.randomUUID().toString().replace("-", ""));
            response.put("expires_in", String.valueOf(EXPIRES_IN));
            response.put("expires_time", System.currentTimeMillis() + EXPIRES_IN * 1000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Intent().putExtra("key_response", response.toString());
    }

    /**
     * The user's sending of a share request (to QQ or Qzone): the share's params (title, summary,
     * targetUrl, imageUrl) are kept in shared(); it goes back with the result code shareResult.
     */
    public Intent share(Intent request) {
        shared.add(request.getBundleExtra("params"));
        return new Intent().putExtra("key_response", "{\"ret\":0}");
    }

    /** The result code that the answer to this share request comes with: 10103 for QQ, 10104 for Qzone. */
    public static int shareResult(Intent request) {
        return "share_qzone".equals(request.getStringExtra("action")) ? 10104 : 10103;
    }

    /** What was shared through this QQ app, in order: each share's params. */
    public List<Bundle> shared() {
        return shared;
    }

    /** A failed request, with QQ's error code and message. */
    public Intent fail(int code, String message) {
        return new Intent().putExtra("key_error_code", code).putExtra("key_error_msg", message)
                .putExtra("key_error_detail", "");
    }

    private String openId(String appId) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((appId + "\n" + user).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
