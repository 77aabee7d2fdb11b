/*
 * Robolectric tests of HomeActivity for an account signed in through the ServerRule's store: setup
 * builds the activity up to resumed and keeps its bottom bar, and each test taps the bar's
 * children by index. Each graph tab has a NavHostFragment tagged with its index, and assertShows
 * checks that only that host is visible and that its primary navigation fragment is the expected
 * start screen. tap runs the main looper after each click, so the fragment changes the click
 * posted are applied before anything is asserted.
 */
package com.norvotro.alligator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.discovery.DiscoveryFragment;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.newfeed.FeedFragment;
import com.norvotro.alligator.notification.NotificationFragment;
import com.norvotro.alligator.profile.ProfileFragment;
import com.norvotro.alligator.server.ServerRule;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen of a signed-in user who has no snaps yet: its bottom bar, the tabs' graphs, the
 * camera tab, the first-snap guide and the way back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private HomeActivity home;
    private ViewGroup bottomBar;

    @Before
    public void signInAndOpenHome() {
        // The account is added and signed in before the activity is built, so HomeActivity starts
        // with it in place.
        server.signIn(server.store().addAccount("ada", "secret", "Ada"));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        bottomBar = home.findViewById(R.id.bottom_navigation_bar);
    }

    @Test
    public void eachTabShowsTheStartOfItsGraphAndTheCameraTabOpensTheCamera() {
        // There are five children, and index 2 is the camera, which starts an activity. The other
        // four each switch to a graph host.
        assertEquals(5, bottomBar.getChildCount());
        assertShows(0, FeedFragment.class);
        tap(1);
        assertShows(1, DiscoveryFragment.class);
        tap(3);
        assertShows(3, NotificationFragment.class);
        tap(4);
        assertShows(4, ProfileFragment.class);

        // The camera tab leaves the shown host alone: the profile host from the tap before stays
        // visible after CameraActivity is started.
        tap(2);
        assertEquals(CameraActivity.class.getName(),
                Screens.lastStarted().getComponent().getClassName());
        assertShows(4, ProfileFragment.class);
    }

    @Test
    public void theFirstSnapGuideShowsOnTheHomeTabOnly() {
        // The guide is looked up once by its text, and the same view is then checked while the
        // tabs change.
        View guide = Screens.find(home, R.string.home_guide_first_snap);
        assertEquals(View.VISIBLE, guide.getVisibility());

        tap(1);
        assertEquals(View.GONE, guide.getVisibility());
        tap(0);
        assertEquals(View.VISIBLE, guide.getVisibility());
    }

    @Test
    public void aReLoginEventReturnsToTheLoginScreen() {
        EventBus.getDefault().post(new Events.ReLoginEvent());
        // Runs what the post left queued on the main looper, so the finish and the new start have
        // happened before the checks.
        Screens.idle();

        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                Screens.lastStarted().getComponent().getClassName());
    }

    @Test
    public void theStoragePermissionsExplanationClosedWithBackCountsAsARefusal() {
        // storage was refused once, so the home screen explains why it asks again
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", true);
        // A second HomeActivity is built only after the rationale flag is set, so its start shows
        // the explanation, and that is the latest dialog.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Cancelling is what the back key does to a dialog.
        ShadowDialog.getLatestDialog().cancel();
        Screens.idle();

        assertTrue(again.isFinishing());
    }

    private void tap(int tab) {
        bottomBar.getChildAt(tab).performClick();
        Screens.idle();
    }

    /** The tab's graph host is the one shown, at its start destination, this fragment. */
    private void assertShows(int tab, Class<? extends Fragment> start) {
        for (Fragment host : home.getSupportFragmentManager().getFragments()) {
            // (Glide keeps a fragment of its own beside the tabs' hosts.)
            if (host instanceof NavHostFragment) {
                // Every host must be hidden unless its tag is the tab's index. For tab 3, host "3"
                // is shown and hosts "0", "1" and "4" are hidden.
                assertEquals(host.getTag().equals(String.valueOf(tab)), !host.isHidden());
            }
        }
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        // The primary navigation fragment is the destination the host currently shows.
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(start.isInstance(shown));
        assertFalse(shown.isHidden());
    }
}
