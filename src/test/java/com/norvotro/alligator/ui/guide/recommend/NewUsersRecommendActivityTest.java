/*
 * Tests the new user guide, which recommends people and hashtags, and the rule in UIManager that
 * decides when the guide opens. The seed makes Bob followed by two accounts and Cy by one, and
 * puts 海 on two snaps and 山 on one, so the guide has three people and two hashtags in a known
 * order. One test follows a single person from the list and then everyone at once, and checks the
 * server's following list and a hashtag subscription. The other test calls showRecommendActivity
 * with story lists of various sizes and checks whether the guide was started, with the
 * RECOMMEND_SHOW_TIME setting acting as the weekly limit.
 */
package com.norvotro.alligator.ui.guide.recommend;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.edit.MediaEditFragmentTest;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Source;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.utils.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The new user's guide for Ada, who follows no one: Bob (two followers), Cy (one) and Dee, and
 * the hashtags 海 (two snaps) and 山 (one).
 */
@RunWith(RobolectricTestRunner.class)
public class NewUsersRecommendActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private String ada, bob, cy, dee;

    @Before
    public void seed() {
        ada = server.store().addAccount("ada", "secret", "Ada");
        bob = server.store().addAccount("bob", "secret", "Bob");
        cy = server.store().addAccount("cy", "secret", "Cy");
        dee = server.store().addAccount("dee", "secret", "Dee");
        server.store().follow(cy, bob);
        server.store().follow(dee, bob);
        server.store().follow(bob, cy);
        server.store().addSnap(bob, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, "", "海", "山");
        server.store().addSnap(cy, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, "", "海");
        server.signIn(ada);
        // Clearing the last-shown time lets the guide open as if it had never been shown.
        Setting.getInstance().remove("RECOMMEND_SHOW_TIME");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void peopleAndHashtagsOneFollowedThenAllAtOnce() throws Exception {
        NewUsersRecommendActivity guide = Screens.open(NewUsersRecommendActivity.class, null);
        // Three people and two hashtags make five items.
        await(() -> guide.adapter.getData().size() == 5);
        List<String> names = new ArrayList<>();
        for (Source source : guide.adapter.getData()) {
            names.add(source.getType() + " " + source.getName());
        }
        assertEquals(Arrays.asList("people Bob", "people Cy", "people Dee", "hashtag 海", "hashtag 山"), names);

        RecyclerView list = MediaEditFragmentTest.find(guide.getWindow().getDecorView(), AlligatorRecyclerView.class).getRecyclerView();
        // Position 1 is Cy, so Ada's following list must become exactly [cy].
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_btn_follow).performClick();
        await(() -> following().equals(Collections.singletonList(cy)));

        // Follow-all also subscribes to the listed hashtags and finishes the guide.
        Screens.clickText(guide, R.string.new_user_follow_all);
        await(guide::isFinishing);
        // The list is latest first, so Dee and Bob, followed by follow-all, come before Cy.
        assertEquals(Arrays.asList(dee, bob, cy), following());
        // Reading a single hashtag's detail is enough to see that follow-all subscribed to
        // hashtags as well.
        String subscribed = server.call("GET", "hashtags/detail?name=%E5%B1%B1", null).toString();
        assertTrue(subscribed, subscribed.contains("\"is_viewer_subscribed\":true"));
    }

    @Test
    public void theGuideShowsForFewStoriesOrFollowsAtMostOnceAWeek() {
        // Six follows combined with six stories keep the guide away, while five stories are few
        // enough to show it even with six follows.
        for (int i = 0; i < 6; i++) {
            server.store().follow(ada, server.store().addAccount("u" + i, "secret", "U" + i));
        }
        server.signIn(ada);
        // A created activity stands as the screen the guide would be started from; it is finished
        // at the end.
        Activity top = Robolectric.buildActivity(Activity.class).create().get();
        // many stories and follows: not shown
        UIManager.showRecommendActivity(stories(6));
        assertNull(Screens.lastStarted());
        // few stories: shown, and not again within the week
        UIManager.showRecommendActivity(stories(5));
        assertEquals(NewUsersRecommendActivity.class.getName(), Screens.lastStarted().getComponent().getClassName());
        // Even zero stories does not open the guide again, because the show time was saved just
        // now.
        UIManager.showRecommendActivity(stories(0));
        assertNull(Screens.lastStarted());
        // shown again once the week is over
        Setting.getInstance().saveLong("RECOMMEND_SHOW_TIME", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        UIManager.showRecommendActivity(stories(2));
        assertEquals(NewUsersRecommendActivity.class.getName(), Screens.lastStarted().getComponent().getClassName());
        top.finish();
    }

    private static List<Story> stories(int count) {
        // nCopies shares one Story among all the entries, since only the count matters; the
        // ArrayList wrapper makes the list modifiable.
        return new ArrayList<>(Collections.nCopies(count, new Story()));
    }

    /** Whom Ada follows at the server, the latest first. */
    private List<String> following() {
        // Ids come in the server's order, with the latest follow first.
        List<String> ids = new ArrayList<>();
        server.call("GET", "users/following", null).getAsJsonArray("data")
                .forEach(user -> ids.add(user.getAsJsonObject().get("id").getAsString()));
        return ids;
    }
}
