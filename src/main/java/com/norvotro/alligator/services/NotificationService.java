package com.norvotro.alligator.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationService extends Service {

    private boolean mToStopRunnable;
    private ExecutorService es;
    public final static int SHORT_PERIOD = 5 * 1000;
    public final static int NORMAL_PERIOD = 60 * 1000;

    public static int WAIT_PERIOD = SHORT_PERIOD;

    public NotificationService() {
    }

    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (!mToStopRunnable) {
                    MsgPullManager.instance().fetchUnreadMsg();
                    Thread.sleep(WAIT_PERIOD);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        es = Executors.newSingleThreadExecutor();
        es.execute(startRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mToStopRunnable = true;
        es.shutdown();
    }
}
