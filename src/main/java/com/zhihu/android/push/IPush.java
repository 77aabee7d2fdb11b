/*
 * Defines the contract each push provider implements, plus the provider name strings that
 * PushClient switches on to route registration tokens.
 */
package com.zhihu.android.push;

import android.content.Context;

/**
 * Push接口
 * 为了统一不同推送平台，不同推送所做的初始化操作
 *
 */
public interface IPush {
    String MIPUSH = "mipush";
    String LEANCLOUD = "leancloud";
    String GETUIPUSH = "getui";
    String HWPUSH = "hwpush";
    String FCM = "fcm";
    String VIVO = "vivo";
    String OPPO = "opush";

    boolean isSupport(Context context);

    void start(Context context);

    String pushName();
}
