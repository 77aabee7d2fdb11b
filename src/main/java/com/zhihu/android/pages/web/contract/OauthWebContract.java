/*
 * Splits the OAuth web page into a view that shows a title, loads URLs and closes itself, and a
 * presenter that builds the WebView and starts loading.
 */
package com.zhihu.android.pages.web.contract;

import android.content.Context;
import android.webkit.WebView;

public interface OauthWebContract {
    interface View {

        void setTextTitle(String title);

        void loadUrl(String url);

        void finishActivity();
    }

    interface Model {

    }

    interface Presenter {

        WebView createWebView(Context context);

        void loadOauthUrl();

        void destroy();
    }
}
