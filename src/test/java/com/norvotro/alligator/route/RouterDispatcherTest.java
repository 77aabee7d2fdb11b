package com.norvotro.alligator.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.norvotro.alligator.Screens;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.hashtag.HashTagDetailActivity;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.ui.common.CommonDetailActivity;
import com.norvotro.alligator.utils.ActivityStackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Links: the app's own (a push's or a notification's, host = the screen) go through
 * RouterDispatcher; the share links (https://share.example/...) through the manifest's filters.
 * Each opens its screen with the id (and sort) it names.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterDispatcherTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void signedInWithNoScreenOpen() {
        // A fresh account is signed in with a token this test's server knows.
        server.signIn(server.store().addAccount("ada", "secret", "Ada"));
        // The screens of an earlier test's app are gone with its process
        ActivityStackManager.getInstance().finishAllActivity();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void theAppsLinksOpenTheirScreensWithTheirArguments() {
        // dispatch reports true here, and the user id from the path travels as the user_id extra.
        assertTrue(RouterDispatcher.dispatch("alligator://user/42"));
        assertEquals("42", Screens.started(ProfileActivity.class).getStringExtra("user_id"));

        // dispatch reports false for this link, yet the detail screen is still started, with id 7
        // from the path and sort hot from the query.
        assertFalse(RouterDispatcher.dispatch("alligator://music/7?sort=hot"));
        Intent music = Screens.started(CommonDetailActivity.class);
        assertEquals("7", music.getStringExtra("id"));
        assertEquals("hot", music.getStringExtra("sort"));

        RouterDispatcher.dispatch("alligator://hashtag/9");
        Intent hashtag = Screens.started(HashTagDetailActivity.class);
        assertEquals("9", hashtag.getStringExtra("id"));
        // With no query in the link, no sort extra is set.
        assertNull(hashtag.getStringExtra("sort"));
    }

    @Test
    public void aLinkToNoScreenOpensNothing() {
        // An unknown host and an https share link both report false, and neither starts anything.
        assertFalse(RouterDispatcher.dispatch("alligator://nowhere/1"));
        assertFalse(RouterDispatcher.dispatch("https://share.example/user/42"));
        assertNull(Screens.lastStarted());
    }

    @Test
    public void theShareLinksOpenTheirScreensOnWhatTheyName() {
        ProfileActivity user = open("https://share.example/user/42", ProfileActivity.class);
        Fragment profile = user.getSupportFragmentManager().getFragments().get(0);
        assertEquals("42", profile.getArguments().getString("user_id"));

        // Only that the story link resolves to StoriesActivity and opens is checked.
        open("https://share.example/story/42?snap=5", StoriesActivity.class);

        HashTagDetailActivity hashtag = open("https://share.example/hashtag/9", HashTagDetailActivity.class);
        // The hashtag screen keeps the id in its own field, read here by reflection.
        assertEquals("9", ReflectionHelpers.getField(hashtag, "id"));

        CommonDetailActivity music = open("https://share.example/bgm/7", CommonDetailActivity.class);
        // The music screen keeps the id inside its typeDelegate object, not in a field of its own.
        assertEquals("7", ReflectionHelpers.getField(ReflectionHelpers.getField(music, "typeDelegate"), "id"));
    }

    /** The screen the link resolves to (as a browser's tap on it does), started with it. */
    private static <T extends Activity> T open(String link, Class<T> screen) {
        // The BROWSABLE category matches what a browser adds, so only intent filters that accept
        // browser links resolve.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        // Fails if the link resolves to another screen; if it resolves to none, resolved is null
        // and this throws instead.
        assertEquals(screen.getName(), resolved.activityInfo.name);
        return Screens.open(screen, view);
    }
}
