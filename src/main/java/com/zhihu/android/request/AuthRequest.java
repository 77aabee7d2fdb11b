/*
 * Sends the authorization requests for the open API host, which are checking a refresh ticket,
 * trading the stored refresh ticket for an authorization code and trading that code for an access
 * token, and builds the browser authorization URL. The static fields are set through saveDatas,
 * setAppVersion and setXAppId and are read by every request, so these setters must run first or
 * the ticket and header values will be null. Every request is posted through
 * RequestHelper.requestPost. Its result comes back through a ResponseCallback, which has already
 * unwrapped the server's JSON envelope.
 */
package com.zhihu.android.request;

import android.text.TextUtils;

import com.norvotro.alligator.AgDebug;
import com.zhihu.android.auth.AuthData;
import com.zhihu.android.auth.AuthHelper;
import com.zhihu.android.auth.AuthListener;
import com.zhihu.android.provider.ProviderData;
import com.zhihu.android.utils.JsonUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest {
    /**
     * Sent as response_type in the query string of the check and code requests, in the token
     * request body and in the web URL.
     */
    private static final String RESPONSE_TYPE = "code";
    private static final String GRANT_TYPE = "authorization_code";
    private static String mRefreshTicket;
    private static String mAppVersion;
    private static String mXAppId;
    private static ProviderData mProviderData;

    public static void saveDatas(String refreshTicket) {
        mRefreshTicket = refreshTicket;
    }

    /**
     * Moves the refresh token out of the provider data into mRefreshTicket and blanks it on the
     * provider object, so the token is later read only from the static field.
     */
    public static void saveDatas(ProviderData providerData) {
        mProviderData = providerData;
        mRefreshTicket = providerData.getRefresh_token();
        providerData.setRefresh_token("");
    }

    public static void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public static void setXAppId(String xAppId) {
        mXAppId = xAppId;
    }

    public static void checkRefreshTokenValide(String refreshTicket, final ResponseCallback responseCallback) {
        // The app id, response type and redirect URI go in the query string, while the ticket
        // being checked goes in the POST body as refresh_ticket.
        String api = AgDebug.zhihuOpenApiHost() + "/check/code?"
                + "app_id=" + AuthHelper.getInstance().getAppId()
                + "&response_type=" + RESPONSE_TYPE
                + "&redirect_uri=" + AuthHelper.getInstance().getRedirectUrl();
        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put("refresh_ticket", refreshTicket);
        Map<String, String> headers = new HashMap<>(2);
        headers.put("X-APP-ID", mXAppId);
        headers.put("X-APP-VERSION", mAppVersion);
        RequestHelper.getInstance().requestPost(api, headers, paramMap, responseCallback);
    }

    /**
     * Posts whatever ticket saveDatas stored last. If neither overload has been called,
     * refresh_ticket is null.
     */
    public static void requestAuthCode(final ResponseCallback responseCallback) {
        String refreshToken = mRefreshTicket;
        String url = AgDebug.zhihuOpenApiHost() + "/authorize/code?"
                + "app_id=" + AuthHelper.getInstance().getAppId()
                + "&response_type=" + RESPONSE_TYPE
                + "&redirect_uri=" + AuthHelper.getInstance().getRedirectUrl();
        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put("refresh_ticket", refreshToken);
        Map<String, String> headers = new HashMap<>(2);
        headers.put("X-APP-ID", mXAppId);
        headers.put("X-APP-VERSION", mAppVersion);
        RequestHelper.getInstance().requestPost(url, headers, paramMap, responseCallback);
    }

    /**
     * The six body fields identify the app, with its key and redirect URI, and present authCode
     * under the authorization_code grant.
     */
    public static void requestAccessToken(String authCode, final AuthListener listener) {
        String appId = AuthHelper.getInstance().getAppId();
        String appKey = AuthHelper.getInstance().getAppKey();
        String redirectUrl = AuthHelper.getInstance().getRedirectUrl();
        Map<String, String> paramMap = new HashMap<>(6);
        paramMap.put("app_id", appId);
        paramMap.put("app_key", appKey);
        paramMap.put("redirect_uri", redirectUrl);
        paramMap.put("response_type", RESPONSE_TYPE);
        paramMap.put("grant_type", GRANT_TYPE);
        paramMap.put("code", authCode);
        String api = AgDebug.zhihuOpenApiHost() + "/access_token";
        Map<String, String> headers = new HashMap<>(2);
        headers.put("X-APP-ID", mXAppId);
        headers.put("X-APP-VERSION", mAppVersion);
        // Here data is already the envelope's "data" field, because ResponseCallback.success has
        // checked for code 20000.
        RequestHelper.getInstance().requestPost(api, headers, paramMap, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                if (TextUtils.isEmpty(data)) {
                    listener.onError(new Exception("data 数据为空"));
                    return;
                }
                try {
                    // Parsed only so that text which is not a JSON object throws JSONException and
                    // is reported through onError.
                    new JSONObject(data);
                    String accessToken = JsonUtils.parseAccessToken(data);
                    long expiresIn = JsonUtils.parseExpiresIn(data);
                    if (TextUtils.isEmpty(accessToken)) {
                        listener.onError(new Exception("access_token 为空"));
                        return;
                    }
                    // A lifetime of zero or less is treated as expired. For example, expires_in 0
                    // never produces an AuthData.
                    if (expiresIn <= 0) {
                        listener.onError(new Exception("access_token 失效"));
                        return;
                    }
                    AuthData authData = new AuthData(accessToken, expiresIn);
                    // The provider data is attached to the first token that succeeds and then
                    // cleared, so later tokens are returned without it.
                    if (mProviderData != null) {
                        authData.setProviderData(mProviderData);
                        mProviderData = null;
                    }
                    listener.onSuccess(authData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }

            @Override
            public void onFailed(int responseCode, String errorMessage) {
                // responseCode is either the HTTP status or a non-20000 envelope code, depending
                // on which path failed.
                listener.onFailed(responseCode, errorMessage);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        });
    }

    public static String getWebAuthUrl() {
        String redirectUri = AuthHelper.getInstance().getRedirectUrl();
        String appId = AuthHelper.getInstance().getAppId();
        // Only the redirect URI is URL-encoded here. The app id and response type are appended as
        // they are.
        return AgDebug.zhihuOpenApiHost() + "/authorize?redirect_uri=" + URLEncoder.encode(redirectUri) +
                "&app_id=" +
                appId + "&response_type=" + RESPONSE_TYPE;
    }

}
