package com.zhihu.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The running app's version, as sent with the auth requests.
 */
public class ApkVersionCodeUtils {

    /** The app's versionName, or "" when the package manager does not know it. */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
