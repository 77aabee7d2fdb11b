/*
 * Groups the Model, View and Presenter interfaces for app authorization; AppAuthActivity
 * implements View and AppPresenter implements Presenter.
 */
package com.zhihu.android.pages.app.contract;

import android.app.Activity;
import android.content.Intent;

public interface AppContract {
    interface Model{
    }
    interface View{
        /**
         * Matches Activity.finish, so an Activity satisfies it with no extra code.
         */
        void finish();
        void showOauthView();
    }
    interface Presenter{
        void onDestroy();
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onNewIntent(Intent intent);
        /*
         *  startActivityForResult 授权
         */
        void oAuthApp(Activity activity);
        /*
         *  网页版引导授权
         */
        void startOauth();
    }
}
