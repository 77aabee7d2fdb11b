/*
 * Hosts the web authorization page. The presenter builds the WebView, which is inserted into the
 * root layout, and this activity serves as the View side of OauthWebContract through setTextTitle,
 * loadUrl and finishActivity.
 */
package com.zhihu.android.pages.web;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zhihu.android.library.R;
import com.zhihu.android.pages.web.contract.OauthWebContract;
import com.zhihu.android.pages.web.presenter.OauthWebPresenter;

public class OauthWebActivity extends AppCompatActivity implements OauthWebContract.View{

    private ViewGroup mRoot;
    private OauthWebContract.Presenter mPresenter;
    private WebView mWebView;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth_web);
        mPresenter = new OauthWebPresenter(this);
        // initViews must run before loadOauthUrl, because loadUrl dereferences mWebView.
        initViews();
        mPresenter.loadOauthUrl();
    }

    private void initViews(){
        mRoot = findViewById(R.id.root);
        tvTitle = findViewById(R.id.tv_title);
        mWebView = mPresenter.createWebView(this);
        mRoot.addView(mWebView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWebView != null){
            // The WebView is detached from the layout before destroy is called, and then the
            // reference is cleared; the presenter is released after that.
            mRoot.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if(mPresenter != null){
            mPresenter.destroy();
            mPresenter = null;
        }
    }

    @Override
    public void setTextTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void finishActivity() {
        // Skips finish while the activity is already finishing, for example when several outcomes
        // arrive one after another.
        if(!isFinishing()){
            finish();
        }
    }
}
