/*
 * Shared IAuth implementation behind the concrete login classes. It keeps the app credentials set
 * by init, stores each caller's listener in a static helper before a subclass opens the web or app
 * login screen, and turns provider callbacks into exceptions. startOauth runs a two-step request
 * chain: AuthRequest fetches an auth code, dealResult pulls "auth_code" from the JSON reply, and
 * AuthRequest exchanges that code for the access token, reporting to the same listener.
 */
package com.zhihu.android.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zhihu.android.pages.app.AppAuthHelper;
import com.zhihu.android.pages.web.WebAuthHelper;
import com.zhihu.android.provider.ProviderAuthListener;
import com.zhihu.android.provider.ProviderCallback;
import com.zhihu.android.provider.ProviderDataSimple;
import com.zhihu.android.provider.ProviderHelper;
import com.zhihu.android.request.AuthRequest;
import com.zhihu.android.request.ResponseCallback;
import com.zhihu.android.utils.ApkVersionCodeUtils;

import org.json.JSONObject;

abstract class BaseAuth implements IAuth {

    private String mAppId;
    private String mAppKey;
    private String mRedirectUrl;

    @Override
    public void init(Application application, String appId, String appKey, String redirectUrl, String xAppId) {
        // The fields stay null until this runs, so the getters return null before init.
        this.mAppId = appId;
        this.mAppKey = appKey;
        this.mRedirectUrl = redirectUrl;
        // The version name and xAppId go through static setters on AuthRequest, so they are set
        // once here rather than passed with each request.
        AuthRequest.setAppVersion(ApkVersionCodeUtils.getVerName(application));
        AuthRequest.setXAppId(xAppId);
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public String getAppKey() {
        return mAppKey;
    }

    @Override
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    @Override
    public void webOauth(Activity activity, AuthListener listener) {
        // The listener is stored before the subclass launches the screen, so it is already in
        // place when the flow starts.
        WebAuthHelper.setWebAuthListener(listener);
        webOauth(activity);
    }

    abstract void webOauth(Activity activity);

    @Override
    public void openAppOauth(Activity activity, AuthListener listener) {
        AppAuthHelper.setAppAuthListener(listener);
        openAppOauth(activity);
    }

    abstract void openAppOauth(Activity activity);

    @Override
    public void fetchProviderDatas(Context context, final ProviderAuthListener listener) {
        // Every ProviderHelper outcome other than success becomes an Exception passed to onError,
        // so callers handle only two methods. The messages say the app is not installed, the user
        // is not logged in, or the signature or permission does not match.
        ProviderHelper.getProviderDatas(context, new ProviderCallback() {
            @Override
            public void onSuccess(ProviderDataSimple datas) {
                listener.onSuccess(datas);
            }

            @Override
            public void appIsNotInstalled() {
                listener.onError(new Exception("应用未安装"));
            }

            @Override
            public void appIsNotLogin() {
                listener.onError(new Exception("用户未登陆"));
            }

            @Override
            public void signatureOrPermissionIsIllegal() {
                listener.onError(new Exception("签名不一致或没有权限"));
            }

            @Override
            public void onError(String message) {
                listener.onError(new Exception(message));
            }

        });
    }

    @Override
    public boolean isMainAppSupported(Context context) {
        return AppAuthHelper.isMainAppSupported(context);
    }

    @Override
    public void startOauth(final AuthListener listener) {
        AuthRequest.requestAuthCode(new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                dealResult(listener, data);
            }

            @Override
            public void onFailed(int errorCode, String data) {
                // Failures and errors from the auth-code request pass straight through, and only a
                // success reply goes on to dealResult.
                listener.onFailed(errorCode, data);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        });
    }


    /**
     * Empty data and an empty code both end in onError before any token request. For example, the
     * reply {"auth_code":"x1"} leads to requestAccessToken("x1", listener), while the reply {}
     * makes getString throw a JSONException, which the catch turns into onError.
     */
    private void dealResult(final AuthListener listener, String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                listener.onError(new Exception("data 数据为空"));
                return;
            }
            JSONObject jsonObject = new JSONObject(data);
            String authCode = jsonObject.getString("auth_code");
            if (TextUtils.isEmpty(authCode)) {
                listener.onError(new Exception("auth_code 为空"));
                return;
            }

            // The token request reports to the caller's listener directly, so onSuccess comes from
            // AuthRequest, not from this class.
            AuthRequest.requestAccessToken(authCode, listener);

        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e);
        }
    }

}
