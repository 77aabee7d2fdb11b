/*
 * Calls LoginViewModel.loginWithAccount directly against ServerRule's store. A correct account and
 * password must store the account together with a token that later requests carry. A wrong
 * password or an unknown account must show the server's error toast. Both tests use await because
 * the login call returns before the server answers.
 */
package com.norvotro.alligator.login;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.norvotro.alligator.model.User;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.store.AccountStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account-and-password login of the login screen, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void loginStoresTheAccountWhoseTokenGoesWithLaterRequests() throws Exception {
        String id = server.store().addAccount("ada", "secret", "Ada");
        LoginViewModel viewModel = new LoginViewModel(RuntimeEnvironment.getApplication());

        viewModel.loginWithAccount("ada", "secret");
        // loginSuccess gets a value only on success, so it marks the moment the stored account can
        // be checked.
        await(() -> viewModel.loginSuccess.getValue() != null);

        assertEquals(id, AccountStore.currentAccountId());
        assertEquals("Ada", AccountStore.getCurrentUser().getNickname());
        assertNotNull(AccountStore.currentAccount().getToken());
        // The own-profile fetch needs the token: only with it does the stored user get replaced.
        User signedIn = AccountStore.getCurrentUser();
        AccountStore.updateLastNewInfo();
        // The wait compares object identity, not fields: the refreshed profile replaces the stored
        // User object even though its id stays the same.
        await(() -> AccountStore.getCurrentUser() != signedIn);
        assertEquals(id, AccountStore.getCurrentUser().getId());
    }

    @Test
    public void wrongPasswordOrUnknownAccountShowsTheServersError() throws Exception {
        server.store().addAccount("ada", "secret", "Ada");
        LoginViewModel viewModel = new LoginViewModel(RuntimeEnvironment.getApplication());

        for (String[] attempt : new String[][]{{"ada", "guess"}, {"bob", "secret"}}) {
            // The toast is reset before each attempt so that the await sees this attempt's toast
            // and not the previous one.
            ShadowToast.reset();
            viewModel.loginWithAccount(attempt[0], attempt[1]);
            await(() -> ShadowToast.getTextOfLatestToast() != null);

            assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
            // After either failure the progress flag must be off and loginSuccess must still be
            // unset.
            assertFalse(viewModel.progressState.get());
            assertNull(viewModel.loginSuccess.getValue());
        }
    }
}
