// Stand-in for com.zhihu.android.module.ComponentBuildConfig of the zhihu module SDK (not served):
// the build facts of the running app, read from the installed package.
package com.zhihu.android.module;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ComponentBuildConfig {

    /**
     * This app is built without product flavors, so there is none.
     */
    public static String FLAVOR() {
        return null;
    }

    /**
     * Whether the app is a debuggable build.
     */
    public static boolean DEBUG() {
        return (BaseApplication.INSTANCE.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The app's versionName; null if the package cannot be read.
     */
    public static String VERSION_NAME() {
        try {
            return BaseApplication.INSTANCE.getPackageManager()
                    .getPackageInfo(BaseApplication.INSTANCE.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
