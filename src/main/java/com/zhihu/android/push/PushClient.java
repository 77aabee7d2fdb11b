/*
 * Lazily created singleton that relays provider callbacks, with logging, to the one PushReceiver
 * it holds. On a successful registration it first hands the token to PushProviderHelper for
 * upload, then notifies the receiver. The receiver must be set, normally through PushAPI.init,
 * before any callback arrives, because each callback calls it directly and a null receiver throws
 * NullPointerException.
 */
package com.zhihu.android.push;

import android.content.Context;

public class PushClient {
    private static final String TAG = "PushClient";
    /**
     * Overwritten by each setPushReceiver call, so only the latest receiver gets callbacks.
     */
    private PushReceiver mPushReceiver;

    private volatile static PushClient sInstance;

    public static PushClient getInstance() {
        if (sInstance == null) {
            synchronized (PushClient.class) {
                if (sInstance == null) {
                    sInstance = new PushClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private PushClient() {

    }

    public void setPushReceiver(PushReceiver pushReceiver) {
        this.mPushReceiver = pushReceiver;
    }

    public void onMessage(String from, Context context, String data) {
        PushUtils.LogD("push data from " + from + " : " + data);
        mPushReceiver.onMessage(from, context, data);
    }

    public void onNotification(String from, Context context, String data) {
        PushUtils.LogD("onNotification data from " + from + " : " + data);
        mPushReceiver.onNotification(from, context, data);
    }

    public void onRegisterFail(String from, String message) {
        mPushReceiver.onRegisterFail(from, message);
    }

    public void onRegisterSuccess(String from, Context context, String pushToken) {
        PushUtils.LogD("onRegisterSuccess " + from + " token " + pushToken);
        // The upload is scheduled before the receiver is told, so it still happens if the
        // receiver's callback throws.
        uploadPushPlatform(context, from, pushToken);
        mPushReceiver.onRegisterSuccess(from);
    }

    private void uploadPushPlatform(Context context, String from, String pushToken) {
        PushUtils.LogD("uploadPushPlatform : " + from);
        // Matches the provider name against the IPush constants; a null name throws
        // NullPointerException in the String switch, and an unrecognised name is ignored with no
        // upload.
        switch (from) {
            case IPush.LEANCLOUD:
                PushProviderHelper.getInstance().updateLeancloudToken(pushToken, context);
                break;
            case IPush.MIPUSH:
                PushProviderHelper.getInstance().updateMipushToken(pushToken, context);
                break;
            case IPush.GETUIPUSH:
                PushProviderHelper.getInstance().updateGetuipushToken(pushToken, context);
                break;
            case IPush.HWPUSH:
                PushProviderHelper.getInstance().updateHwpushToken(pushToken, context);
                break;
            case IPush.FCM:
                PushProviderHelper.getInstance().updateFCMpushToken(pushToken, context);
                break;
            case IPush.OPPO:
                PushProviderHelper.getInstance().updateOppoPushToken(pushToken, context);
                break;
            case IPush.VIVO:
                PushProviderHelper.getInstance().updateVivoPushToken(pushToken, context);
                break;
            default:
                break;
        }
    }
}
