/*
 * Builds users on the server for each test, signs one in, opens HomeActivity, switches to a tab
 * and taps its search box, then drives the SearchFragment by setting its text and advancing the
 * main looper by the 150 ms wait before each search. Results are read as nicknames from the
 * adapter. The field host carries the tab's NavHostFragment from openFrom to the tests that check
 * where the cancel button leads.
 */
package com.norvotro.alligator.search;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.discovery.DiscoveryFragment;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The search screen, opened from the discovery tab of a signed-in user who follows Bob and is
 * followed by Cy, with Bobby and Rambo among the other users.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Set by openFrom, and read after the cancel tap to see which page the tab shows.
     */
    private NavHostFragment host;

    /**
     * closeUsers adds that many followed accounts before the fixed ones: with 2, Ada follows
     * Friend 0, Friend 1 and Bob.
     */
    private SearchFragment open(int closeUsers) throws InterruptedException {
        ServerStore store = server.store();
        String ada = store.addAccount("ada", "secret", "Ada");
        for (int i = 0; i < closeUsers; i++) {
            store.follow(ada, store.addAccount("friend" + i, "secret", "Friend " + i));
        }
        store.follow(ada, store.addAccount("bob", "secret", "Bob"));
        // Here the follow goes the other way: Cy follows Ada, so Cy is close through being a
        // follower.
        store.follow(store.addAccount("cy", "secret", "Cy"), ada);
        store.addAccount("bobby", "secret", "Bobby");
        store.addAccount("rambo", "secret", "Rambo");
        server.signIn(ada);
        // Tab 1 is the discovery tab, whose search box has the id R.id.search.
        return openFrom(1, R.id.search);
    }

    /** Opens the home tab and taps its search box; returns the search screen, its close users shown. */
    private SearchFragment openFrom(int tab, int searchBox) throws InterruptedException {
        // setup takes the activity through create, start and resume, so its views and fragments
        // exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(tab).performClick();
        Screens.idle();
        // Each tab's host is tagged with its index as a string.
        host = (NavHostFragment) home.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        host.getChildFragmentManager().getPrimaryNavigationFragment().getView().findViewById(searchBox).performClick();
        Screens.idle();
        SearchFragment search = (SearchFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Waits until the close users have loaded, so tests start from a filled list.
        await(() -> !search.adapter.getData().isEmpty());
        return search;
    }

    @Test
    public void theHomeFeedsSearchBoxOpensTheSearchToo() throws Exception {
        String ada = server.store().addAccount("ada", "secret", "Ada");
        server.store().follow(ada, server.store().addAccount("bob", "secret", "Bob"));
        server.signIn(ada);

        // Ada only follows Bob, so the home tab's search opens with just Bob.
        assertEquals(Arrays.asList("Bob"), names(openFrom(0, R.id.search_edit)));
    }

    @Test
    public void closeUsersFirstThenUsersByPartOfTheNameTheEmptyStateAndAProfile() throws Exception {
        SearchFragment search = open(0);
        List<String> close = names(search);
        // Compared as sets, because the order of close users is not checked here.
        assertEquals(new HashSet<>(Arrays.asList("Cy", "Bob")), new HashSet<>(close));

        type(search, "BO");
        await(() -> names(search).size() == 3);
        // "BO" matches Bob, Bobby and Rambo regardless of case, and they must come in this order.
        assertEquals(Arrays.asList("Bob", "Bobby", "Rambo"), names(search));

        type(search, "zzz");
        // For no match the empty view shows and the list itself is hidden.
        await(() -> search.recyclerView.getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.recyclerView.getRecyclerView().getVisibility());

        type(search, "");
        await(() -> names(search).size() == 2);
        // Clearing the box brings back the close users in the same order as the first load.
        assertEquals(close, names(search));

        search.recyclerView.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = Screens.lastStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile started is the one of the user at position 1.
        assertEquals(search.adapter.getData().get(1).getId(), profile.getStringExtra("user_id"));

        // Cancel returns the tab to the discovery page.
        search.getView().findViewById(R.id.toolbar_cancel).performClick();
        Screens.idle();
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof DiscoveryFragment);
    }

    @Test
    public void onlyTheLastChangeWithin150MsIsSearched() throws Exception {
        SearchFragment search = open(0);
        List<String> close = names(search);

        // "bob" follows "bo" 100 ms later, inside the 150 ms wait, so only "bob" should be
        // searched.
        search.editText.setText("bo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        search.editText.setText("bob");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Runs pending main-thread work over about 300 ms of real time, enough for an answer to a
        // "bo" search to land had one been sent.
        for (int i = 0; i < 30; i++) {
            Screens.idle();
            Thread.sleep(10);
        }
        assertEquals("no search for \"bo\"", close, names(search));

        // 100 + 50 ms after "bob" its 150 ms wait is over, so that search goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        await(() -> !names(search).equals(close));
        // "bob" leaves Rambo out, unlike "BO", which matched it.
        assertEquals(Arrays.asList("Bob", "Bobby"), names(search));
    }

    @Test
    public void anEmptyBoxShowsEachCloseUserLoadedSoFarOnce() throws Exception {
        // 20 friends plus Bob and Cy make the 22 close users; scrolling to position 20 makes the
        // list load beyond its first page.
        SearchFragment search = open(20);
        RecyclerView list = search.recyclerView.getRecyclerView();
        list.scrollToPosition(20);
        await(() -> search.adapter.getData().size() == 22);
        List<String> close = names(search);

        type(search, "friend 1");
        // "friend 1" matches Friend 1 and Friend 10 to 19: 11 users.
        await(() -> names(search).size() == 11);
        type(search, "");
        await(() -> names(search).size() != 11);
        // The emptied box must show the 22 loaded close users as before, each once, with none
        // duplicated by the second load.
        assertEquals(close, names(search));
    }

    private static void type(SearchFragment search, String text) {
        search.editText.setText(text);
        // 150 ms is the wait after the last change, so the search for this text goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static List<String> names(SearchFragment search) {
        List<String> names = new ArrayList<>();
        for (User user : search.adapter.getData()) {
            names.add(user.getNickname());
        }
        return names;
    }
}
