// Stand-in for com.zhihu.android.cloudid.CloudIDHelper of the zhihu cloud-id SDK (not served). The
// real SDK has the cloud-id service issue each install of an app an id; there is no such service
// here, so the first request issues a random id on the device and keeps it (SharedPreferences
// "cloudid_standin", one id per app id) for every later request.
package com.zhihu.android.cloudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zhihu.android.cloudid.utils.IDResultInterface;

import io.reactivex.functions.Consumer;

import java.util.UUID;

public class CloudIDHelper {

    private static final String PREFS = "cloudid_standin";

    private static final CloudIDHelper INSTANCE = new CloudIDHelper();

    private String appId;
    private String appSecret;

    public static CloudIDHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the app's credentials for the cloud-id service; the last flag picks the service's
     * environment, of which the stand-in has only one.
     */
    public synchronized void init(Context context, String appId, String appSecret, boolean testEnvironment) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * The cloud id of this install, or null while none has been issued.
     */
    public synchronized String getCloudId(Context context) {
        if (appId == null) {
            return null;
        }
        return prefs(context).getString(appId, null);
    }

    /**
     * Hands the cloud id of this install to result, issuing one first when there is none yet (the
     * id is never renewed). Without init's credentials the request fails through error.
     */
    public void getNotUpdateCloudId(Context context, IDResultInterface result, Consumer<Throwable> error) {
        String cloudId;
        synchronized (this) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                accept(error, new IllegalStateException("CloudIDHelper.init has not run"));
                return;
            }
            cloudId = getCloudId(context);
            if (cloudId == null) {
                cloudId = UUID.randomUUID().toString().replace("-", "");
                prefs(context).edit().putString(appId, cloudId).apply();
            }
        }
        result.onCloudIDExist(cloudId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void accept(Consumer<Throwable> error, Throwable throwable) {
        try {
            error.accept(throwable);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
