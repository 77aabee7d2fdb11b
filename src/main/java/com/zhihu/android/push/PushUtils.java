/*
 * Static helpers: logging under one tag, reading a manifest meta-data entry as text, and a brand
 * check on Build.BRAND.
 */
package com.zhihu.android.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class PushUtils {
    private static final String TAG = "zhpush";

    public static void LogD(String content) {
        Log.d(TAG, content);
    }

    public static void LogE(String content, Throwable t) {
        Log.e(TAG, content, t);
    }

    public static void LogE(String content) {
        Log.e(TAG, content);
    }

    /**
     * Converts the entry with String.valueOf, so numbers and booleans come back as text; a missing
     * key, no meta-data bundle or an unknown package gives null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            PackageManager manager = context.getPackageManager();
            Bundle meta = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = meta != null ? meta.get(key) : null;
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lowercases Build.BRAND and tests for a fixed substring; any exception, such as a null brand,
     * yields false.
     */
    public static boolean isMeizuPhone() {
        String brand = Build.BRAND;
        try {
            return brand.toLowerCase().contains("meizu");
        } catch (Exception e) {
            return false;
        }
    }
}
