/*
 * Robolectric tests of HomeActivity's story strip and timeline. FollowedStory seeds ada, bob and
 * bob's two snaps inside ServerRule, and closes the opened screens after each test. openHome
 * builds the screen and waits until both lists hold at least the expected number of rows. The
 * tests cover video playback and the end of its thread on close, paging both lists to their end
 * and pull-to-refresh, and an emoji reaching the server. They also cover the navigation from rows,
 * avatars and the search box, and Analysis sending recorded views once eleven are recorded.
 */
package com.norvotro.alligator.newfeed;

import static com.norvotro.alligator.Screens.items;
import static com.norvotro.alligator.Screens.snapIds;
import static com.norvotro.alligator.server.ServerRule.await;
import static com.norvotro.alligator.server.ServerRule.messagesAbout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.feed.TimeLinePlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The home tab (newfeed.FeedFragment in HomeActivity) of ada, who follows bob: bob's photo snap and
 * then his video snap, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /** What a video snap serves: the player stand-in decodes nothing, and nothing else reads it. */
    public static final byte[] VIDEO = "not decoded".getBytes();

    public final ServerRule server = new ServerRule();

    public final FollowedStory given = new FollowedStory(server);

    /**
     * outerRule(server).around(given) runs the server's setup first and its teardown last.
     */
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(given);

    private HomeActivity home;
    private RecyclerView strip;
    private RecyclerView timeline;

    /** A small solid picture as PNG bytes. */
    public static byte[] picture(int rgb) throws IOException {
        // The image is 24 by 32 pixels, every pixel set to rgb, and ImageIO encodes it as PNG.
        BufferedImage image = new BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void openHome(int stories, int snaps) throws InterruptedException {
        home = Screens.open(HomeActivity.class, null);
        strip = ((AlligatorRecyclerView) home.findViewById(R.id.top_story_recycler)).getRecyclerView();
        timeline = ((AlligatorRecyclerView) home.findViewById(R.id.timeline_recycler)).getRecyclerView();
        // The counts are minimums, not exact sizes.
        await(() -> items(strip).size() >= stories && items(timeline).size() >= snaps);
        // The 1100 ms settle lets layout and video playback start before tests read the rows.
        Screens.settle(1100);
    }

    @Test
    public void theStripAndTheTimelineShowTheFollowedStoryAndItsSnapsAndTheVideoRowPlays() throws Exception {
        // Player threads that already exist are noted first, so only the threads this screen
        // starts are checked.
        Set<Thread> before = playerThreads();
        openHome(2, 2);

        // The strip starts with ada's own story, which has no snaps, followed by bob's.
        assertEquals(Arrays.asList(given.ada, given.bob), Arrays.asList(((Story) items(strip).get(0)).getId(), ((Story) items(strip).get(1)).getId()));
        assertEquals(0, ((Story) items(strip).get(0)).getSnaps_count());
        // The timeline lists newest first: the video, then the photo.
        assertEquals(Arrays.asList(given.video, given.photo), snapIds(timeline));
        View videoRow = timeline.findViewHolderForAdapterPosition(0).itemView;
        // A playing video row hides its cover, and its player view holds a surface.
        assertEquals("playing, over its cover", View.INVISIBLE, videoRow.findViewById(R.id.cover_view).getVisibility());
        assertNotNull("on a surface", ((TimeLinePlayerView) videoRow.findViewById(R.id.item_image)).getSurface());

        // closing the screen releases its player, whose thread then ends
        Set<Thread> player = playerThreads();
        player.removeAll(before);
        assertFalse(player.isEmpty());
        Screens.closeAll();
        for (Thread thread : player) {
            // Each new player thread gets up to 5 seconds to end after the screens close.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }

    private static Set<Thread> playerThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Player threads are recognized only by the name timeline_video_play_dispatch.
            if (thread.getName().equals("timeline_video_play_dispatch")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void bothListsPageToTheirEndAndPullToRefreshStartsThemOver() throws Exception {
        ServerStore store = server.store();
        // Adds 21 followed accounts with one snap each, and 24 more snaps by bob: 2 + 24 + 21 = 47
        // timeline snaps and 1 + 1 + 21 = 23 strip stories, more than one page of 20 in each list.
        for (int i = 0; i < 21; i++) {
            String other = store.addAccount("user" + i, "secret", "User " + i);
            store.follow(given.ada, other);
            store.addSnap(other, Snap.TYPE_IMAGE, picture(0x2e7d32), "png", null, "");
        }
        for (int i = 0; i < 24; i++) {
            store.addSnap(given.bob, Snap.TYPE_IMAGE, picture(0x2e7d32), "png", null, "");
        }
        openHome(20, 20);

        scrollToEnd(timeline, 2 + 24 + 21);
        scrollToEnd(strip, 1 + 1 + 21);

        // the story at the end posts: the refresh brings it to the front, after the own story
        String last = ((Story) items(strip).get(22)).getId();
        String newest = store.addSnap(last, Snap.TYPE_IMAGE, picture(0x2e7d32), "png", null, "");
        ((AlligatorRecyclerView) home.findViewById(R.id.timeline_recycler)).setRefreshing(true, true);
        // A pull-to-refresh returns the timeline to one page of 20, moves the story that just
        // posted to index 1 right after ada's own, and puts its new snap first.
        await(() -> items(timeline).size() == 20 && ((Story) items(strip).get(1)).getId().equals(last));
        assertEquals(newest, snapIds(timeline).get(0));
    }

    /** Shows the list's last row until it holds this many, page by page; then it shows its end. */
    private static void scrollToEnd(RecyclerView list, int total) throws InterruptedException {
        // Each pass scrolls to the last adapter row and waits for the list to grow, so one page
        // loads per pass.
        while (items(list).size() < total) {
            int size = items(list).size();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            await(() -> items(list).size() > size);
        }
        // The adapter's last row is the footer and not an item; with every item loaded, that
        // footer must show its end view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.settle(500);
        assertEquals(total, items(list).size());
        View more = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, more.findViewById(R.id.load_more_load_end_view).getVisibility());
    }

    @Test
    public void anEmojiThrownAtARowReachesItsAuthorWithANotification() throws Exception {
        openHome(2, 2);
        // The unread count before the throw, so the check afterwards is relative to it.
        int unread = ServerRule.unreadNotifications(server.store(), given.bob);

        View heart = timeline.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_favorite);
        // Touches the centre of the heart; 600 ms lets the throw finish before the server is
        // polled.
        Screens.touch(heart, heart.getWidth() / 2f, heart.getHeight() / 2f);
        Screens.settle(600);

        // Exactly one message about the video must arrive from ada, and bob's unread count must
        // rise by one.
        await(() -> messagesAbout(server.store(), given.video).size() == 1);
        assertEquals(given.ada, messagesAbout(server.store(), given.video).get(0).getAsJsonObject("from").get("id").getAsString());
        assertEquals(unread + 1, ServerRule.unreadNotifications(server.store(), given.bob));
    }

    @Test
    public void theStoriesRowsAvatarsAndSearchBoxOpenTheirScreens() throws Exception {
        openHome(2, 2);

        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 is ada's own story without snaps and opens the camera; row 1, bob's story, opens
        // the story viewer.
        assertEquals("an own story without snaps", CameraActivity.class.getName(), Screens.lastStarted().getComponent().getClassName());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(StoriesActivity.class.getName(), Screens.lastStarted().getComponent().getClassName());

        View row = timeline.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.item_avatar).performClick();
        Intent profile = Screens.lastStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(given.bob, profile.getStringExtra("user_id"));
        // The avatar opens bob's profile, while a click on the row itself opens
        // ProfileDetailActivity.
        row.performClick();
        assertEquals(ProfileDetailActivity.class.getName(), Screens.lastStarted().getComponent().getClassName());

        home.findViewById(R.id.search_edit).performClick();
        Screens.idle();
        // The search box navigates inside the nav host tagged 0 instead of starting a screen, so
        // the host's current destination is what gets checked.
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentByTag("0");
        assertEquals(R.id.search, host.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void theTimelinesViewsGoToTheServerTogetherOnceElevenAreRecorded() throws Exception {
        ServerStore store = server.store();
        // Nine more snaps give bob eleven, which is enough for the batch.
        for (int i = 0; i < 9; i++) {
            store.addSnap(given.bob, Snap.TYPE_IMAGE, picture(0x2e7d32), "png", null, "");
        }
        // The snaps as the story endpoint returns them for ada, parsed through a Gson TypeToken.
        List<Snap> snaps = JsonUtil.getInstance().fromJson(ServerRule.story(store, given.bob, given.ada).get("snaps").toString(),
                new TypeToken<List<Snap>>() { }.getType());
        Analysis analysis = Analysis.getInstance();
        // a report of a snap this server does not hold restarts the half-minute timer, so no tick comes
        // in the middle (what earlier tests left, ServerRule has dropped)
        Snap elsewhere = JsonUtil.getInstance().fromJson(JsonUtil.getInstance().toJson(snaps.get(0)), Snap.class);
        elsewhere.setId("elsewhere");
        analysis.record(elsewhere);
        analysis.fireUpload();
        Screens.settle(300);

        // Ten recorded views stay local: the story still reports new snaps, at offset 0.
        for (Snap snap : snaps.subList(0, 10)) {
            analysis.record(snap);
        }
        Screens.settle(300);
        assertTrue("nothing reported yet", ServerRule.story(store, given.bob, given.ada).get("has_new").getAsBoolean()
                && ServerRule.story(store, given.bob, given.ada).get("first_snap_offset").getAsInt() == 0);
        // The eleventh view triggers the upload; settleUntil waits until the server no longer
        // reports new snaps.
        analysis.record(snaps.get(10));
        Screens.settleUntil(() -> !ServerRule.story(store, given.bob, given.ada).get("has_new").getAsBoolean());
    }
}
