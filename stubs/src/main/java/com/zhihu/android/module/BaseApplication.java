// Stand-in for com.zhihu.android.module.BaseApplication, the base Application of the zhihu module
// SDK (not served): only what this project uses.
package com.zhihu.android.module;

import android.app.Application;
import android.content.Context;

/**
 * The application object, reachable as INSTANCE from the moment its base context is attached,
 * before any content provider or onCreate runs.
 */
public class BaseApplication extends Application {
    public static BaseApplication INSTANCE;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        INSTANCE = this;
    }
}
