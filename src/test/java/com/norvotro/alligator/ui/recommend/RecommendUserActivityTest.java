/*
 * Checks the recommended-users screen against the ServerRule server: the unread count for new
 * recommendations, the order of its rows, and that follow and delete on a row reach the server.
 * Before Ada opens the screen she marks Dee read through explore/users/read, and Eve joins
 * afterwards. Eve is therefore the only new user and appears under a header counting one new
 * friend, ahead of Dee, who is followed by Bob, whom Ada follows, and Cy, who follows Ada. The
 * rows helper flattens the list to strings, so the whole layout can be compared at once.
 */
package com.norvotro.alligator.ui.recommend;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.services.MsgPullManager;
import com.norvotro.alligator.services.UnReadMsgManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recommended users for Ada, who follows Bob and whom Cy follows, with Dee (whom Bob follows)
 * and Eve: Ada saw the list up to Dee before, so Eve is new.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendUserActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private String cy, dee, eve;

    @Before
    public void seed() {
        String ada = server.store().addAccount("ada", "secret", "Ada");
        String bob = server.store().addAccount("bob", "secret", "Bob");
        cy = server.store().addAccount("cy", "secret", "Cy");
        dee = server.store().addAccount("dee", "secret", "Dee");
        server.store().follow(ada, bob);
        server.store().follow(cy, ada);
        server.store().follow(bob, dee);
        server.signIn(ada);
        // Marking Dee as read records where Ada last saw the list, so Eve, added after it, becomes
        // the one new user.
        server.call("POST", "explore/users/read", "{\"id\":\"" + dee + "\"}");
        eve = server.store().addAccount("eve", "secret", "Eve");
        // Resetting the local counts means the value awaited in the test comes only from the fresh
        // pull.
        UnReadMsgManager.getInstance().reset();
    }

    @Test
    public void theNewOnesShowUnderTheirHeaderAndFollowAndDeleteReachTheServer() throws Exception {
        MsgPullManager.instance().fetchUnreadMsg();
        await(() -> UnReadMsgManager.getInstance().getNewUnExploreCount() == 1);

        RecommendUserActivity screen = Screens.open(RecommendUserActivity.class, null);
        RecyclerView list = screen.recyclerView.getRecyclerView();
        // More than three rows means the server's users have loaded after the fixed rows.
        await(() -> rows(list).size() > 3);
        // Two invite rows come first, then the new section under its header, then all
        // recommendations, each user shown with the reason the server gives.
        assertEquals(Arrays.asList(screen.getString(R.string.invite_user_follow), screen.getString(R.string.invite_zhihu),
                "1 位新朋友", "Eve 新加入即影", screen.getString(R.string.all_recommend_users),
                "Dee 你关注的 Bob 也关注了 TA", "Cy 关注了你"), rows(list));
        // seen: the list cleared the count, at the server too
        await(() -> unread().get("explore_user_count").getAsInt() == 0
                && UnReadMsgManager.getInstance().getNewUnExploreCount() == 0);

        // Position 6 is Cy's row and position 5 is Dee's.
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.item_btn_follow).performClick();
        await(() -> server.call("GET", "users/following", null).get("data").toString().contains(cy));
        // Deleting Dee removes her row at once and asks the server to drop her from the
        // recommendations.
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.item_delete).performClick();
        Screens.idle();
        assertEquals("Cy 关注了你", rows(list).get(rows(list).size() - 1));
        assertFalse(rows(list).contains("Dee 你关注的 Bob 也关注了 TA"));
        // The server must still recommend Eve, but no longer Dee, who was deleted, or Cy, who is
        // now followed.
        await(() -> {
            String users = server.call("GET", "recommend/users?count=20", null).get("data").toString();
            return users.contains(eve) && !users.contains(dee) && !users.contains(cy);
        });

        // Eve gone too: a refresh finds no one, and the list holds the invite rows and the empty row only
        server.call("DELETE", "recommend/users/" + eve, null);
        screen.recyclerView.setRefreshing(true, true);
        // The wait ends when Eve's row is gone or when the list ends in a null row.
        await(() -> !rows(list).contains("Eve 新加入即影") || rows(list).get(rows(list).size() - 1) == null);
        assertEquals(Arrays.asList(screen.getString(R.string.invite_user_follow), screen.getString(R.string.invite_zhihu), null),
                rows(list));
        Screens.closeAll();
    }

    /** What each row shows: a header's text, an invite row's label, a user's name and reason. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (RecommendItem item : Screens.<RecommendItem>items(list)) {
            // A header shows its text, a row without a user shows its msg, and a user row shows
            // the nickname and reason; the closing empty row comes out as null, as the assertion
            // above expects.
            rows.add(item.isHeader ? item.header : item.t == null ? item.msg
                    : item.t.getUser().getNickname() + " " + item.t.getReason());
        }
        return rows;
    }

    private JsonObject unread() {
        // The unread counts the server keeps for Ada, used to see that viewing the list cleared
        // explore_user_count.
        return server.call("GET", "notifications/unread", null).getAsJsonObject("data");
    }
}
