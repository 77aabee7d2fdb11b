package com.norvotro.alligator.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.ListScreen;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The recommend list's sectioned multi-type RecommendUserAdapter, with headers and users as
 * RecommendRepositoryImpl builds them and an invite row, in a 3-column grid (where a section
 * header must take a whole line). Section headers have item type 0, the same as invite rows, and must still get the
 * header layout, whose root the adapter casts to a TextView.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionMultiListTest {

    private static RecommendItem user(String nickname) {
        return new RecommendItem(JsonUtil.getInstance().fromJsonSafe(
                "{\"user\":{\"id\":\"" + nickname + "\",\"nickname\":\"" + nickname + "\"}}", RecommendUser.class));
    }

    @Test
    public void headersUseTheHeaderLayoutAndAWholeLineWhateverTheirType() {
        // a follow button asks who is signed in
        AlligatorResult<User> signIn = new AlligatorResult<>();
        signIn.data = JsonUtil.getInstance().fromJsonSafe("{\"id\":\"me\"}", User.class);
        AccountStore.updateAccount(signIn);
        ListScreen screen = ListScreen.grid(3);
        RecommendUserAdapter adapter = new RecommendUserAdapter();
        screen.view.setAdapter(adapter);
        adapter.setNewData(Arrays.asList(
                new RecommendItem(true, "Invite"),
                new RecommendItem(R.drawable.ic_share_wechat, "wechat", RecommendItem.ACTION_WEIXIN),
                new RecommendItem(true, "People"),
                user("ann"),
                user("bob")));
        screen.layout();

        assertEquals(Arrays.asList("-", "wechat", "-", "ann", "bob"), screen.texts(R.id.item_user_name));
        assertEquals("Invite", ((TextView) screen.row(0)).getText().toString());
        assertEquals("People", ((TextView) screen.row(2)).getText().toString());
        assertNull("an invite row has its own layout", screen.row(1).findViewById(R.id.item_delete));
        assertNotNull(screen.row(3).findViewById(R.id.item_delete));
        assertEquals(1080, screen.row(0).getWidth());
        assertEquals(1080, screen.row(2).getWidth());
        assertEquals(360, screen.row(3).getWidth());
    }
}
