/*
 * Handles WeChat login, web-page sharing and binding WeChat to the current account through the
 * WeChat open SDK and the app's bind endpoint. Each login or share request gets a random UUID
 * transaction, and its callback is stored weakly in callBackMap under that id so findCallback can
 * later match a response to it. share first checks that the account is bound. If it is not, share
 * runs a login, posts the returned code to the backend, and then shares whatever the bind result
 * was, showing a toast when binding failed.
 */
package com.norvotro.alligator.utils;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.common.exttask.ConcurrentManager;
import com.norvotro.core.utils.Func;
import com.norvotro.core.utils.ResUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WXHelper {
    /**
     * Every IWXAPI created in this class uses this app id.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * The map is synchronized because _share writes to it from a ConcurrentManager thread while
     * login and findCallback use it from their callers' threads. Only weak references are held, so
     * callers must keep their callback reachable until a result arrives.
     */
    private static final Map<String, WeakReference<CallBack>> callBackMap = Collections.synchronizedMap(new HashMap<>());
    /** Strong reference to the pending bind login callback until it reports a result. */
    private static CallBack bindCallBack;

    public static void login(CallBack cb) {
        // The same UUID is sent as both state and transaction, so a response can be traced back to
        // the entry in callBackMap.
        String transaction = UUID.randomUUID().toString();
        callBackMap.put(transaction, new WeakReference<>(cb));
        // A new IWXAPI is created and registered with the app id before the auth request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(AlligatorApplication.getApplication(), WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = transaction;
        req.transaction = transaction;
        api.sendReq(req);
    }

    public static boolean isInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(AlligatorApplication.getApplication(), WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api.isWXAppInstalled();
    }

    /**
     * Returns null both when the id is unknown and when its callback has already been
     * garbage-collected.
     */
    public static CallBack findCallback(String transId) {
        WeakReference<CallBack> reference = callBackMap.get(transId);
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    /**
     * Declares no elements and no allowed values, so it only labels the int parameters and any int
     * is accepted.
     */
    public @interface Type {

    }

    /**
     * These two values are the expected type arguments: SHARE_TO_WX targets a chat session and
     * SHARE_TO_WXTL the timeline.
     */
    public static final int SHARE_TO_WX = SendMessageToWX.Req.WXSceneSession;
    public static final int SHARE_TO_WXTL = SendMessageToWX.Req.WXSceneTimeline;

    public static void share(final ShareUtils.ShareData shareData, @Type final int type, final CallBack cb) {
        // When binding is needed, checkBindBeforeShare has already arranged for _share to run
        // after the bind, so sharing stops here.
        if (checkBindBeforeShare(shareData, type, cb)) return;
        _share(shareData, type, cb);
    }

    private static void _share(final ShareUtils.ShareData shareData, @Type final int type, final CallBack cb) {
        // The work runs on the ConcurrentManager executor because the Glide submit().get() call
        // below blocks until the image has loaded.
        ConcurrentManager.getInsance().execute(() -> {
            String transaction = UUID.randomUUID().toString();
            callBackMap.put(transaction, new WeakReference<>(cb));
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = shareData.url;
            WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
            msg.title = shareData.title;
            msg.description = shareData.desc;
            try {
                // The thumbnail is fetched as a 100x100 Bitmap. If loading fails, the exception is
                // printed and the message is sent without a thumbnail.
                Bitmap bitmap = Glide.with(AlligatorApplication.getApplication())
                        .asBitmap()
                        .load(shareData.image)
                        .submit(100, 100)
                        .get();
                msg.setThumbImage(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction;
            req.message = msg;
            // req.scene takes the type argument directly.
            req.scene = type;
            IWXAPI api = WXAPIFactory.createWXAPI(AlligatorApplication.getApplication(), WX_APP_ID, true);
            api.sendReq(req);
        });

    }

    private static boolean checkBindBeforeShare(ShareUtils.ShareData shareData, int type, CallBack cb) {
        // The current user is dereferenced, so a user must be logged in.
        if (!AccountStore.getCurrentUser().isBindWx()) {
            bindWX(success -> {
                // The share runs whether the bind succeeded or not; a failure only adds a long
                // toast built from share_unbind_fail_msg with the WeChat name filled in.
                WXHelper._share(shareData, type, cb);
                if (!success) {
                    UIManager.showToast(String.format(ResUtils.getString(R.string.share_unbind_fail_msg), "微信"), Toast.LENGTH_LONG);
                }
            });
            return true;
        }
        return false;
    }

    private static void bindWX(Func<Boolean> callback) {
        WXHelper.login(new WXHelper.CallBack() {
            {
                // The instance initializer stores this anonymous callback strongly, because login
                // keeps only a WeakReference to it; without this the callback could be collected
                // before WeChat replies.
                bindCallBack = this;
            }

            @Override
            public void onSuccess(String code) {
                // Each of the three outcomes clears bindCallBack, so the strong reference lasts
                // only until the first result.
                bindCallBack = null;
                // The bind request runs on the io scheduler, and its result is delivered on the
                // Android main thread.
                bind(code)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverAdapter<AlligatorResult<User>>() {
                            @Override
                            public void onNext(AlligatorResult<User> userResult) {
                                if (userResult != null) {
                                    // The callback reports true only when the response code is 0
                                    // and the updated user then reports WeChat as bound; any other
                                    // code reports false.
                                    if (userResult.code == 0) {
                                        AccountStore.updateUser(userResult.data);
                                        if (!AccountStore.getCurrentUser().isBindWx()) {
                                            callback.run(false);
                                        } else {
                                            callback.run(true);
                                        }
                                    } else {
                                        callback.run(false);
                                    }
                                } else {
                                    // A null result is sent to onError, so it also reports false.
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
            public void onError(String error) {
                bindCallBack = null;
                callback.run(false);
            }

            @Override
            public void onCancel() {
                bindCallBack = null;
                callback.run(false);
            }
        });
    }

    public static Observable<AlligatorResult<User>> bind(String code) {
        // The code is placed unescaped inside the JSON and the qq field is set to null; for
        // example, code abc gives {"qq":null,"wechat":{"code":"abc"}}.
        String jsonString = "{\"qq\":null,\"wechat\":{\"code\":\"" + code + "\"}}";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonString);
        // ZhihuHelper.bindZhihu uses this same bind endpoint with a different body.
        return AlligatorHttpService.alligatorAPI.bind(body).asObservable();
    }

    /**
     * onSuccess receives the auth code, which bindWX forwards to bind.
     */
    public interface CallBack {
        void onSuccess(String code);

        void onError(String error);

        void onCancel();
    }
}
