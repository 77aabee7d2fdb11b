/*
 * Keeps one process-wide AuthListener in a static field, which the app authorization presenter
 * reports to; each set replaces the previous one.
 */
package com.zhihu.android.pages.app;

import android.content.Context;

import com.zhihu.android.auth.AuthListener;

public class AppAuthHelper {

    private static AuthListener mAuthListener;

    public static void setAppAuthListener(AuthListener appAuthListener) {
        mAuthListener = appAuthListener;
    }

    public static AuthListener getAppAuthListener() {
        return mAuthListener;
    }

    /**
     * Returns false for every context.
     */
    public static boolean isMainAppSupported(Context context) {
        return false;
    }
}
