/*
 * Three outcomes of the external app handoff: refresh token, error or cancel.
 */
package com.zhihu.android.pages.app.contract;

public interface AppAuthCallback {

    void onSuccess(String refreshToken);

    void onError(ErrorResponse response);

    void onCancel();
}
