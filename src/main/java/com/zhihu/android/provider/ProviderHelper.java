/*
 * Reads the signed-in account from another app's content provider and reports the outcome through
 * ProviderCallback. A found record's refresh token is checked with AuthRequest. The record is
 * saved and passed to onSuccess only when that check succeeds.
 */
package com.zhihu.android.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zhihu.android.request.AuthRequest;
import com.zhihu.android.request.ResponseCallback;

public class ProviderHelper {
    private static final String AUTHORITY = "com.zhihu.android.account.auth.provider";
    private static final String PATH = "account";
    /**
     * Fixed content URI of the account provider; getProviderDatas queries it with QueryModel's
     * column list.
     */
    public static final Uri USER_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    private static final String release = "com.zhihu.android";
    private static final String alpha = "com.zhihu.android.alpha";

    /**
     * 检查知乎参数是否合法
     *
     * @param context  context
     * @param callback 回调
     */
    public static void getProviderDatas(Context context, ProviderCallback callback) {
        Cursor cursor = null;
        try {
            // A null cursor is read as the provider being absent, so appIsNotInstalled is
            // reported; an empty cursor means the app has no logged-in account.
            cursor = context.getContentResolver()
                    .query(USER_CONTENT_URI, QueryModel.getStrings(), null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    callback.appIsNotLogin();
                } else {
                    ProviderData data = QueryModel.parseQuery(cursor);
                    if (data != null) {
                        // The record was copied into data before this call, so these callbacks
                        // don't depend on the cursor that the finally block closes.
                        AuthRequest.checkRefreshTokenValide(data.getRefresh_token(), new ResponseCallback() {
                            @Override
                            public void onSuccess(String responseStr) {
                                AuthRequest.saveDatas(data);
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(int errcode, String errMsg) {
                                callback.onError(errMsg);
                            }

                            @Override
                            public void onError(Exception exception) {
                                callback.onError(exception.getMessage());
                            }
                        });
                    } else {
                        callback.onError("获取数据异常");
                    }
                }
            } else {
                callback.appIsNotInstalled();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            callback.signatureOrPermissionIsIllegal();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("未知错误");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
