/*
 * Runs QQ login and sharing through QQApiActivity and links a QQ account to the signed-in user.
 * Each request stores its callback in a shared static map under a fresh random key and passes that
 * key to the activity, which can get the callback back through findCallback. Sharing first checks
 * whether the current user is bound to QQ. If not, it runs a login, posts the login result to the
 * bind endpoint and updates the stored user, then shares whether or not binding worked.
 */
package com.norvotro.alligator.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.LoginQQResponse;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.qqapi.QQApiActivity;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.utils.Func;
import com.norvotro.core.utils.ResUtils;
import com.tencent.tauth.Tencent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * QQ 辅助处理类
 */
public class QQHelper {
  /**
   * Callbacks are held weakly, so a caller must keep its callback reachable until a result
   * arrives; otherwise findCallback yields null for its key.
   */
  private static final Map<String, WeakReference<CallBack>> callBackMap = new HashMap<>();
  /** Strong reference to the pending bind login callback until it reports a result. */
  private static CallBack bindCallBack;
  public static final String KEY_SHARE_TO = "key_share_to";
  public static final String KEY_SHARE_DATA = "key_share_data";
  public static final int SHARE_TO_QQ = 0;
  public static final int SHARE_TO_QQ_QZONE = 1;
  /**
   * Marks int parameters meant to carry SHARE_TO_QQ or SHARE_TO_QQ_QZONE.
   */
  public @interface Type{}

  /**
   * 登录回调
   */
  public interface CallBack{
    /**
     * 登录成功的回调，返回的信息为Json
     */
    void onSuccess(String response);

    /**
     * 登录回调失败
     */
    void onError(String message);

    /**
     * 登录取消回调
     */
    void onCancel();
  }

  /**
   * 登录到QQ
   */
  public static void login(Context context , CallBack callBack){
    String unique = UUID.randomUUID().toString();
    callBackMap.put(unique , new WeakReference<>(callBack));
    startActivity(context, QQApiActivity.LOGIN, unique, null);
  }

  private static void startActivity(Context context , int action, String unique , Bundle extData){
    Intent intent = new Intent(context , QQApiActivity.class);
    intent.putExtra("unique" , unique);
    intent.putExtra("action" , action);
    // extData is null for logins; for shares it carries the share data and the target.
    intent.putExtra("ext_data" , extData);
    context.startActivity(intent);
  }

  /**
   * 判断本地是否安装了QQ或Tim
   */
  public static boolean isInstalled(){
    // True if the Tencent SDK reports QQ as installed, or else if the package scan in
    // isInstalledTim finds com.tencent.tim.
    return (Tencent.createInstance("YOUR_QQ_APP_ID", AlligatorApplication.getApplication()).isQQInstalled(AlligatorApplication.getApplication())) || isInstalledTim();
  }
  /**
   * 判断本地是否安装了Tim
   */
  public static boolean isInstalledTim(){
    PackageManager manager = AlligatorApplication.getApplication().getPackageManager();
    // Walks every installed package comparing names; a null list counts as not installed.
    List<PackageInfo> pkgList = manager.getInstalledPackages(0);
    if (null != pkgList){
      for (int i = 0; i < pkgList.size(); i++){
        PackageInfo pI = pkgList.get(i);
        if (pI.packageName.equals("com.tencent.tim"))
          return true;
      }
    }
    return false;
  }

  public static CallBack findCallback(String key){
    WeakReference<CallBack> callBackWeakReference = callBackMap.get(key);
    CallBack callBack = null;
    if (callBackWeakReference!=null) {
      // Null when the key was never registered or its callback has already been collected.
      callBack = callBackWeakReference.get();
    }
    return callBack;
  }

  public static void share(ShareUtils.ShareData data, @Type int to,CallBack callback) {
    // A true result means sharing waits until the bind attempt finishes.
    if (checkBindBeforeShare(data,to,callback)) return;
    _share(data, to,callback);
  }

  private static void _share(ShareUtils.ShareData data, @Type int to,CallBack callback) {
    String unique = UUID.randomUUID().toString();
    callBackMap.put(unique , new WeakReference<>(callback));
    Bundle bundle = new Bundle();
    bundle.putSerializable(KEY_SHARE_DATA,data);
    bundle.putInt(KEY_SHARE_TO,to);
    // The top activity serves as the context, so a share needs an activity on the stack.
    startActivity(ActivityStackManager.getInstance().topActivity(),QQApiActivity.SHARE, unique, bundle);
  }

  private static boolean checkBindBeforeShare(ShareUtils.ShareData data, @Type int to, CallBack callback) {
    if (!AccountStore.getCurrentUser().isBindQQ()) {
      bindQQ(bindSuccess -> {
        if (!bindSuccess) {
          String msg = String.format(ResUtils.getString(R.string.share_unbind_fail_msg),"QQ");
          UIManager.showToast(msg,Toast.LENGTH_LONG);
        }
        // Sharing still goes ahead after a failed bind, once the failure toast has been shown.
        _share(data,to,callback);
      });
      return true;
    }
    return false;
  }

  private static void bindQQ(Func<Boolean> callback) {
    login(ActivityStackManager.getInstance().topActivity(), new CallBack() {
      {
        // Set during construction, before login stores only a weak reference to this object.
        bindCallBack = this;
      }

      @Override
      public void onSuccess(String response) {
        bindCallBack = null;
        // The login JSON is parsed into LoginQQResponse and sent to bind on an IO thread, with
        // results delivered on the main thread. True is reported only when the server returns code
        // 0 and the refreshed user is bound to QQ.
        QQHelper.bind(JsonUtil.getInstance().fromJsonSafe(response, LoginQQResponse.class))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new ObserverAdapter<AlligatorResult<User>>(){
            @Override
            public void onNext(AlligatorResult<User> result) {
              if (result != null) {
                if (result.code == 0) {
                  AccountStore.updateUser(result.data);
                  if (AccountStore.getCurrentUser().isBindQQ()) {
                    callback.run(true);
                  }else {
                    callback.run(false);
                  }
                }else {
                  callback.run(false);
                }
              }else {
                // A null result is routed to onError, which reports false.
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
      public void onError(String message) {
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

  public static Observable<AlligatorResult<User>> bind(LoginQQResponse loginQQResponse) {
    // The body nests the serialized login response under "qq", next to a "wechat" object.
    String json = "{\"qq\":"+ JsonUtil.getInstance().toJson(loginQQResponse)+",\"wechat\":{\"code\":\"\"}}";
    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    return AlligatorHttpService.alligatorAPI.bind(body).asObservable();
  }
}
