/*
 * Receives WeChat SDK results for login and share requests and forwards each one to the WXHelper
 * callback registered for that request. onCreate must run first: it creates and registers the
 * IWXAPI that onNewIntent and onActivityResult reuse, and handleIntent dispatches into onResp. The
 * activity shows nothing and closes itself once a response is handled, with transitions turned off
 * on entry and exit.
 */
package com.norvotro.alligator.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.norvotro.alligator.utils.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared with resp.getType(); they match the SDK's command codes for auth and send-message.
     */
    private static final int TYPE_LOGIN = 1;
    private static final int TYPE_SHARE = 2;

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // The third argument turns on the SDK's signature check of the calling app.
        api = WXAPIFactory.createWXAPI(this, WxAPI.WX_APP_ID, true);
        api.registerApp(WxAPI.WX_APP_ID);
        try {
            boolean ret = api.handleIntent(getIntent(), this);
            // False means the intent carried no WeChat message, so onResp will never run and the
            // empty activity closes here.
            if (!ret) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        api.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String errMsg = null;
        String code = null;
        switch (resp.errCode) {
            // Only a login response yields an auth code; a successful share calls onSuccess with
            // null.
            case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() == TYPE_LOGIN) {
                    if (resp instanceof SendAuth.Resp) {
                        code = ((SendAuth.Resp) resp).code;
                    }
                } else if (resp.getType() == TYPE_SHARE) {
                }
                WXHelper.CallBack callBack = WXHelper.findCallback(resp.transaction);
                if (callBack != null) {
                    callBack.onSuccess(code);
                }
                break;
            // errMsg stays null for types other than login and share, and only a denied share
            // shows a toast.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (resp.getType() == TYPE_LOGIN) {
                    errMsg = "授权被拒绝";
                } else if (resp.getType() == TYPE_SHARE) {
                    errMsg = "分享请求被拒绝";
                    Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
                }
                callBack = WXHelper.findCallback(resp.transaction);
                if (callBack != null) {
                    callBack.onError(errMsg);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (resp.getType() == TYPE_LOGIN) {
                } else if (resp.getType() == TYPE_SHARE) {
                    Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                }
                callBack = WXHelper.findCallback(resp.transaction);
                if (callBack != null) {
                    callBack.onCancel();
                }
                break;
            // Any other error code passes the SDK's own errStr to onError.
            default:
                callBack = WXHelper.findCallback(resp.transaction);
                if (callBack != null) {
                    callBack.onError(resp.errStr);
                }
                break;
        }
        // Runs after every branch, so each response closes the activity; the override after finish
        // suppresses the exit animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
