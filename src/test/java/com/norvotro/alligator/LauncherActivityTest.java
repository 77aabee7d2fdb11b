package com.norvotro.alligator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void signedInItOpensHome() throws Exception {
        AlligatorResult<User> signIn = new AlligatorResult<>();
        signIn.data = JsonUtil.getInstance().fromJsonSafe("{\"id\":\"10001\"}", User.class);
        signIn.token = "token";
        AccountStore.updateAccount(signIn);

        assertEquals(HomeActivity.class.getName(), launch());
    }

    /** Starts the launcher; returns the class of the screen it opens, having closed itself. */
    private static String launch() throws ClassNotFoundException {
        Activity launcher = Screens.startLauncher();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }
}
