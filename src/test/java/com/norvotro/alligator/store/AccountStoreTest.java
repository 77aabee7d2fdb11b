package com.norvotro.alligator.store;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvotro.alligator.model.Account;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The signed-in account, kept in the app's files so that the next start is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Test
    public void theSignedInAccountIsReadBackAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlligatorResult<User> signIn = new AlligatorResult<>();
        signIn.data = JsonUtil.getInstance().fromJsonSafe("{\"id\":\"10001\",\"nickname\":\"Ada\"}", User.class);
        signIn.token = "token-of-ada";
        AccountStore.updateAccount(signIn);
        Account signedIn = AccountStore.currentAccount();

        // Saved a moment after the last change, off the main thread.
        File saved = new File(app.getFilesDir(), "account.txt");
        await(() -> saved.length() > 0);
        // What AlligatorApplication.onCreate does when the app starts again.
        AccountStore.initContext(app);

        assertNotSame(signedIn, AccountStore.currentAccount());
        assertTrue(AccountStore.isLogin());
        assertEquals("10001", AccountStore.currentAccountId());
        assertEquals("Ada", AccountStore.getCurrentUser().getNickname());
        assertEquals("token-of-ada", AccountStore.currentAccount().getToken());
    }
}
