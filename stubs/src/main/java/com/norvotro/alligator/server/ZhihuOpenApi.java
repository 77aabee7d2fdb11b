/*
 * Zhihu's open API as the server stand-in answers it, under /zhihu (the host that the app's
 * setting zhihu_open_api_host names): the web sign-in of com.zhihu.android.auth. GET authorize is
 * the sign-in page, a form for the Zhihu account; POSTing it redirects to the app's redirect_uri
 * with a one-time authorization_code; POST access_token trades that code for the account's access
 * token, in Zhihu's envelope {code: 20000, data} (another code and a message on failure). One
 * account keeps one token per app, so it signs in to the app as the same user each time.
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.norvotro.alligator.server.AlligatorServer.send;

final class ZhihuOpenApi implements HttpHandler {

    static final String PATH = "/zhihu";
    static final int OK = 20000;
    static final int BAD_CODE = 40001;
    /** The tokens' lifetime, in seconds */
    static final long EXPIRES_IN = 30L * 24 * 3600;

    private static final class Grant {
        final String appId;
        final String redirectUri;
        final String account;

        Grant(String appId, String redirectUri, String account) {
            this.appId = appId;
            this.redirectUri = redirectUri;
            this.account = account;
        }
    }

    /** authorization code -> what it grants, until it is traded */
    private final Map<String, Grant> codes = new HashMap<>();
    /** app id + "\n" + account -> the access token */
    private final Map<String, String> tokens = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(PATH.length());
        String method = exchange.getRequestMethod();
        if (path.equals("/authorize") && method.equals("GET")) {
            Map<String, String> query = AlligatorServer.form(exchange.getRequestURI().getRawQuery());
            page(exchange, query.get("app_id"), query.get("redirect_uri"));
        } else if (path.equals("/authorize") && method.equals("POST")) {
            Map<String, String> form = AlligatorServer.form(body(exchange));
            String account = form.get("account");
            String redirectUri = form.get("redirect_uri");
            if (account == null || account.isEmpty() || redirectUri == null || redirectUri.isEmpty()) {
                page(exchange, form.get("app_id"), redirectUri);
                return;
            }
            String code = UUID.randomUUID().toString();
            synchronized (this) {
                codes.put(code, new Grant(form.get("app_id"), redirectUri, account));
            }
            exchange.getResponseHeaders().set("Location",
                    redirectUri + (redirectUri.contains("?") ? "&" : "?") + "authorization_code=" + code);
            send(exchange, 302, "text/plain", "");
        } else if (path.equals("/access_token") && method.equals("POST")) {
            send(exchange, 200, "application/json; charset=utf-8", accessToken(AlligatorServer.form(body(exchange))).toString());
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** The sign-in page: the Zhihu account to sign in with, for this app and redirect. */
    private void page(HttpExchange exchange, String appId, String redirectUri) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>知乎授权</title></head><body>"
                + "<form method=\"post\" action=\"" + PATH + "/authorize\">"
                + "<input type=\"hidden\" name=\"app_id\" value=\"" + escape(appId) + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(redirectUri) + "\">"
                + "<input name=\"account\" placeholder=\"知乎帐号\"><button type=\"submit\">授权登录</button>"
                + "</form></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html);
    }

    private synchronized JsonObject accessToken(Map<String, String> form) {
        Grant grant = codes.remove(String.valueOf(form.get("code")));
        JsonObject result = new JsonObject();
        if (grant == null || !String.valueOf(grant.appId).equals(form.get("app_id"))
                || !grant.redirectUri.equals(form.get("redirect_uri"))) {
            result.addProperty("code", BAD_CODE);
            result.addProperty("data", "授权码无效或已使用");
            return result;
        }
        String key = grant.appId + "\n" + grant.account;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
        }
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        data.addProperty("expires_in", EXPIRES_IN);
        result.addProperty("code", OK);
        result.add("data", data);
        return result;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(AlligatorServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
