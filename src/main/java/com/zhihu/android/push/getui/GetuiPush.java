/*
 * Starts the Getui provider. start initializes PushManager with GetuiPushService on an RxJava io
 * thread and registers GetuiIntentService as the callback target; the registration result arrives
 * later through that service. isSupport accepts every device.
 */
package com.zhihu.android.push.getui;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.zhihu.android.push.IPush;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class GetuiPush implements IPush {
    @Override
    public void start(final Context context) {
        // fromCallable with subscribeOn(io) keeps SDK initialization off the caller's thread. The
        // returned 1 exists only because fromCallable may not emit null.
        Observable
                .fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        // The application context is used so the SDK keeps no reference to the
                        // calling Activity.
                        PushManager.getInstance().initialize(context.getApplicationContext(), GetuiPushService.class);
                        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GetuiIntentService.class);
                        return 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public boolean isSupport(Context context) {
        return true;
    }

    @Override
    public String pushName() {
        return "getui";
    }
}
