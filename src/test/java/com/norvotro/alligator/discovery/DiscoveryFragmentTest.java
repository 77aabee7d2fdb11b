/*
 * Robolectric tests of the discovery tab against a server seeded with 25 image snaps by bob, ada
 * being signed in. openDiscovery reaches the tab through the home screen's second navigation
 * button, and page finds a tab's fragment by the tab type in its arguments. Data arrives from the
 * server asynchronously, so the tests poll with await or let both clocks run with settle. Two
 * tests point the release URL at a port where requests fail to check how failures are handled, and
 * loadTabs reads the tab list straight from the view model.
 */
package com.norvotro.alligator.discovery;

import static com.norvotro.alligator.server.ServerRule.await;
import static com.norvotro.alligator.Screens.snapIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.Status;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The discovery tab of a signed-in user, with 25 snaps of another user in the server stand-in:
 * 22 with #city, 3 with #sea, some of them viewed.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Snap ids in the order they were added, so index i is the i-th snap.
     */
    private final List<String> snaps = new ArrayList<>();

    @Before
    public void seed() {
        ServerStore store = server.store();
        String ada = store.addAccount("ada", "secret", "Ada");
        String bob = store.addAccount("bob", "secret", "Bob");
        String cy = store.addAccount("cy", "secret", "Cy");
        for (int i = 0; i < 25; i++) {
            // The first three snaps (0, 1 and 2) get the sea tag and the rest the city tag.
            snaps.add(store.addSnap(bob, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, "", i < 3 ? "sea" : "city"));
        }
        // Snap 2 gets two views (ada and cy) and snap 0 gets one (cy), so these two lead the hot
        // order.
        store.view(snaps.get(2), ada);
        store.view(snaps.get(2), cy);
        store.view(snaps.get(0), cy);
        // ada is signed in only after all the seeding is done.
        server.signIn(ada);
    }

    @Test
    public void theHotTabShowsTheMostViewedFirstPagesToTheEndAndATapOpensTheViewerAtThatSnap() throws Exception {
        DiscoveryFragment discovery = openDiscovery();
        await(() -> discovery.tabLayout.getTabCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            titles.add(((TextView) discovery.tabLayout.getTabAt(i).getCustomView()).getText().toString());
        }
        // The two fixed tabs come first, then one tab for each hashtag.
        assertEquals(Arrays.asList("热门", "精选", "city", "sea"), titles);

        DiscoveryItemFragment hot = page(discovery, TabInfo.TYPE_HOT);
        // The first page holds 20 snaps.
        await(() -> hot.adapter.getData().size() == 20);
        // After the two viewed snaps comes snap 24, the last one added.
        assertEquals(Arrays.asList(snaps.get(2), snaps.get(0), snaps.get(24)), snapIds(hot.recyclerView.getRecyclerView()).subList(0, 3));

        RecyclerView grid = hot.recyclerView.getRecyclerView();
        // Scrolling to the last item asks for the next page, which adds the other 5.
        grid.scrollToPosition(hot.adapter.getItemCount() - 1);
        await(() -> hot.adapter.getData().size() == 25);
        // Position 25 is past the 25 snaps, so it is the load-more footer.
        grid.scrollToPosition(25);
        settle();
        // Reaching the end loads nothing more, and the footer shows its end view.
        assertEquals(25, hot.adapter.getData().size());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(25).itemView
                .findViewById(R.id.load_more_load_end_view).getVisibility());

        grid.scrollToPosition(0);
        settle();
        // Taps the fourth snap, at position 3.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent viewer = Screens.lastStarted();
        assertEquals(ProfileDetailActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives one story holding every hot snap, opened at the offset of the tapped
        // one.
        Story story = ((List<Story>) LargerDataIntent.take(viewer, "feed_datas")).get(0);
        assertEquals(25, story.getSnaps().size());
        assertEquals(3, story.getFirst_snap_offset());
    }

    /** A pull on the hot tab while the server is out of reach keeps the snaps shown and stops the spinner. */
    @Test
    public void aRefreshThatFailsKeepsTheSnapsAndStopsTheSpinner() throws Exception {
        DiscoveryFragment discovery = openDiscovery();
        await(() -> discovery.tabLayout.getTabCount() == 4);
        DiscoveryItemFragment hot = page(discovery, TabInfo.TYPE_HOT);
        await(() -> hot.adapter.getData().size() == 20);
        SwipeRefreshLayout pull = hot.recyclerView.findViewById(R.id.ptr_layout);
        await(() -> !pull.isRefreshing());

        // Port 9 on the local host gives no usable answer, so the refresh fails.
        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, "http://127.0.0.1:9/");
        hot.recyclerView.setRefreshing(true, true);
        // the spinner goes on and the pull is handed to the tab (the answer may come in the same turn)
        Screens.idle();
        await(() -> !pull.isRefreshing());
        // The 20 snaps shown before the failed refresh are still there.
        assertEquals(20, hot.adapter.getData().size());
    }

    @Test
    public void theTabsAreHotAndFeaturedThenTheRecommendedHashTagsAndNoneWithoutAnAnswer() throws Exception {
        // Kept so that the working URL can be put back after the failing case.
        String online = Setting.getInstance().loadString(AgDebug.KEY_RELEASE_URL);
        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, "http://127.0.0.1:9/");
        // With the server unreachable, the result is an error with an empty list.
        assertEquals(Status.ERROR, loadTabs().status);
        assertTrue(loadTabs().data.isEmpty());

        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, online);
        List<String> tabs = new ArrayList<>();
        for (TabInfo tab : loadTabs().data) {
            // Each tab becomes its type number plus any hashtag name: hot gives "1", featured "2"
            // and a hashtag tab "0" plus its name, such as "0city".
            tabs.add(tab.getType() + (tab.hashTag == null ? "" : tab.hashTag.getName()));
        }
        assertEquals(Arrays.asList("1", "2", "0city", "0sea"), tabs);
    }

    /** The tab list as DiscoveryFragment gets it, once loaded. */
    private static Resource<List<TabInfo>> loadTabs() throws InterruptedException {
        List<Resource<List<TabInfo>>> states = new ArrayList<>();
        // A fresh activity serves as the lifecycle owner, and every state the data goes through is
        // collected in order.
        new DiscoveryViewModel(RuntimeEnvironment.getApplication()).loadTab().execute()
                .observe(Robolectric.buildActivity(FragmentActivity.class).setup().get(), states::add);
        // Waits until the latest state is no longer LOADING and returns it.
        await(() -> !states.isEmpty() && states.get(states.size() - 1).status != Status.LOADING);
        return states.get(states.size() - 1);
    }

    /** Added hidden, the tab sets itself up and loads only once it is first shown. */
    @Test
    public void addedHiddenTheTabLoadsWhenFirstShown() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DiscoveryFragment discovery = new DiscoveryFragment();
        // commitNow applies the add and the hide at once, before the check below.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discovery).hide(discovery).commitNow();
        // A hidden tab has not set up its pager yet.
        assertNull(discovery.viewPager.getAdapter());

        // Showing the tab for the first time sets it up and loads its four tabs.
        home.getSupportFragmentManager().beginTransaction().show(discovery).commitNow();
        await(() -> discovery.tabLayout.getTabCount() == 4);
    }

    private static DiscoveryFragment openDiscovery() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(1).performClick();
        Screens.idle();
        // The navigation host is found by the tag "1", and the discovery screen is its primary
        // fragment.
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentByTag("1");
        return (DiscoveryFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static DiscoveryItemFragment page(DiscoveryFragment discovery, int type) {
        for (Fragment page : discovery.getChildFragmentManager().getFragments()) {
            // Each page carries its TabInfo in the arguments under "tab_info"; the first page
            // whose type matches is returned.
            if (((TabInfo) page.getArguments().getSerializable("tab_info")).getType() == type) {
                return (DiscoveryItemFragment) page;
            }
        }
        throw new AssertionError("no tab of type " + type);
    }

    /** Lets the main loop run a few frames, with time for an answer from the server. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 20 ms on both the looper's clock and real time, about 200 ms in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
