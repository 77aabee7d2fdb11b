package com.norvotro.alligator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page in the app (utils.UIManager.openWeb): extra "url", and "post" with "postParam" to
 * POST that body to it instead of loading it. Links open in the same view; Back goes back in it.
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (intent.getBooleanExtra("post", false)) {
            String postParam = intent.getStringExtra("postParam");
            webView.postUrl(url, postParam == null ? new byte[0] : postParam.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
