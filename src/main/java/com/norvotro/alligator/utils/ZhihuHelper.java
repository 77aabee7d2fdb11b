/*
 * Binds a Zhihu account and shares web pages to Zhihu as a Pin. bind runs the Zhihu web OAuth
 * flow, sends the access token and expiry to the app's bind endpoint, and reports one Boolean
 * through a Func callback. share checks the binding first; if the account is unbound and a top
 * Activity exists, it binds, shows a toast on failure, and then shares anyway. Share results reach
 * an optional CallBack, and toasts are shown for success and cancel.
 */
package com.norvotro.alligator.utils;

import android.app.Activity;
import android.widget.Toast;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.model.ZhihuLogin;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.utils.Func;
import com.norvotro.core.utils.ResUtils;
import com.zhihu.android.auth.AuthData;
import com.zhihu.android.auth.AuthHelper;
import com.zhihu.android.auth.AuthListener;
import com.zhihu.sdk.share.Pin;
import com.zhihu.sdk.share.ShareError;
import com.zhihu.sdk.share.ZhihuShare;
import com.zhihu.sdk.share.ZhihuShareListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ZhihuHelper {
    /**
     * The callback gets true only when OAuth succeeds, the backend returns code 0 and the updated
     * user reports Zhihu as bound; each other path gives false.
     */
    public static void bind(Activity activity, final Func<Boolean> callback) {
        final AuthListener authListener = new AuthListener() {
            @Override
            public void onSuccess(AuthData authData) {
                ZhihuLogin zhihuLogin = new ZhihuLogin();
                zhihuLogin.setAccess_token(authData.getAccessToken());
                // The expiry is stored as text, so 7200 becomes "7200".
                zhihuLogin.setExpires_in(String.valueOf(authData.getExpiresIn()));
                // The bind request runs on the io scheduler, and its result is handled on the
                // Android main thread.
                bindZhihu(zhihuLogin).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverAdapter<AlligatorResult<User>>() {
                            @Override
                            public void onNext(AlligatorResult<User> userResult) {
                                if (userResult != null) {
                                    if (userResult.code == 0) {
                                        AccountStore.updateUser(userResult.data);
                                        if (!AccountStore.getCurrentUser().isBindZhihu()) {
                                            callback.run(false);
                                        } else {
                                            callback.run(true);
                                        }
                                    } else {
                                        callback.run(false);
                                    }
                                } else {
                                    // A null result goes through onError, which reports false.
                                    onError(null);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                callback.run(false);
                            }
                        });
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.run(false);
            }

            @Override
            public void onError(Exception e) {
                callback.run(false);
            }
        };

        // Starts the web OAuth flow from the given Activity; authListener receives its outcome.
        AuthHelper.getInstance().webOauth(activity, authListener);
    }

    public static void share(final ShareUtils.ShareData shareData, final CallBack cb) {
        // When checkBind starts a bind, _share runs from the bind callback, so sharing stops here.
        if (checkBind(shareData, cb)) return;
        _share(shareData, cb);
    }

    private static void _share(final ShareUtils.ShareData shareData, final CallBack cb) {
        ZhihuShareListener listener = new ZhihuShareListener() {
            @Override
            public void onSuccess() {
                // On success a toast is shown and cb receives an empty string, because no token
                // comes from sharing. cb may be null at every outcome.
                UIManager.showToast("分享成功");
                if (cb != null) cb.onSuccess("");
            }

            @Override
            public void onError(ShareError shareError) {
                // Only the SDK's error message is passed on, and no toast is shown for errors.
                if (cb != null) cb.onError(shareError.message);
            }

            @Override
            public void onCancel() {
                UIManager.showToast("分享取消");
                if (cb != null) cb.onCancel();
            }
        };

        //create Pin from scratch
        Pin pin = Pin.newBuilder()
                .title(shareData.title)
                .url(shareData.url)
                .thumbnail(shareData.image)
                .build();

        // Get ZhihuShare instance
        ZhihuShare zhihuShare = ZhihuShare.newInstance();

        //share a Pin
        zhihuShare.share(pin, listener);
    }

    private static boolean checkBind(ShareUtils.ShareData shareData, CallBack cb) {
        if (!AccountStore.getCurrentUser().isBindZhihu()) {
            Activity activity = ActivityStackManager.getInstance().topActivity();
            // Without a top Activity no bind is possible, so false is returned and share continues
            // straight to _share on an unbound account.
            if (activity == null) return false;
            ZhihuHelper.bind(activity, success -> {
                if (!success) {
                    // The failure toast is shown before _share runs, and the share is still
                    // attempted.
                    UIManager.showToast(String.format(ResUtils.getString(R.string.share_unbind_fail_msg), "知乎"), Toast.LENGTH_LONG);
                }
                _share(shareData, cb);
            });
            return true;
        }
        return false;
    }

    private static Observable<AlligatorResult<User>> bindZhihu(ZhihuLogin zhihuLogin) {
        // The ZhihuLogin is serialized by JsonUtil and wrapped under a "zhihu" key, giving
        // {"zhihu":{...}}.
        String jsonString = "{\"zhihu\":" + JsonUtil.getInstance().toJson(zhihuLogin) + "}";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonString);
        return AlligatorHttpService.alligatorAPI.bind(body).asObservable();
    }

    public interface CallBack {
        /**
         * In this file onSuccess is only ever called with an empty string, from _share.
         */
        void onSuccess(String token);

        void onError(String error);

        void onCancel();
    }
}
