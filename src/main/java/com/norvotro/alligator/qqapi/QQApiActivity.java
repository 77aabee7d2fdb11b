/*
 * Runs one QQ login or share request through the Tencent SDK and reports the outcome to a callback
 * looked up in QQHelper by the "unique" extra. onCreate reads the "action" extra. LOGIN starts an
 * SDK login, SHARE builds QQ or Qzone share parameters from the "ext_data" bundle, and any other
 * value finishes the activity at once. Every SDK outcome, from login or share, goes to the one
 * loginListener, which forwards success, error or cancel to the callback and then finishes.
 * onActivityResult must pass returned data back to the SDK, because that is how the listener gets
 * called.
 */
package com.norvotro.alligator.qqapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.norvotro.alligator.utils.ActivityStackManager;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Arrays;

public class QQApiActivity extends AppCompatActivity {

    public static final String ACTION = "action";
    public static final String EXT_DATA = "ext_data";
    public static final String UNIQUE = "unique";

    public static final int LOGIN = 0;
    public static final int SHARE = 1;

    private Tencent mTencent;

    private QQHelper.CallBack callBack;
    private int action;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations opens the activity without a visible transition.
        overridePendingTransition(0, 0);
        if (getIntent() == null) {
            finish();
            return;
        }
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // The callback can be null when no entry matches the key, so every listener method checks
        // it before use.
        callBack = QQHelper.findCallback(getIntent().getStringExtra(UNIQUE));
        // A missing extra gives -1, which falls to the default branch and finishes the activity.
        action = getIntent().getIntExtra(ACTION, -1);
        switch (action) {
            case LOGIN:
                // The login is started from the topmost activity tracked by ActivityStackManager,
                // not from this activity, but results still come back through this activity's
                // listener.
                mTencent.login(ActivityStackManager.getInstance().topActivity(),
                        "all",
                        loginListener);
                break;
            case SHARE:
                Bundle bundle = getIntent().getBundleExtra(EXT_DATA);
                // For SHARE the "ext_data" bundle must be present, and its int "key_share_to"
                // picks the target in initShare.
                initShare(bundle.getInt("key_share_to"), bundle);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Shared by login and both share paths, so a finished share also reaches callBack.onSuccess
     * with the SDK result's toString text.
     */
    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (callBack != null) {
                callBack.onSuccess(o.toString());
            }
            finish();
        }

        @Override
        public void onError(UiError uiError) {
            if (callBack != null) {
                callBack.onError(uiError.errorMessage);
            }
            finish();
        }

        @Override
        public void onCancel() {
            if (callBack != null) {
                callBack.onCancel();
            }
            finish();
        }
    };

    /**
     * Type QQHelper.SHARE_TO_QQ shares to QQ and SHARE_TO_QQ_QZONE to Qzone. Any other type sends nothing.
     */
    private void initShare(int type, Bundle bundle) {
        // The share data is read before the switch, so "key_share_data" must hold a
        // ShareUtils.ShareData even when the type matches neither case.
        ShareUtils.ShareData shareData = (ShareUtils.ShareData) bundle.getSerializable("key_share_data");
        Bundle param;
        switch (type) {
            case QQHelper.SHARE_TO_QQ:
                param = new Bundle();
                param.putInt("req_type", 1);
                param.putString("title", shareData.title);
                param.putString("summary", shareData.desc);
                param.putString("imageUrl", shareData.image);
                param.putString("targetUrl", shareData.url);
                mTencent.shareToQQ(this,
                        param,
                        loginListener);
                break;
            case QQHelper.SHARE_TO_QQ_QZONE:
                param = new Bundle();
                param.putInt("req_type", 0);
                param.putString("title", shareData.title);
                param.putString("summary", shareData.desc);
                // Qzone takes the image as a one-element string list, while the QQ branch passes a
                // single string.
                param.putStringArrayList("imageUrl", new ArrayList<>(Arrays.asList(shareData.image)));
                param.putString("targetUrl", shareData.url);
                mTencent.shareToQzone(this, param, loginListener);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the result to the Tencent SDK
        mTencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        // Only for this request code and the three listed result codes is the data also passed to
        // handleResultData with the same listener.
        if (requestCode == 10100) {
            if (resultCode == 10103 ||
                    resultCode == 10104 ||
                    resultCode == 11103) {
                Tencent.handleResultData(data, loginListener);
            }
        }
    }
}
