/*
 * Keeps one process-wide AuthListener for the web flow in a static field; each set replaces the
 * previous one.
 */
package com.zhihu.android.pages.web;

import com.zhihu.android.auth.AuthListener;

public class WebAuthHelper {

    private static AuthListener mWebAuthListener;

    public static void setWebAuthListener(AuthListener webAuthListener) {
        mWebAuthListener = webAuthListener;
    }

    public static AuthListener getWebAuthListener() {
        return mWebAuthListener;
    }
}
