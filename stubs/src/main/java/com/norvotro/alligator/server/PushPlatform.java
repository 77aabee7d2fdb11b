/*
 * The push platform as the server stand-in answers it, under /push (the base URL that the app's
 * setting push_base_url names; com.zhihu.android.push.utils.Net sends the push library's calls
 * there): POST v1/push_providers takes a device's push channels (the registration id of each push
 * SDK it registered with) when the request is signed with the secret of a push app the store knows
 * (ServerStore.addPushApp), and answers {success} as the library reads it. deliver hands a message
 * to the SDK of one of the device's channels: the phone maker's (Huawei, then Xiaomi) before Getui.
 */
package com.norvotro.alligator.server;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.norvotro.alligator.server.AlligatorServer.send;

final class PushPlatform implements HttpHandler {

    static final String PATH = "/push";
    static final String HWPUSH = "hwpush";
    static final String MIPUSH = "mipush";
    static final String GETUI = "getui";
    /** The channels' form fields, in the order their tokens are signed */
    private static final String[] CHANNELS = {"leancloud", MIPUSH, HWPUSH, "flymepush", GETUI, "fcm", "opush", "vivopush"};
    /** The activity of the app that a tap on a notification HMS showed starts, with the message */
    private static final String HMS_TAP_ACTIVITY = "com.zhihu.android.push.hwpush.PushJumpBoardActivity";

    private final ServerStore store;

    PushPlatform(ServerStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(PATH + "/v1/push_providers")
                || !exchange.getRequestMethod().equals("POST")) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> form = AlligatorServer.form(
                new String(AlligatorServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String appId = exchange.getRequestHeaders().getFirst("X-APP-ID");
        String udid = exchange.getRequestHeaders().getFirst("X-UDID");
        String secret = store.pushSecret(appId);
        Map<String, String> channels = new LinkedHashMap<>();
        StringBuilder signed = new StringBuilder().append(appId).append(udid)
                .append(exchange.getRequestHeaders().getFirst("X-REQ-TS"))
                .append("enable=").append(encode(form.get("enable")));
        for (String channel : CHANNELS) {
            String token = form.get(channel);
            if (token != null && !token.isEmpty()) {
                channels.put(channel, token);
                signed.append('&').append(channel).append('=').append(encode(token));
            }
        }
        signed.append("&switch=").append(form.get("switch"));
        if (secret == null || udid == null
                || !hmacSha1(signed.toString(), secret).equals(exchange.getRequestHeaders().getFirst("X-REQ-SIGNATURE"))) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 401);
            error.addProperty("name", "Unauthorized");
            error.addProperty("message", "bad signature");
            JsonObject result = new JsonObject();
            result.addProperty("success", false);
            result.add("error", error);
            send(exchange, 401, "application/json; charset=utf-8", result.toString());
            return;
        }
        store.registerPushChannels(udid, channels);
        send(exchange, 200, "application/json; charset=utf-8", "{\"success\":true}");
    }

    /**
     * Hands the message (the app's PushMessage JSON) to the SDK of the first of the device's
     * channels: HMS shows it as a notification, Xiaomi and Getui hand it to the app. False when the
     * SDK knows no install with that registration id.
     */
    static boolean deliver(Map<String, String> channels, JsonObject message) {
        String payload = message.toString();
        if (channels.containsKey(HWPUSH)) {
            Bundle extras = new Bundle();
            extras.putString("com.parse.Data", payload);
            return HuaweiPush.sendNotification(channels.get(HWPUSH), text(message, "title"),
                    text(message, message.has("alert") ? "alert" : "message"), HMS_TAP_ACTIVITY, extras);
        }
        if (channels.containsKey(MIPUSH)) {
            return MiPushClient.sendMessage(channels.get(MIPUSH), payload);
        }
        return channels.containsKey(GETUI)
                && PushManager.pushToClient(channels.get(GETUI), payload.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(JsonObject message, String field) {
        JsonElement value = message.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /** HMAC-SHA1 of the text keyed with the secret, as lowercase hex */
    private static String hmacSha1(String text, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
