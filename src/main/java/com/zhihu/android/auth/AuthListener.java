/*
 * Callback contract for login results: token, server failure code, or exception.
 */
package com.zhihu.android.auth;

/**
 * 统一授权登录返回
 */
public interface AuthListener {

    void onSuccess(AuthData authData);

    void onFailed(int errorCode, String data);

    void onError(Exception e);

}
