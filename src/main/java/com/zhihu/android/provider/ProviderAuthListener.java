/*
 * Receives a provider auth outcome: user data, a failure message and code, or an exception.
 */
package com.zhihu.android.provider;

public interface ProviderAuthListener {
    void onSuccess(ProviderDataSimple providerData);

    void onFailed(String errMsg, int code);

    void onError(Exception exception);
}
