/*
 * Holds the profile screen's user and drives the linking and unlinking of outside accounts.
 * loadUserTask wraps the repository's user-info task and turns on caching only for the signed-in
 * account. Each bind flow first gets a credential from a login helper or auth SDK, then sends it
 * through ProfileRepository on an io thread and handles the reply on the main thread. On code 0 it
 * publishes the returned user to user and stores it in AccountStore. Unbind flows send a type
 * string and, on success, change AccountStore's current user in place without setting user.
 * Failures in all flows end in a toast.
 */
package com.norvotro.alligator.profile;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.LoginQQResponse;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.model.ZhihuLogin;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.alligator.utils.WXHelper;
import com.norvotro.core.mvvm.BaseViewModel;
import com.zhihu.android.auth.AuthData;
import com.zhihu.android.auth.AuthHelper;
import com.zhihu.android.auth.AuthListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ProfileViewModel extends BaseViewModel {

    /**
     * The repository has no state, so one instance serves every call.
     */
    private final ProfileRepository repo = new ProfileRepository();

    /**
     * Set with setValue only from subscribers that observe on the main thread, as setValue
     * requires.
     */
    final MutableLiveData<User> user = new MutableLiveData<>();

    public ProfileViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * All cached results share the single key "profile_user", so only the signed-in account's
     * profile is cached and another user's profile never overwrites it; the TypeToken keeps the
     * generic type for reading the cache back.
     */
    AlligatorLoadTask<User> loadUserTask(String userId) {
        AlligatorLoadTask<User> task = repo.loadUserInfo(userId);
        if (AccountStore.currentAccountId().equals(userId)) {
            task.cache("profile_user", true, new TypeToken<AlligatorResult<User>>() {
            }.getType());
        }
        return task;
    }

    /**
     * Starts login from the fragment's current activity, so the fragment has to be attached when
     * this is called.
     */
    void bindQQ(Fragment fragment) {

        QQHelper.login(fragment.getActivity(), new QQHelper.CallBack() {
            @Override
            public void onSuccess(String value) {
                // Parses the callback's JSON into LoginQQResponse and sends it with a null WX
                // code.
                final LoginQQResponse qqInfo = JsonUtil.getInstance().fromJsonSafe(value, LoginQQResponse.class);
                bind(qqInfo, null);
            }

            @Override
            public void onError(String msg) {
                UIManager.showToast(msg);
            }

            @Override
            public void onCancel() {
                UIManager.showToast("取消qq绑定");
            }
        });
    }

    void bindWx() {
        WXHelper.login(new WXHelper.CallBack() {
            @Override
            public void onSuccess(String code) {
                // Sends the code with null QQ info; the repository writes both keys into the body
                // regardless.
                bind(null, code);
            }

            @Override
            public void onError(String msg) {
                // Falls back to a fixed message when msg is null or empty.
                UIManager.showToast(TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }

            @Override
            public void onCancel() {
                UIManager.showToast("取消绑定微信");
            }
        });
    }


    /**
     * Used by both the QQ and WX paths; the body is built on the calling thread, while the request
     * runs on io and the reply is handled on the main thread.
     */
    private void bind(LoginQQResponse qqInfo, String wxCode) {
        repo.bind(qqInfo, wxCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<User>>() {
                    @Override
                    public void onNext(AlligatorResult<User> userAlligatorResult) {
                        // A null result goes to the generic failure toast, a non-zero code shows
                        // the server's desc, and code 0 always shows success but updates user and
                        // AccountStore only when data is non-null.
                        if (userAlligatorResult != null) {
                            if (userAlligatorResult.code == 0) {
                                if (userAlligatorResult.data != null) {
                                    user.setValue(userAlligatorResult.data);
                                    AccountStore.updateUser(userAlligatorResult.data);
                                }
                                UIManager.showToast("绑定成功");
                            } else {
                                UIManager.showToast(userAlligatorResult.desc);
                            }
                        } else {
                            // Calls this observer's own onError directly, reusing its fallback
                            // toast; the null Throwable is never read.
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIManager.showToast("绑定失败");
                    }
                });
    }

    /**
     * Kept as a field and handed to AuthHelper.webOauth by bindZhihu; success goes on to
     * bindByZhihu.
     */
    private AuthListener authListener = new AuthListener() {
        @Override
        public void onSuccess(AuthData authData) {
            bindByZhihu(authData);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            UIManager.showToast(errorMsg);
        }

        @Override
        public void onError(Exception e) {
            UIManager.showToast("绑定失败");
        }
    };

    /**
     * Copies the access token and expiry, turned into a string, into ZhihuLogin; the reply is
     * handled exactly as in bind.
     */
    private void bindByZhihu(AuthData authData) {
        ZhihuLogin info = new ZhihuLogin();
        info.setAccess_token(authData.getAccessToken());
        info.setExpires_in(String.valueOf(authData.getExpiresIn()));
        repo.bindZhihu(info).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<User>>() {
                    @Override
                    public void onNext(AlligatorResult<User> userAlligatorResult) {
                        if (userAlligatorResult != null) {
                            if (userAlligatorResult.code == 0) {
                                if (userAlligatorResult.data != null) {
                                    user.setValue(userAlligatorResult.data);
                                    AccountStore.updateUser(userAlligatorResult.data);
                                }
                                UIManager.showToast("绑定成功");
                            } else {
                                UIManager.showToast(userAlligatorResult.desc);
                            }
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIManager.showToast("绑定失败");
                    }
                });
    }

    void bindZhihu(FragmentActivity activity) {
        AuthHelper.getInstance().webOauth(activity, authListener);
    }

    void unbindQQ() {
        // observeOn comes before subscribeOn here, but subscribeOn still moves the request onto io
        // wherever it sits, and replies still arrive on the main thread.
        repo.unbind("QQ").observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new ObserverAdapter<AlligatorResult<User>>() {

            @Override
            public void onNext(AlligatorResult<User> userAlligatorResult) {
                if (userAlligatorResult != null) {
                    if (userAlligatorResult.code == 0) {
                        // Changes the stored current user in place and ignores any returned data;
                        // user gets no new value, so its observers are not notified.
                        AccountStore.getCurrentUser().unbindQQ();
                        UIManager.showToast("解绑QQ成功");
                    } else {
                        UIManager.showToast(userAlligatorResult.desc);
                    }
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                UIManager.showToast("解绑QQ失败");
            }
        });
    }

    void unbindWX() {
        repo.unbind("WX").observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new ObserverAdapter<AlligatorResult<User>>() {

            @Override
            public void onNext(AlligatorResult<User> userAlligatorResult) {
                if (userAlligatorResult != null) {
                    if (userAlligatorResult.code == 0) {
                        // Same flow as unbindQQ, with type "WX" and the matching AccountStore
                        // update.
                        AccountStore.getCurrentUser().unbindWx();
                        UIManager.showToast("解绑微信成功");
                    } else {
                        UIManager.showToast(userAlligatorResult.desc);
                    }
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                UIManager.showToast("解绑微信失败");
            }
        });
    }

    void unbindZhihu() {
        repo.unbind("ZH").observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new ObserverAdapter<AlligatorResult<User>>() {

            @Override
            public void onNext(AlligatorResult<User> userAlligatorResult) {
                if (userAlligatorResult != null) {
                    if (userAlligatorResult.code == 0) {
                        // Same flow as unbindQQ, with type "ZH" and the matching AccountStore
                        // update.
                        AccountStore.getCurrentUser().unbindZhihu();
                        UIManager.showToast("解绑知乎成功");
                    } else {
                        UIManager.showToast(userAlligatorResult.desc);
                    }
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                UIManager.showToast("解绑知乎失败");
            }
        });
    }
}
