/*
 * Singleton entry point: init validates and stores the credentials, prepares Net and installs the
 * receiver, and startPush then asks a provider to start or reports it unsupported. init must run
 * before startPush.
 */
package com.zhihu.android.push;

import android.content.Context;
import android.text.TextUtils;

import com.zhihu.android.push.utils.Net;

public class PushAPI {
    private static volatile PushAPI sInstance;

    public static PushAPI getInstance() {
        if (sInstance == null) {
            synchronized (PushAPI.class) {
                if (sInstance == null) {
                    sInstance = new PushAPI();
                }
            }
        }
        return sInstance;
    }

    /**
     * Rejects an empty id or secret or a null receiver with IllegalStateException before any
     * shared state changes.
     */
    public void init(String appId, String appSecret, PushReceiver pushReceiver) {
        if (
                TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(appSecret) ||
                pushReceiver == null
                ) {
            throw new IllegalStateException("请传入有效参数");
        }

        CloudIdConfig.setReleaseAppId(appId);
        CloudIdConfig.setReleaseAppSecret(appSecret);

        Net.initialize();

        setPushReceiver(pushReceiver);
    }

    public void startPush(Context context, IPush push) {
        PushUtils.LogD(push.pushName() + " try to start");
        // Throws unless init has stored both credentials.
        if (!CloudIdConfig.isAvailable()) {
            throw new IllegalStateException("未初始化");
        }
        if (push.isSupport(context)) {
            push.start(context);
        } else {
            PushUtils.LogD(push.pushName() + " not supported");
            // An unsupported provider is never started; the receiver learns of it through
            // onRegisterFail with the message "not support".
            PushClient.getInstance().onRegisterFail(push.pushName(), "not support");
        }
    }


    public void setPushReceiver(PushReceiver receiver) {
        PushClient.getInstance().setPushReceiver(receiver);
    }
}
