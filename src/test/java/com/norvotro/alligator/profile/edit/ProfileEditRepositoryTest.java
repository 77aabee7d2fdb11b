/*
 * Puts into AccountStore an account whose token the test server never issued and runs the editor's
 * own-profile load. Every Resource it emits is recorded, along with any ReLoginEvent posted on the
 * default EventBus. The load must end in ERROR after exactly one re-login request.
 */
package com.norvotro.alligator.profile.edit;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;

import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.Status;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The own-profile load of the profile editor, when the server no longer knows the stored token.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditRepositoryTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final List<Events.ReLoginEvent> reLogins = new ArrayList<>();

    @Subscribe
    public void onReLogin(Events.ReLoginEvent event) {
        reLogins.add(event);
    }

    @Test
    public void anUnknownTokenAsksForLoginAgain() throws Exception {
        String id = server.store().addAccount("ada", "secret", "Ada");
        AlligatorResult<User> stale = new AlligatorResult<>();
        // Only the id is set on the stored user, and the token is one the server has no record of.
        stale.data = JsonUtil.getInstance().fromJsonSafe("{\"id\":\"" + id + "\"}", User.class);
        stale.token = "from-an-earlier-run";
        AccountStore.updateAccount(stale);
        // Registered before the load starts so no re-login event is missed, and removed before
        // asserting.
        EventBus.getDefault().register(this);
        List<Resource<User>> states = new ArrayList<>();

        // observeForever needs no lifecycle owner, so every emitted state lands in states.
        new ProfileEditRepository().loadMeProfileTask().execute().observeForever(states::add);
        // Waits until the last recorded state is no longer LOADING.
        await(() -> states.get(states.size() - 1).status != Status.LOADING);

        EventBus.getDefault().unregister(this);
        assertEquals(1, reLogins.size());
        assertEquals(Status.ERROR, states.get(states.size() - 1).status);
    }
}
