package com.norvotro.alligator;

import static com.norvotro.alligator.server.ServerRule.await;
import static com.norvotro.alligator.server.ServerRule.hasSnap;
import static com.norvotro.alligator.server.ServerRule.messagesAbout;
import static com.norvotro.alligator.server.ServerRule.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.framework.widget.nav.FragmentNavigator;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.login.LoginActivityTest;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.newfeed.HomeFeedTest;
import com.norvotro.alligator.server.AlligatorServer;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.FileManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The README's start command (not part of `mvn test`): starts the server stand-in with the
 * account ada / secret, points the settings at it, and has Robolectric start the app through
 * AlligatorApplication from the manifest's launcher. Signed out, that opens the login screen
 * (target/alligator-login.png); signing in with the account opens the home screen, whose four tabs
 * each show their graph (target/alligator-home.png); and at the next start, with the account kept,
 * the launcher opens the home screen directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.StreamFileBitmapFactory.class)
public class StartApp {

    private static AlligatorServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AlligatorServer.start(0);
        server.store().addAccount("ada", "secret", "Ada");
        // Read by AgDebug for each request, while the setting itself is not saved yet.
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_RELEASE_URL, server.baseUrl());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_ZHIHU_OPEN_API_HOST, server.zhihuOpenApiHost());
        System.out.println("Server stand-in on " + server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        snap(login, "alligator-login.png");

        LoginActivityTest.signInWithPassword((LoginActivity) login, "ada", "secret");
        await(login::isFinishing);
        Activity home = open(Screens.lastStarted());
        assertEquals(HomeActivity.class, home.getClass());
        ViewGroup bottomBar = home.findViewById(R.id.bottom_navigation_bar);
        assertEquals(5, bottomBar.getChildCount());
        for (int tab : new int[]{1, 3, 4, 0}) {
            bottomBar.getChildAt(tab).performClick();
            Screens.idle();
            NavHostFragment host = (NavHostFragment) ((HomeActivity) home).getSupportFragmentManager()
                    .findFragmentByTag(String.valueOf(tab));
            System.out.println("Tab " + tab + ": "
                    + ((FragmentNavigator.Destination) host.getNavController().getCurrentDestination()).getClassName());
        }
        snap(home, "alligator-home.png");

        // The account is saved a moment after the sign-in; the next start reads it back.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "account.txt");
        await(() -> saved.length() > 0);
        AccountStore.initContext(RuntimeEnvironment.getApplication());
        assertEquals(HomeActivity.class, launch().getClass());
        System.out.println("Started again with the account kept: HomeActivity");
    }

    /**
     * Issue 9's scenario: mei follows bob, who has a photo snap and a video snap; mei's own 45
     * older snaps make her timeline long. Signed in as mei, the home tab shows the stories and
     * both of bob's snaps (target/alligator-feed.png), the video row plays, and an emoji thrown at
     * it reaches bob. The viewer opens bob's story from the strip (target/alligator-story.png),
     * sends an emoji and a quick reply on the photo, moves on to the video, which clears bob's
     * unseen mark for mei on the server, and finishes after it; scrolling the timeline then reaches
     * its third page. Signed in as bob: his own story lists mei as a viewer
     * (target/alligator-story-viewers.png) and the photo's messages
     * (target/alligator-story-messages.png); saving writes the photo into the gallery folder, and
     * deleting it takes it off the server and his home feed.
     */
    @Test
    public void feedAndStoryViewer() throws Exception {
        ServerStore store = server.store();
        String mei = store.addAccount("mei", "secret", "Mei");
        String bob = store.addAccount("bob", "secret", "Bob");
        store.follow(mei, bob);
        for (int i = 1; i <= 45; i++) {
            store.addSnap(mei, Snap.TYPE_IMAGE, HomeFeedTest.picture(0x2e7d32), "png", null, "第 " + i + " 张");
        }
        String photo = store.addSnap(bob, Snap.TYPE_IMAGE, HomeFeedTest.picture(0x1565c0), "png", null, "早上的湖");
        String video = store.addSnap(bob, Snap.TYPE_VIDEO, HomeFeedTest.VIDEO, "mp4", HomeFeedTest.picture(0xef6c00), "");

        Activity login = launch();
        LoginActivityTest.signInWithPassword((LoginActivity) login, "mei", "secret");
        await(login::isFinishing);
        HomeActivity home = (HomeActivity) open(Screens.lastStarted());
        RecyclerView strip = ((AlligatorRecyclerView) home.findViewById(R.id.top_story_recycler)).getRecyclerView();
        RecyclerView timeline = ((AlligatorRecyclerView) home.findViewById(R.id.timeline_recycler)).getRecyclerView();
        await(() -> data(strip).size() == 2 && data(timeline).size() == 20);
        Screens.settle(1500);
        assertEquals(bob, ((Story) data(strip).get(1)).getId());
        assertEquals(Arrays.asList(video, photo), Arrays.asList(((Snap) data(timeline).get(0)).getId(),
                ((Snap) data(timeline).get(1)).getId()));
        View videoRow = timeline.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("the video row plays over its cover", View.INVISIBLE, videoRow.findViewById(R.id.cover_view).getVisibility());
        System.out.println("Home: the video row plays");
        Screens.tap(videoRow.findViewById(R.id.ic_favorite), 0.5f, 0.5f);
        await(() -> messagesAbout(store, video).size() == 1);
        System.out.println("Emoji thrown from the feed to bob: " + messagesAbout(store, video).get(0).get("content"));
        // the photo row comes up past the middle and plays in turn: both snaps show
        timeline.smoothScrollBy(0, videoRow.getHeight() * 3 / 5);
        Screens.settle(1000);
        snap(home, "alligator-feed.png");

        assertTrue(story(store, bob, mei).get("has_new").getAsBoolean());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        ActivityController<?> viewing = Robolectric.buildActivity(StoriesActivity.class, Screens.lastStarted()).setup();
        Activity viewer = viewing.get();
        Screens.settle(500);
        snap(viewer, "alligator-story.png");
        RecyclerView emojis = viewer.findViewById(R.id.emojo_recycler);
        Screens.tap(emojis.findViewHolderForAdapterPosition(1).itemView, 0.5f, 0.5f);
        Screens.settle(600);
        viewer.findViewById(R.id.bottom_panel_other).performClick();
        viewing.pause();
        Activity reply = open(Screens.lastStarted());
        ((EditText) reply.findViewById(R.id.quick_reply_edit)).setText("湖水真蓝");
        reply.findViewById(R.id.quick_reply_send).performClick();
        viewing.resume();
        await(() -> messagesAbout(store, photo).size() == 2);
        System.out.println("To bob about the photo: " + messagesAbout(store, photo).get(0).get("content")
                + " and " + messagesAbout(store, photo).get(1).get("content"));
        View pager = viewer.findViewById(R.id.view_pager);
        Screens.tap(pager, 0.8f, 0.5f);
        await(() -> !story(store, bob, mei).get("has_new").getAsBoolean());
        Screens.tap(pager, 0.8f, 0.5f);
        assertTrue("the viewer finishes after the last snap", viewer.isFinishing());
        System.out.println("Viewer: both snaps seen, bob's story has nothing new for mei, the viewer finished");

        while (data(timeline).size() < 47) {
            int size = data(timeline).size();
            timeline.scrollToPosition(timeline.getAdapter().getItemCount() - 1);
            await(() -> data(timeline).size() > size);
        }
        System.out.println("Timeline: " + data(timeline).size() + " snaps on three pages");

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.signInWithPassword(again, "bob", "secret");
        await(again::isFinishing);
        HomeActivity bobHome = (HomeActivity) open(Screens.lastStarted());
        RecyclerView bobStrip = ((AlligatorRecyclerView) bobHome.findViewById(R.id.top_story_recycler)).getRecyclerView();
        await(() -> data(bobStrip).size() == 1 && bobStrip.findViewHolderForAdapterPosition(0) != null);
        bobStrip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity own = open(Screens.lastStarted());
        Screens.settle(500);
        own.findViewById(R.id.bottom_watch_parent).performClick();
        Screens.settle(500);
        snap(own, "alligator-story-viewers.png");
        own.onBackPressed();
        Screens.settle(500);
        own.findViewById(R.id.bottom_comment).performClick();
        Screens.settle(500);
        snap(own, "alligator-story-messages.png");
        own.onBackPressed();
        Screens.settle(500);

        File gallery = new File(FileManager.APP_SAVED_PATH);
        own.findViewById(R.id.bottom_more).performClick();
        Screens.idle();
        Screens.chooseInSheet(0);
        await(() -> gallery.listFiles(File::isFile).length == 1);
        File saved = gallery.listFiles(File::isFile)[0];
        assertEquals(HomeFeedTest.picture(0x1565c0).length, saved.length());
        System.out.println("Saved into the gallery: " + saved);

        own.findViewById(R.id.bottom_more).performClick();
        Screens.idle();
        Screens.chooseInSheet(1);
        ShadowDialog.getLatestDialog().findViewById(com.norvotro.alligator.framework.R.id.positive_btn).performClick();
        await(() -> !hasSnap(store, photo));
        assertEquals(1, ((Story) data(bobStrip).get(0)).getSnaps_count());
        System.out.println("Deleted: the photo is off the server and bob's story keeps the video");
    }

    private static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** Starts the manifest's launcher, and the screen it opens. */
    private static Activity launch() throws ClassNotFoundException {
        Activity launcher = Screens.startLauncher();
        assertTrue(launcher.isFinishing());
        return open(shadowOf(launcher).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        Screens.idle();
        return activity;
    }

    /**
     * Draws the screen into target/name and prints where. The picture is the frame after a first
     * one, which starts the cross-fades of the pictures shown meanwhile.
     */
    private static void snap(Activity activity, String name) throws IOException, InterruptedException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        Screens.settle(500);
        bitmap.eraseColor(0);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }

    /**
     * Robolectric's native BitmapFactory checks a file descriptor with another thread's JNI
     * environment, which aborts the VM when a file is decoded off the main thread (the story
     * viewer's covers are): here a descriptor reads as a stream, as Android reads one that can't
     * seek. Everything else runs BitmapFactory's own code.
     */
    @Implements(value = BitmapFactory.class, callNativeMethodsByDefault = true)
    public static class StreamFileBitmapFactory {
        @Implementation
        protected static boolean nativeIsSeekable(FileDescriptor descriptor) {
            return false;
        }
    }
}
