/*
 * Registers with Huawei Mobile Services. start builds and connects a HuaweiApiClient on an io
 * thread. On connection, the callback requests a token, which arrives in
 * HuaweiMessageReceiver.onToken rather than here; on failure, the error code goes to
 * PushClient.onRegisterFail. The client field links init and getToken, so a token request only
 * proceeds after init has run and the connection is up. isSupport checks whether the package
 * com.huawei.hwid is installed.
 */
package com.zhihu.android.push.hwpush;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.TokenResult;
import com.zhihu.android.push.IPush;
import com.zhihu.android.push.PushClient;
import com.zhihu.android.push.PushUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class HuaweiPush implements IPush {
    private static final String TAG = "HuaweiPush";
    /**
     * Assigned in init, and stays null if building the client throws, in which case getToken only
     * logs.
     */
    private HuaweiApiClient client;

    /**
     * Field initializers run at construction, so both listeners already exist when start passes
     * them to init.
     */
    private HuaweiApiClient.ConnectionCallbacks connectionCallbacks =
            new HuaweiApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected() {
                    PushUtils.LogE("onConnected");
                    try {
                        getToken();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectionSuspended(int errorCode) {
                    PushUtils.LogE("onConnectionSuspend " + errorCode);
                }
            };
    private HuaweiApiClient.OnConnectionFailedListener connectionFailedListener =
            new HuaweiApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    PushUtils.LogE("onConnectionFailed " + result.getErrorCode());
                    // The numeric error code is sent as a string; for example, code 907135000
                    // becomes "907135000".
                    PushClient.getInstance().onRegisterFail(pushName(),String.valueOf(result.getErrorCode()));
                }
            };

    /**
     * Any exception while building or connecting is swallowed; neither listener then runs, and
     * PushClient receives no success or failure for this provider.
     */
    private void init(Context context, HuaweiApiClient.ConnectionCallbacks connectionCallbacks, HuaweiApiClient.OnConnectionFailedListener connectionFailedListener) {
        try {
            client = new HuaweiApiClient.Builder(context)
                    .addApi(com.huawei.hms.support.api.push.HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener).build();
            client.connect();
        } catch (Exception e) {
        }
    }

    @Override
    public void start(final Context context) {
        Observable
                .fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        init(context, connectionCallbacks, connectionFailedListener);
                        return 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void getToken() {
        // The isConnected check covers a callback that arrives after the connection has dropped
        // again.
        if (client != null && client.isConnected()) {
            // The token itself is delivered to HuaweiMessageReceiver.onToken
            PendingResult<TokenResult> tokenResult = com.huawei.hms.support.api.push.HuaweiPush.HuaweiPushApi.getToken(client);
            // The callback body is empty; setting it only completes the pending request, because
            // the token itself comes through the receiver.
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {}
            });
        } else {
            PushUtils.LogE("get token failed, HMS is disconnect.");
        }
    }

    @Override
    public boolean isSupport(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // A missing package throws NameNotFoundException, which falls through to the final
            // return false.
            pi = pm.getPackageInfo("com.huawei.hwid", 0);
            if (pi != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String pushName() {
        return "hwpush";
    }
}
