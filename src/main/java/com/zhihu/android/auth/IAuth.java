/*
 * Contract for authorization: init stores app id, key, redirect URL and x-app id; callers then use
 * web, main-app or request-based login, or query provider data, with results arriving through
 * listeners.
 */
package com.zhihu.android.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zhihu.android.provider.ProviderAuthListener;

public interface IAuth {


    public void init(Application application, String appId, String appKey, String redirectUrl, String xAppId);

    boolean isMainAppSupported(Context context);

    void webOauth(Activity activity, AuthListener listener);

    void openAppOauth(Activity activity, AuthListener listener);

    void fetchProviderDatas(Context context, final ProviderAuthListener listener);

    void startOauth(final AuthListener listener);

    String getAppId();

    String getAppKey();

    String getRedirectUrl();

}
