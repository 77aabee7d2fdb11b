/*
 * Mutable holder for a login result: the access token, its expiry value and optional ProviderData,
 * handed to AuthListener.onSuccess.
 */
package com.zhihu.android.auth;

import com.zhihu.android.provider.ProviderData;

public class AuthData {

    private String mAccessToken;//登录验证的 token
    private long mExpiresIn;//登录过期时间
    /**
     * Stays null until setProviderData is called, because the constructor does not set it.
     */
    private ProviderData mProviderData;

    public AuthData(String accessToken, long expiresIn) {
        this.mAccessToken = accessToken;
        this.mExpiresIn = expiresIn;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        mExpiresIn = expiresIn;
    }

    public ProviderData getProviderData() {
        return mProviderData;
    }

    public void setProviderData(ProviderData providerData) {
        mProviderData = providerData;
    }

    @Override
    public String toString() {
        // Renders key:value pairs, and with no provider data the output ends in a separator, e.g.
        // token "abc" and 7200 give "access_token:abc, expires_in:7200, ".
        return
                "access_token" + ":" + mAccessToken + ", "
                        + "expires_in" + ":" + mExpiresIn + ", "
                        + (mProviderData != null ? mProviderData.toString() : "");
    }
}
