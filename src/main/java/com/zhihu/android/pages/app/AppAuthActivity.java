/*
 * Hosts the app-to-app authorization screen. It creates an AppPresenter bound to itself, shows a
 * spinner and at once asks the presenter to launch the external authorization activity. Results
 * come back through onActivityResult or onNewIntent and go to the presenter. The presenter then
 * either finishes this activity or calls showOauthView, which swaps the spinner for the authorize
 * button.
 */
package com.zhihu.android.pages.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zhihu.android.library.R;
import com.zhihu.android.pages.app.contract.AppContract;
import com.zhihu.android.pages.app.presenter.AppPresenter;

public class AppAuthActivity extends AppCompatActivity implements AppContract.View {

    private AppContract.Presenter mPresenter;
    private ProgressBar mProgressBar;
    private Button mBtAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_auth);
        // The presenter must exist before oAuthApp runs and before the button can fire; initViews
        // must precede setListeners because mBtAuth is assigned there.
        mPresenter = new AppPresenter(this);
        initViews();
        setListeners();
        setTitle("授权中");
        mPresenter.oAuthApp(this);
    }

    private void setListeners() {
        mBtAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPresenter is cleared in onDestroy, so a click after destruction does nothing.
                if (mPresenter != null) {
                    mPresenter.startOauth();
                }
            }
        });
    }

    private void initViews() {
        mProgressBar = findViewById(R.id.progress);
        mBtAuth = findViewById(R.id.bt_auth);
        mProgressBar.setVisibility(View.VISIBLE);
        mBtAuth.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
            // The presenter also drops its view reference, so late callbacks stop touching this
            // activity.
            mPresenter = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mPresenter != null) {
            mPresenter.onNewIntent(intent);
        }
    }

    @Override
    public void showOauthView() {
        mProgressBar.setVisibility(View.GONE);
        mBtAuth.setVisibility(View.VISIBLE);
    }
}
