/*
 * Covers the track page, CommonDetailActivity opened with a bgm id, against the ServerRule's
 * server. The tests page through its recent and hot snap lists, play and stop the track through
 * AudioPlayerServices, share it, collect it, undo a collect the server does not accept, and reach
 * the page from the story viewer's music label. The seed gives Bob a track and 25 sea-tagged snaps
 * that use it, and Ada views only the first. As a result the hot list puts that snap first, while
 * the recent list puts the newest first. Robolectric only records the services that are started,
 * so the test takes each started intent and drives the service with it by hand.
 */
package com.norvotro.alligator.ui.common;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norvotro.alligator.Screens.snapIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.edit.music.BgmItemFragment;
import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.services.AudioPlayerServices;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.ui.share.ShareActivity;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.resdownloadv3.AgDownloadManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The music page (CommonDetailActivity with BgmDetailTypeDelegate) of a track another user made
 * 25 snaps with (and #sea), the first of them viewed; collecting it puts it in the user's music.
 */
@RunWith(RobolectricTestRunner.class)
public class BgmDetailTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Bob's snap ids, oldest first, so index 24 is the newest.
     */
    private final List<String> snaps = new ArrayList<>();
    private String bgm;
    private String bob;

    @Before
    public void seed() {
        String ada = server.store().addAccount("ada", "secret", "Ada");
        bob = server.store().addAccount("bob", "secret", "Bob");
        bgm = server.store().addBgm("Sea Song", new byte[]{7, 7, 7}, "mp3", null, 30000, bob);
        for (int i = 0; i < 25; i++) {
            snaps.add(server.store().addSnap(bob, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, "", "sea"));
            server.store().useBgm(snaps.get(i), bgm);
        }
        // A single view on the oldest snap is what ranks it first in the hot list; none of the
        // others has a view.
        server.store().view(snaps.get(0), ada);
        server.signIn(ada);
    }

    @Test
    public void thePageListsItsSnapsRecentAndHotPlaysAndStopsTheTrackAndShares() throws Exception {
        CommonDetailActivity page = open();
        assertEquals("Sea Song", ((TextView) page.findViewById(R.id.header_name)).getText().toString());
        RecyclerView recent = timeline(page, 0);
        // Each list loads 20 snaps at first, and the other 5 only after scrolling to position 20.
        await(() -> snapIds(recent).size() == 20);
        assertEquals(Arrays.asList(snaps.get(24), snaps.get(23)), snapIds(recent).subList(0, 2));
        page.viewPager.setCurrentItem(1);
        RecyclerView hot = timeline(page, 1);
        await(() -> snapIds(hot).size() == 20);
        assertEquals(snaps.get(0), snapIds(hot).get(0));
        hot.scrollToPosition(20);
        await(() -> snapIds(hot).size() == 25);
        // Among the 24 unviewed snaps, the hot list ends with snaps[1], the oldest of them.
        assertEquals(snaps.get(1), snapIds(hot).get(24));
        page.viewPager.setCurrentItem(0);
        recent.scrollToPosition(20);
        await(() -> snapIds(recent).size() >= 25);
        // The recent list runs from newest to oldest, so position 24 holds snaps[0].
        assertEquals(snaps.get(0), snapIds(recent).get(24));

        // Collects each MUSIC_STATE broadcast in the order it arrives, so play and stop can be
        // checked as a sequence.
        List<String> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra(AudioPlayerServices.MUSIC_STATE));
            }
        }, new IntentFilter(AudioPlayerServices.BROADCAST_PLAYING_FILTER));
        // Clicking the avatar only starts the service; the started intent's action tells whether
        // it asked to play or to stop.
        page.findViewById(R.id.header_avatar).performClick();
        Intent play = Screens.startedService(AudioPlayerServices.class);
        assertEquals(AudioPlayerServices.ACTION_PLAY, play.getAction());
        // The player reads the track through the music cache's proxy, as the service hands it on.
        String[] proxied = new String[2];
        // The first proxy URL streams the three bytes and then ends, which read() reports as -1.
        AgDownloadManager.proxy(play.getStringExtra(AudioPlayerServices.MUSIC_PATH), url -> proxied[0] = url);
        try (InputStream in = new URL(proxied[0]).openStream()) {
            assertEquals(Arrays.asList(7, 7, 7, -1), Arrays.asList(in.read(), in.read(), in.read(), in.read()));
        }
        // Reading through the proxy also fills the cache, so proxy is asked again until the value
        // it hands back is the path of a file holding all 3 bytes.
        await(() -> {
            AgDownloadManager.proxy(play.getStringExtra(AudioPlayerServices.MUSIC_PATH), url -> proxied[1] = url);
            return new File(proxied[1]).length() == 3;
        });
        // The service is built by hand with the play intent, since the recorded start runs
        // nothing; start id 1 is for play, and 2 is for stop below.
        ServiceController<AudioPlayerServices> player = Robolectric.buildService(AudioPlayerServices.class, play)
                .create().startCommand(0, 1);
        await(() -> states.contains(AudioPlayerServices.ACTION_PLAY));

        page.findViewById(R.id.header_avatar).performClick();
        Intent stop = Screens.startedService(AudioPlayerServices.class);
        assertEquals(AudioPlayerServices.ACTION_STOP, stop.getAction());
        player.withIntent(stop).startCommand(0, 2);
        Screens.idle();
        // Exactly one play and then one stop must have been broadcast.
        assertEquals(Arrays.asList(AudioPlayerServices.ACTION_PLAY, AudioPlayerServices.ACTION_STOP), states);

        page.findViewById(R.id.btn_more).performClick();
        Screens.idle();
        // Entry 0 of the more sheet opens ShareActivity, whose bundle carries the track as a
        // string that contains its name.
        Screens.chooseInSheet(0);
        Intent share = Screens.lastStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBundleExtra("bundle").getString("bgm").contains("Sea Song"));
    }

    @Test
    public void aCollectIsKeptInTheUsersMusicAndOneTheServerRefusesIsTakenBack() throws Exception {
        CommonDetailActivity page = open();
        TextView collect = page.findViewById(R.id.header_follow_text);
        assertEquals(page.getString(R.string.collection), collect.getText().toString());
        page.findViewById(R.id.header_follow).performClick();
        // The label switches to collected at once, before the server answers.
        assertEquals(page.getString(R.string.collectioned), collect.getText().toString());
        // The collect request is asynchronous, so the test waits for the server to list the track.
        await(this::collectedOnServer);
        // The editor's music sheet lists what the user collected on its TYPE_SAVE tab.
        FragmentActivity editor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        editor.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BgmItemFragment.newInstance(BgmItemFragment.TYPE_SAVE)).commitNow();
        RecyclerView saved = editor.findViewById(R.id.recycler_view).findViewById(android.R.id.list);
        await(() -> !Screens.<Bgm>items(saved).isEmpty());
        assertEquals("Sea Song", Screens.<Bgm>items(saved).get(0).getName());

        // Pointing the release URL at port 9 on the local host makes the next request fail.
        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, "http://127.0.0.1:9/");
        page.findViewById(R.id.header_follow).performClick();
        // The label turns back to collect as soon as it is clicked, then returns to collected once
        // the failing request is taken back.
        assertEquals(page.getString(R.string.collection), collect.getText().toString());
        await(() -> collect.getText().toString().equals(page.getString(R.string.collectioned)));
    }

    @Test
    public void theStoryViewersMusicLabelOpensThePage() throws Exception {
        // The story_id is Bob's id, so the viewer opens his story, whose snaps use the track.
        StoriesActivity viewer = Robolectric.buildActivity(StoriesActivity.class,
                new Intent().putExtra("story_id", bob)).setup().get();
        TextView label = viewer.findViewById(R.id.top_music_tag);
        // Frames run until the label has been laid out, because its width is needed to find where
        // to touch.
        await(() -> {
            Screens.frame(viewer);
            return label.getWidth() > 0;
        });
        assertEquals("Sea Song", label.getText().toString());

        View tags = viewer.findViewById(R.id.tag_place);
        // The touch lands on the tag strip at the label's horizontal centre, found as its parent's
        // x plus half its width, and at the strip's mid-height.
        Screens.touch(tags, ((View) label.getParent()).getX() + label.getWidth() / 2f, tags.getHeight() / 2f);
        Intent page = Screens.lastStarted();
        assertEquals(CommonDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(bgm, page.getStringExtra("id"));
        // the viewer reports the first snap it showed as seen; waited for here, so that the report
        // reaches this test's server and not the next test's (same ids)
        await(() -> server.call(bob, "GET", "snaps/" + snaps.get(1) + "/viewers", null).getAsJsonArray("data").size() == 1);
    }

    /** Whether the server has the track among the signed-in user's collected music. */
    private boolean collectedOnServer() {
        try {
            // Calls the server at the current release URL with the signed-in token. An IO failure
            // becomes an assertion error, so this method can serve as an await condition without a
            // checked exception.
            return ServerRule.call(Setting.getInstance().loadString(AgDebug.KEY_RELEASE_URL),
                    AccountStore.currentAccount().getToken(), "GET", "bgms/mine?type=collected", null)
                    .getAsJsonArray("data").size() == 1;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The page of the track, once it has loaded. */
    private CommonDetailActivity open() throws InterruptedException {
        CommonDetailActivity page = Robolectric.buildActivity(CommonDetailActivity.class,
                new Intent().putExtra("id", bgm)).setup().get();
        TextView name = page.findViewById(R.id.header_name);
        // The name is filled once the track has loaded, so an empty name means the page is not
        // ready yet.
        await(() -> name.getText().length() > 0);
        return page;
    }

    private static RecyclerView timeline(CommonDetailActivity page, int position) {
        // Position 0 is the recent list and position 1 is the hot list, as the first test uses
        // them.
        return ((CommonDetailTimeLineFragment) Screens.page(page, position)).recyclerView.getRecyclerView();
    }
}
