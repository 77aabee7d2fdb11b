/*
 * Robolectric tests that drive HashTagDetailActivity against ServerRule's store. Before each test,
 * seed() creates accounts ada and bob, adds 25 snaps by bob tagged sea, records one view by ada
 * and signs ada in. Each test builds the page through open(), which waits until the header name
 * has loaded, and then polls with await for results from the lists and the server. The first test
 * pages both timeline tabs, opens the viewer from a row and toggles following. The second covers
 * the header avatar's story, the share sheet's copied link and opening the page from a route by
 * story id.
 */
package com.norvotro.alligator.hashtag;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.norvotro.alligator.Screens.snapIds;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.route.RouterDispatcher;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.utils.LargerDataIntent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of #sea for a signed-in user, with 25 snaps of another user carrying it in the server
 * stand-in, the third of them viewed by the most users.
 */
@RunWith(RobolectricTestRunner.class)
public class HashTagDetailActivityTest {

    /**
     * JUnit builds a new test instance, and with it a new ServerRule, for each test method.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Ids of bob's snaps in creation order: index 0 is the oldest and index 24 the newest, which
     * the recent tab is expected to list first.
     */
    private final List<String> snaps = new ArrayList<>();
    private String ada;

    @Before
    public void seed() {
        ada = server.store().addAccount("ada", "secret", "Ada");
        String bob = server.store().addAccount("bob", "secret", "Bob");
        for (int i = 0; i < 25; i++) {
            // Each caption is the character 浪 followed by the index, so snap 0 carries 浪0, the
            // text the story viewer is later expected to show first.
            snaps.add(server.store().addSnap(bob, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, "浪" + i, "sea"));
        }
        // Only snap 2 gets a view, and the hot tab is expected to rank it first; ada still has 24
        // unseen snaps, which the avatar test relies on.
        server.store().view(snaps.get(2), ada);
        server.signIn(ada);
    }

    @Test
    public void theRecentAndHotTimelinesPageAndOpenTheViewerAndSubscribingIsKept() throws Exception {
        HashTagDetailActivity page = open();
        assertEquals("sea", page.headerName.getText().toString());
        assertEquals(page.getString(R.string.following), page.headerFollowText.getText().toString());

        RecyclerView recent = timeline(page, 0);
        // A page holds 20 rows, so the 25 snaps need a second page; the newest, index 24, comes
        // first.
        await(() -> snapIds(recent).size() == 20);
        assertEquals(snaps.get(24), snapIds(recent).get(0));
        // The second tab is selected before its list is read; that list must start with snap 2,
        // the only viewed one.
        page.viewPager.setCurrentItem(1);
        RecyclerView hot = timeline(page, 1);
        await(() -> snapIds(hot).size() == 20);
        assertEquals(snaps.get(2), snapIds(hot).get(0));

        // Scrolling to row 20, past the first page, makes the list fetch the remaining 5, which
        // end with the oldest snap at row 24.
        recent.scrollToPosition(20);
        await(() -> snapIds(recent).size() == 25);
        assertEquals(snaps.get(0), snapIds(recent).get(24));
        // Back at the top, the test waits for row 4's view holder, which exists only once that row
        // is laid out again.
        recent.scrollToPosition(0);
        await(() -> recent.findViewHolderForAdapterPosition(4) != null);
        recent.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent viewer = Screens.lastStarted();
        assertEquals(ProfileDetailActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer opens at the clicked row: the first story passed through LargerDataIntent
        // carries offset 4.
        assertEquals(4, ((List<Story>) LargerDataIntent.take(viewer, "feed_datas")).get(0).getFirst_snap_offset());

        // Registering on the default EventBus lets onSubscribed collect follow-state events; the
        // test unregisters at the end so later tests do not deliver to this instance.
        EventBus.getDefault().register(this);
        // The header text is asserted right after the click, with no wait, while the event is
        // awaited because it arrives asynchronously.
        page.headerFollow.performClick();
        assertEquals(page.getString(R.string.followed), page.headerFollowText.getText().toString());
        await(() -> subscribed.size() == 1);
        // A freshly opened page takes its follow state from the server, so its header shows that
        // the change was stored.
        assertEquals(page.getString(R.string.followed), open().headerFollowText.getText().toString());
        page.headerFollow.performClick();
        await(() -> subscribed.size() == 2);
        assertEquals(page.getString(R.string.following), open().headerFollowText.getText().toString());
        EventBus.getDefault().unregister(this);
    }

    /**
     * Follow flags from each FollowStateChangeEvent, in arrival order; one entry is expected per
     * click, so after two clicks the list holds 2.
     */
    private final List<Boolean> subscribed = new ArrayList<>();

    @Subscribe
    public void onSubscribed(Events.FollowStateChangeEvent event) {
        subscribed.add(event.follow);
    }

    @Test
    public void theRingOpensTheStoryWhileItHasUnseenSnapsTheSheetCopiesTheLinkAndTheRouteOpensById() throws Exception {
        HashTagDetailActivity page = open();
        // idle() lets the sheet appear before its row 1 is chosen; that row puts the share link on
        // the clipboard.
        page.findViewById(R.id.btn_more).performClick();
        Screens.idle();
        Screens.chooseInSheet(1);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

        page.headerAvatar.performClick();
        Intent story = Screens.lastStarted();
        assertEquals(StoriesActivity.class.getName(), story.getComponent().getClassName());
        // The copied link must end with the same story id that the avatar passes to
        // StoriesActivity.
        assertEquals("https://share.example/hashtag/" + story.getStringExtra("story_id"), link);
        Activity viewer = Screens.open(StoriesActivity.class, story);
        // The viewer gets 500 ms to load the story before its caption is read.
        Screens.settle(500);
        assertEquals("the hashtag's story, at its first snap", "浪0",
                ((TextView) viewer.findViewById(R.id.snap_text_desc)).getText().toString());

        // Once ada has viewed every snap, clicking the avatar starts no screen at all.
        for (String snap : snaps) {
            server.store().view(snap, ada);
        }
        open().headerAvatar.performClick();
        assertNull(Screens.lastStarted());

        // The route names the story by id and asks for the hot sort; the page built from it must
        // load the name sea and select tab 1.
        RouterDispatcher.dispatch("alligator://hashtag/" + story.getStringExtra("story_id") + "?sort=hot");
        HashTagDetailActivity byId = Robolectric.buildActivity(HashTagDetailActivity.class, Screens.lastStarted()).setup().get();
        await(() -> byId.headerName.getText().toString().equals("sea"));
        assertEquals(1, byId.viewPager.getCurrentItem());
    }

    /** The page opened by name, once the hashtag has loaded. */
    private static HashTagDetailActivity open() throws InterruptedException {
        HashTagDetailActivity page = Robolectric.buildActivity(HashTagDetailActivity.class,
                new Intent().putExtra("hash_tag_name", "sea")).setup().get();
        await(() -> page.headerName.getText().length() > 0);
        return page;
    }

    /**
     * Screens.page gives the fragment at this tab position, and the fragment's recyclerView
     * wrapper gives the inner RecyclerView.
     */
    private static RecyclerView timeline(HashTagDetailActivity page, int position) {
        return ((HashTagTimeLineFragment) Screens.page(page, position)).recyclerView.getRecyclerView();
    }
}
