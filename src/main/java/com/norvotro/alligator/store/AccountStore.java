package com.norvotro.alligator.store;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.model.Account;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.services.UnReadMsgManager;
import com.norvotro.alligator.utils.ActivityStackManager;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.utils.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AccountStore {

    private static final String ACCOUNTS_FILE_PATH = "account.txt";
    private static Account currentAccount = null;

    public final static PublishSubject<String> saveAccount = PublishSubject.create();

    public static void initContext(ContextWrapper contextWrapper) {
        saveAccount.debounce(3, TimeUnit.SECONDS).observeOn(Schedulers.io()).subscribe(s -> {
            try {
                String json = JsonUtil.getInstance().toJson(currentAccount);
                FileOutputStream fileOutputStream = contextWrapper.openFileOutput(ACCOUNTS_FILE_PATH,Context.MODE_PRIVATE);
                fileOutputStream.write(json.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        currentAccount = loadAccount(contextWrapper);
    }

    private static Account loadAccount(ContextWrapper contextWrapper) {
        Account account = null;
        try {
            FileInputStream fileInputStream = contextWrapper.openFileInput(ACCOUNTS_FILE_PATH);
            String json = FileUtils.readString(fileInputStream,"UTF-8");
            account = JsonUtil.getInstance().fromJsonSafe(json,Account.class);
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return account;
    }

    @NonNull
    public static String currentAccountId() {
        return currentAccount.getData().getId();
    }


    public static boolean isLogin(){
        return currentAccount != null && currentAccount.getData() != null;
    }


    public static void updateAccount(AlligatorResult<User> userAlligatorResult) {
        Account account = new Account();
        account.setData(userAlligatorResult.data);
        account.setToken(userAlligatorResult.token);
        currentAccount = account;
        saveAccount.onNext("saveAccount");
    }

    public static User getCurrentUser(){
        return currentAccount.getData();
    }

    public static Account currentAccount(){
        return currentAccount;
    }

    public static void updateUser(User user){
        if (user ==null || !isLogin()) {
            return;
        }
        if (!currentAccountId().equals(user.getId())){
            return;
        }
        currentAccount.setData(user);
        saveAccount.onNext("saveAccount");
    }

    public static void loginOut(){
        try {
            Context context = ActivityStackManager.getInstance().topActivity();
            if (context == null){
                context = AlligatorApplication.getApplication();
            }
            FileOutputStream fileOutputStream = context.openFileOutput(ACCOUNTS_FILE_PATH, Context.MODE_PRIVATE);
            fileOutputStream.write("".getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ActivityStackManager.getInstance().finishAllActivity();
        currentAccount = null;
        UnReadMsgManager.getInstance().reset();
        Intent i = new Intent(AlligatorApplication.getApplication(), LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AlligatorApplication.getApplication().startActivity(i);
    }

    public static void updateLastNewInfo(){
        final Map<String,Object> params = new HashMap<>();
        params.put("user_id",currentAccountId());
        AlligatorHttpService.alligatorAPI.profile(params).asObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverAdapter<AlligatorResult<User>>() {

            @Override
            public void onNext(AlligatorResult<User> result) {
                if (result != null && result.code == 0 && result.data != null ){
                    updateUser(result.data);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
