/*
 * Unwraps the service's JSON envelope from raw response bodies. success reads "code" and "data",
 * then calls onSuccess only when the code is 20000 and onFailed otherwise. failed and error pass
 * straight through to the abstract methods.
 */
package com.zhihu.android.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseCallback implements BaseResponseCallback {

    /**
     * The envelope's own success code, which is separate from HTTP 200.
     */
    public static final int SUCCESS_RESPONSE_CODE = 20000;

    /**
     * 请求成功
     * @param data 返回的数据
     */
    public abstract void onSuccess(String data);

    /**
     * 请求失败
     * @param responseCode 响应码
     * @param errorMessage 错误信息
     */
    public abstract void onFailed(int responseCode, String errorMessage);

    /**
     * 请求出错
     * @param e 异常
     */
    public abstract void onError(Exception e);

    @Override
    public void success(String s) {
        if (TextUtils.isEmpty(s)) {
            onError(new Exception("数据为空"));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A body without an integer "code" throws, and the outer catch reports it through
            // onError. For example, {"data":1} goes to onError.
            int code = jsonObject.getInt("code");
            try {
                // When "data" is absent, s keeps the whole body, so onSuccess or onFailed receives
                // the full text.
                s = jsonObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
                // 可能没有data项
            }
            if (code == SUCCESS_RESPONSE_CODE) {
                onSuccess(s);
            } else {
                // On this path onFailed receives the envelope code, not an HTTP status.
                onFailed(code, s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(e);
        }
    }

    @Override
    public void failed(int responseCode, String errorMessage) {
        onFailed(responseCode, errorMessage);
    }

    @Override
    public void error(Exception e) {
        onError(e);
    }
}
