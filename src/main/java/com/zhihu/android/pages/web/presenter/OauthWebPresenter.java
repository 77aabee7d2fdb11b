/*
 * Drives an in-app OAuth login page. createWebView builds a full-size WebView. Its chrome client
 * forwards page titles to the view, and its client watches each navigation. loadOauthUrl then has
 * the view open the authorization URL. When the page navigates to the configured redirect URL
 * carrying an authorization code, the code is traded for a token, the result goes to the listener
 * held by WebAuthHelper, and the view is told to finish. Call createWebView before loadOauthUrl so
 * the clients are in place, and call destroy when the view goes away so late callbacks skip it.
 */
package com.zhihu.android.pages.web.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zhihu.android.auth.AuthData;
import com.zhihu.android.auth.AuthHelper;
import com.zhihu.android.auth.AuthListener;
import com.zhihu.android.pages.web.WebAuthHelper;
import com.zhihu.android.pages.web.contract.OauthWebContract;
import com.zhihu.android.request.AuthRequest;

public class OauthWebPresenter
    implements OauthWebContract.Presenter {
    /**
     * Query parameter read from the redirect URL; its value is the code passed to
     * requestAccessToken.
     */
    private static final String AUTHORIZATION_CODE = "authorization_code";
    /**
     * Nulled by destroy, and each use checks it, so titles or token results that arrive after that
     * never reach the view.
     */
    @Nullable
    private OauthWebContract.View mView;

    public OauthWebPresenter(@NonNull OauthWebContract.View view) {
        mView = view;
    }


    @Override
    public WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
            .LayoutParams.MATCH_PARENT));
        // All three setup steps must run before the view loads a URL, or the first page would load
        // without JavaScript or redirect interception.
        setWebSettings(webView);
        setWebChromeClient(webView);
        setWebViewClient(webView);
        return webView;
    }


    @Override
    public void loadOauthUrl() {
        if (mView != null) {
            mView.loadUrl(AuthRequest.getWebAuthUrl());
        }
    }

    private void setWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the redirect itself; other URLs,
                // and redirects lacking a code, fall through to the default handling.
                if (dealRedirectUrl(request)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

    }

    /**
     * Returns true only when the URL starts with the configured redirect URL and has a non-empty
     * authorization_code value; for example, R?authorization_code=abc sends abc to the token
     * request. Each of the token call's three outcomes goes to the shared web auth listener and
     * then closes the view.
     */
    private boolean dealRedirectUrl(WebResourceRequest request) {
        Uri redirectUrl = request.getUrl();
        if (isRedirectUrl(redirectUrl)) {
            String authorizationCode = getAuthorizationCode(redirectUrl);
            if (!TextUtils.isEmpty(authorizationCode)) {
                AuthRequest.requestAccessToken(authorizationCode, new AuthListener() {
                    @Override
                    public void onSuccess(AuthData data) {
                        WebAuthHelper.getWebAuthListener().onSuccess(data);
                        if (mView != null) {
                            mView.finishActivity();
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        WebAuthHelper.getWebAuthListener().onFailed(errCode, errMsg);
                        if (mView != null) {
                            mView.finishActivity();
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        WebAuthHelper.getWebAuthListener().onError(exception);
                        if (mView != null) {
                            mView.finishActivity();
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Prefix match, so with a configured redirect URL R, both R/extra and R?x=1 also count as
     * redirects.
     */
    private boolean isRedirectUrl(Uri redirectUrl) {
        if (redirectUrl != null) {
            String url = redirectUrl.toString();
            if (!TextUtils.isEmpty(url) && url.startsWith(AuthHelper.getInstance().getRedirectUrl())) {
                return true;
            }
        }
        return false;
    }

    private void setWebChromeClient(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mView != null) {
                    mView.setTextTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void setWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Cached copies are used even when stale; the network is used only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // JavaScript and DOM storage are turned on so the login page's scripts and web storage can
        // run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }


    @Override
    public void destroy() {
        // Only drops the view reference; the WebView and any pending token request are left as
        // they are.
        if (mView != null) {
            mView = null;
        }
    }

    /**
     * getQueryParameter returns the decoded first value, or null when the parameter is missing,
     * which dealRedirectUrl treats like an empty code.
     */
    private String getAuthorizationCode(Uri redirectUrl) {
        if (redirectUrl != null) {
            return redirectUrl.getQueryParameter(AUTHORIZATION_CODE);
        }
        return null;
    }
}
