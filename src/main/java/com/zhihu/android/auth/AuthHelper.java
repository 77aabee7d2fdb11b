/*
 * Process-wide entry point for authorization: a lazily created singleton that forwards every IAuth
 * call unchanged to one Auth instance. Callers get it through getInstance and call init first so
 * the app id, key and redirect URL are stored. They then start a web, main-app or request-based
 * login with an AuthListener.
 */
package com.zhihu.android.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zhihu.android.provider.ProviderAuthListener;

public class AuthHelper implements IAuth {

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so exactly one
     * AuthHelper is built without explicit locking.
     */
    private static class InstanceHolder {
        private static final AuthHelper INSTANCE = new AuthHelper();
    }

    public static AuthHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * All authorization state lives in this object, because AuthHelper keeps none of its own.
     */
    private IAuth mAuth;

    private AuthHelper() {
        mAuth = new Auth();
    }

    @Override
    public void init(Application application, String appId, String appKey, String redirectUrl, String xAppId) {
        mAuth.init(application, appId, appKey, redirectUrl, xAppId);
    }

    @Override
    public boolean isMainAppSupported(Context context) {
        return mAuth.isMainAppSupported(context);
    }

    @Override
    public void webOauth(Activity activity, AuthListener listener) {
        mAuth.webOauth(activity, listener);
    }

    @Override
    public void openAppOauth(Activity activity, AuthListener listener) {
        mAuth.openAppOauth(activity, listener);
    }

    @Override
    public void fetchProviderDatas(Context context, ProviderAuthListener listener) {
        mAuth.fetchProviderDatas(context, listener);
    }

    @Override
    public void startOauth(AuthListener listener) {
        mAuth.startOauth(listener);
    }

    /**
     * These getters return null until init has stored the values.
     */
    @Override
    public String getAppId() {
        return mAuth.getAppId();
    }

    @Override
    public String getAppKey() {
        return mAuth.getAppKey();
    }

    @Override
    public String getRedirectUrl() {
        return mAuth.getRedirectUrl();
    }
}
