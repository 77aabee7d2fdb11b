/*
 * Reads the WebView default user agent, strips characters outside printable ASCII, and caches the
 * result both in a static field and in SharedPreferences. getDefaultUserAgent checks memory first,
 * then preferences, and only then asks WebView. WebView is always queried on the main thread: a
 * caller on another thread posts the work there and blocks on mLock until it finishes.
 */
package com.zhihu.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

public class UserAgentUtils {
    public static final String KEY_USER_AGENT = "KEY_USER_AGENT";

    private static final Object mLock = new Object();
    private static String defaultUserAgent = null;
    private static boolean hasSet = false;

    public static String getDefaultUserAgent(Context context) {
        // A value found in preferences is returned without filling defaultUserAgent, so later
        // calls read preferences again until WebView has run.
        if (defaultUserAgent != null) {
            return defaultUserAgent;
        }

        SharedPreferences pref = pref(context);
        String v = pref.getString(KEY_USER_AGENT, null);
        if (v != null) {
            return v;
        }

        // Can still return null if reading from WebView threw, since the field then stays unset.
        initUAFromWebViewOnce(context);
        return defaultUserAgent;
    }

    public static void initUAFromWebViewOnce(Context appContext) {
        if (hasSet()) {
            return;
        }

        synchronized (mLock) {
            if (runningOnUiThread()) {
                startInitUAFromWebViewOnce(appContext);
                return;
            }

            // The posted task sets this flag even when initialization fails, so the waiting thread
            // is always released.
            final boolean[] done = {false};
            postOnUiThread(() -> {
                synchronized (mLock) {
                    startInitUAFromWebViewOnce(appContext);
                    done[0] = true;
                    mLock.notifyAll();
                }
            });

            while (!hasSet() && !done[0]) {
                try {
                    // wait releases mLock, which lets the posted task on the main thread enter its
                    // own synchronized block and notify.
                    mLock.wait();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static void startInitUAFromWebViewOnce(Context appContext) {
        if (hasSet()) {
            return;
        }

        try {
            String ua = stripNonPrintableChar(WebSettings.getDefaultUserAgent(appContext));
            SharedPreferences pref = pref(appContext);
            // apply writes asynchronously, so the stored value may reach disk after this method
            // returns.
            pref.edit().putString(KEY_USER_AGENT, ua).apply();

            defaultUserAgent = ua;
            hasSet = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Both the flag and a non-null value are required before initialization counts as done.
     */
    private static boolean hasSet() {
        return hasSet && defaultUserAgent != null;
    }

    private static String stripNonPrintableChar(String ua) {
        // Keeps only characters 0x20 through 0x7E, e.g. a non-breaking space or a line break
        // inside the agent is removed.
        return ua.replaceAll("[^\\x20-\\x7e]", "");
    }

    private static SharedPreferences pref(Context context) {
        String spName = "zhihu_webview_settings";
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    private static boolean runningOnUiThread() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    private static void postOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
