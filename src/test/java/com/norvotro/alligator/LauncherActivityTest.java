/*
 * Two Robolectric tests start the manifest's launcher through Screens.startLauncher. That call
 * asserts the launcher finished itself and returns the intent it started, and the component's
 * class name tells which screen was chosen from the account store's state.
 */
package com.norvotro.alligator;

import static org.junit.Assert.assertEquals;

import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's launcher (the manifest's MAIN/LAUNCHER activity) opens the screen for the account.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void signedOutItOpensTheLoginScreen() throws Exception {
        assertEquals(LoginActivity.class.getName(), Screens.startLauncher().getComponent().getClassName());
    }

    @Test
    public void signedInItOpensHome() throws Exception {
        // A result carrying a user id and a token is stored as the account, so the launcher counts
        // the app as signed in.
        AlligatorResult<User> signIn = new AlligatorResult<>();
        signIn.data = JsonUtil.getInstance().fromJsonSafe("{\"id\":\"10001\"}", User.class);
        signIn.token = "token";
        AccountStore.updateAccount(signIn);

        assertEquals(HomeActivity.class.getName(), Screens.startLauncher().getComponent().getClassName());
    }
}
