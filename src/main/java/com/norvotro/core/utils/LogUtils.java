package com.norvotro.core.utils;

import android.util.Log;

/**
 * Writes app messages to logcat under one tag.
 */
public class LogUtils {
    private static final String TAG = "Alligator";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
