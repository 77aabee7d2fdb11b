package com.norvotro.alligator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.store.AccountStore;

/**
 * The launcher: the home screen for a signed-in account, the login screen otherwise.
 */
public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, AccountStore.isLogin() ? HomeActivity.class : LoginActivity.class));
        finish();
    }
}
