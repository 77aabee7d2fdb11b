/*
 * Drives the login screen: each entry point (account and password, loginByWeixin, loginByQQ,
 * loginByZhihu) sets progressState, obtains a credential and hands it to LoginRepository, whose
 * stream runs on the io scheduler and reports back on the main thread. Every reply is judged the
 * same way: a non-null AlligatorResult with code 0 is stored through AccountStore and posted as
 * loginSuccess, and anything else goes to loginFail. The loginByZhihu(Activity) flow also needs
 * the view to call onResume, since isLoginZhiHu is how progress is reset when the user returns
 * from the web authorization.
 */
package com.norvotro.alligator.login;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableBoolean;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.LoginQQResponse;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.model.ZhihuLogin;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.ActivityStackManager;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.alligator.utils.WXHelper;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.SingleLiveEvent;
import com.zhihu.android.auth.AuthData;
import com.zhihu.android.auth.AuthHelper;
import com.zhihu.android.auth.AuthListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginViewModel extends BaseViewModel {

    /**
     * Fired once per loginByOtherWay call; package-private so the view in this package can observe
     * it and switch to the other login options.
     */
    final SingleLiveEvent<Void> showLoginOtherWayCommand = new SingleLiveEvent<>();

    /**
     * Bound to the progress indicator; set true at the start of every login path and cleared only
     * by loginFail and onResume, so a successful login leaves it set and relies on loginSuccess
     * instead.
     */
    public final ObservableBoolean progressState = new ObservableBoolean(false);

    //登录成功
    public final MutableLiveData<Boolean> loginSuccess = new MutableLiveData<>();

    private final LoginRepository repository;
    /**
     * Receives the outcome of AuthHelper.webOauth started by loginByZhihu(Activity); success
     * forwards the AuthData to the private overload, and both failure callbacks funnel into
     * loginFail.
     */
    private AuthListener authListener = new AuthListener() {

        @Override
        public void onSuccess(AuthData authData) {
            // Set again because onResume may already have cleared progress once the web
            // authorization screen returned, while the server exchange is still to come.
            progressState.set(true);
            loginByZhihu(authData);
        }

        @Override
        public void onFailed(int i, String s) {
            loginFail(s);
        }

        @Override
        public void onError(Exception e) {
            loginFail(e.getMessage());
        }
    };
    /**
     * True between loginByZhihu(Activity) and the next onResume; it limits onResume's reset to
     * that flow so other logins keep their progress state.
     */
    private boolean isLoginZhiHu = false;

    public LoginViewModel(@NonNull Application application) {
        super(application);
        repository = new LoginRepository();
    }

    public void loginByOtherWay() {
        showLoginOtherWayCommand.call();
    }

    public void openPrivateWeb() {
        UIManager.openWeb("http://legal.example/privacy_and_terms.html", false, null);
    }

    /**
     * The reply is delivered on the main thread, which loginSuccess.setValue needs; code 0 is the
     * only success value, any other code shows the server's desc, and a stream error shows a fixed
     * network message.
     */
    void loginWithAccount(String account, String pwd) {
        progressState.set(true);
        repository.loginWithAccount(account, pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<User>>() {
                    @Override
                    public void onNext(AlligatorResult<User> userAlligatorResult) {
                        if (userAlligatorResult == null || userAlligatorResult.code != 0) {
                            loginFail(userAlligatorResult.desc);
                        } else {
                            AccountStore.updateAccount(userAlligatorResult);
                            loginSuccess.setValue(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginFail("网络错误");
                    }
                });
    }

    /**
     * progressState is set before the install check, so the not-installed branch must still go
     * through loginFail to clear it; cancel and error both end the flow, with an empty error text
     * replaced by a default message.
     */
    public void loginByWeixin() {
        progressState.set(true);
        if (WXHelper.isInstalled()) {
            WXHelper.login(new WXHelper.CallBack() {
                @Override
                public void onSuccess(String code) {
                    loginWithWx(code);
                }

                @Override
                public void onError(String errorMsg) {
                    loginFail(TextUtils.isEmpty(errorMsg) ? "登录失败" : errorMsg);
                }

                @Override
                public void onCancel() {
                    loginFail("微信登录取消");
                }
            });
        } else {
            loginFail("登录请先安装微信客户端");
        }
    }

    private void loginWithWx(String code) {
        repository.loginWithWx(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<User>>() {
                    @Override
                    public void onNext(AlligatorResult<User> userAlligatorResult) {
                        if (userAlligatorResult == null || userAlligatorResult.code != 0) {
                            loginFail(userAlligatorResult.desc);
                        } else {
                            AccountStore.updateAccount(userAlligatorResult);
                            loginSuccess.setValue(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginFail("网络错误");
                    }
                });
    }


    /**
     * Shared failure sink for every path: shows the message as a toast and clears progressState so
     * the screen becomes usable again.
     */
    private void loginFail(String message) {
        UIManager.showToast(message);
        progressState.set(false);
    }

    void loginByQQ() {
        progressState.set(true);
        if (QQHelper.isInstalled()) {
            // The SDK login needs an Activity, taken from the top of ActivityStackManager rather
            // than passed in; its success payload is a JSON string parsed into LoginQQResponse
            // before the server call.
            QQHelper.login(ActivityStackManager.getInstance().topActivity(), new QQHelper.CallBack() {
                @Override
                public void onSuccess(String qqResponse) {
                    LoginQQResponse loginQQResponse = JsonUtil.getInstance().fromJsonSafe(qqResponse, LoginQQResponse.class);
                    loginWithQQ(loginQQResponse);
                }

                @Override
                public void onError(String message) {
                    loginFail(message);
                }

                @Override
                public void onCancel() {
                    loginFail("取消qq登录");
                }
            });
        } else {
            loginFail("登录请先安装QQ客户端");
        }
    }

    private void loginWithQQ(LoginQQResponse loginQQResponse) {
        repository.loginWithQQ(loginQQResponse)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<User>>() {
                    @Override
                    public void onNext(AlligatorResult<User> userAlligatorResult) {
                        if (userAlligatorResult == null || userAlligatorResult.code != 0) {
                            loginFail(userAlligatorResult.desc);
                        } else {
                            AccountStore.updateAccount(userAlligatorResult);
                            loginSuccess.setValue(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginFail("网络错误");
                    }
                });
    }


    /**
     * Marks isLoginZhiHu before starting webOauth so onResume can tell the screen is resuming from
     * this flow; the result arrives through authListener.
     */
    void loginByZhihu(Activity activity) {
        progressState.set(true);
        isLoginZhiHu = true;
        AuthHelper.getInstance().webOauth(activity, authListener);
    }

    /**
     * Must be called from the view's resume; after a loginByZhihu(Activity) start it clears
     * progress once and resets the flag, and otherwise does nothing.
     */
    void onResume() {
        if (isLoginZhiHu) {
            progressState.set(false);
            isLoginZhiHu = false;
        }
    }

    /**
     * Converts the AuthData into a ZhihuLogin request, with the expiry turned into text (an expiry
     * of 7200 is sent as "7200"), and handles the reply like the other login paths.
     */
    private void loginByZhihu(AuthData authData) {
        ZhihuLogin zhihuLogin = new ZhihuLogin();
        zhihuLogin.setAccess_token(authData.getAccessToken());
        zhihuLogin.setExpires_in(String.valueOf(authData.getExpiresIn()));

        repository.loginWithZhihu(zhihuLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<User>>() {
                    @Override
                    public void onNext(AlligatorResult<User> userAlligatorResult) {
                        if (userAlligatorResult == null || userAlligatorResult.code != 0) {
                            loginFail(userAlligatorResult.desc);
                        } else {
                            AccountStore.updateAccount(userAlligatorResult);
                            loginSuccess.setValue(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginFail("网络错误");
                    }
                });
    }


}
