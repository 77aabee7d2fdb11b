/*
 * Connects Xiaomi push to the IPush interface. isSupport defers to MiPushClient.shouldUseMIUIPush,
 * and start registers with the Xiaomi service using an app id and key read from manifest metadata
 * through PushUtils. Registration happens only when shouldInit finds the caller in the main
 * process.
 */
package com.zhihu.android.push.mipush;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.zhihu.android.push.IPush;
import com.zhihu.android.push.PushUtils;

import java.util.List;

public class MIPush implements IPush {
    @Override
    public boolean isSupport(Context context) {
        return MiPushClient.shouldUseMIUIPush(context);
    }


    @Override
    public void start(Context context) {
        if (context == null) {
            return;
        }
        //判断是否需要初始化
        if (!shouldInit(context)) {
            return;
        }
        // Both values must exist or start throws instead of registering. Every "mi:" in them is
        // then removed, so "mi:123" registers as "123".
        String appId = PushUtils.getMetaData(context, "MI_APP_ID");
        if (appId == null) {
            throw new IllegalArgumentException("请确认在 manifestPlaceholders 添加了 MI_APP_ID");
        }
        String appKey = PushUtils.getMetaData(context, "MI_APP_KEY");
        if (appKey == null) {
            throw new IllegalArgumentException("请确认在 manifestPlaceholders 添加了 MI_APP_KEY");
        }

        MiPushClient.registerPush(context, appId.replace("mi:", ""),
                appKey.replace("mi:", ""));
    }

    /**
     * Returns true only if a running process has this pid and is named exactly as the package,
     * which is the default main process. A null process list or a secondary process such as
     * "pkg:remote" gives false, so start skips registration there.
     */
    boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String pushName() {
        return "mipush";
    }
}
