package com.norvotro.alligator;

import static com.norvotro.alligator.camera.AlbumSheetTest.putPicture;
import static com.norvotro.alligator.camera.CameraActivityTest.media;
import static com.norvotro.alligator.camera.CameraActivityTest.press;
import static com.norvotro.alligator.camera.CameraActivityTest.run;
import static com.norvotro.alligator.camera.CameraActivityTest.waitFor;
import static com.norvotro.alligator.edit.MediaEditFragmentTest.bytes;
import static com.norvotro.alligator.edit.MediaEditFragmentTest.find;
import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.edit.MediaEditFragment;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.utils.JsonUtil;

import com.norvotro.alligator.framework.widget.nav.FragmentNavigator;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.login.LoginActivityTest;
import com.norvotro.alligator.server.AlligatorServer;
import com.norvotro.alligator.store.AccountStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static AlligatorServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AlligatorServer.start(0);
        server.store().addAccount("ada", "secret", "Ada");
        // Read by AgDebug for each request, while the setting itself is not saved yet.
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_RELEASE_URL, server.baseUrl());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_ZHIHU_OPEN_API_HOST, server.zhihuOpenApiHost());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_GIPHY_URL, server.giphyBaseUrl());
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

        Activity home = signIn(login);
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
     * Issue #10's jobs, from the camera tab of the signed-in home screen, over the device stand-ins
     * (camera, microphone, codecs, media store, keyboard): a photo and a short video into files; the
     * album sheet over two folders of the media store, picking from one; and the editor over a new
     * photo adding a text, a sticker found by a Giphy search (after a search that finds nothing:
     * target/alligator-giphy-empty.png), a filter, a music track (trimmed), a caption and a hashtag
     * (target/alligator-editor.png), then sending, which hands the draft with its rendered file to
     * PublishManager.
     */
    @Test
    public void cameraAlbumAndEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        putPicture("DCIM/Camera/sunrise.jpg", Color.rgb(255, 183, 77));
        putPicture("DCIM/Camera/lake.jpg", Color.rgb(79, 195, 247));
        putPicture("Pictures/Screenshots/map.png", Color.rgb(174, 213, 129));
        String bo = server.store().addAccount("bo", "pw", "Bo");
        server.store().addSnap(bo, "image", bytes("/com/norvotro/alligator/host/scene.png"), "png", null, "海边", "旅行");
        server.store().addBgm("晨光", Device.music(12000), "aac", null, 12000, bo);
        server.stickers().addGif("orange ball bouncing", bytes("/com/norvotro/alligator/edit/orange.gif"), 48, 48);
        server.stickers().addGif("blue ball", bytes("/com/norvotro/alligator/edit/blue.gif"), 48, 48);

        Activity home = signIn(launch());
        ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(2).performClick();
        CameraActivity camera = (CameraActivity) open(Screens.lastStarted());
        run(300);

        // A tap takes a photo, a hold records a video; each opens the editor over its file.
        press(camera, 50);
        System.out.println("Photo: " + media(camera));
        camera.onBackPressed();
        run(300);
        press(camera, 2500);
        String video = media(camera).get(0);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(video);
        System.out.println("Video: " + video + ", " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + " ms");
        camera.onBackPressed();
        run(300);

        // The album sheet: all pictures, the folders, then two pictures of one folder.
        camera.findViewById(R.id.btn_galley).performClick();
        waitFor(() -> this.<RecyclerView>view(camera, R.id.album_recycler).getChildCount() == 3);
        camera.findViewById(R.id.btn_show_all).performClick();
        waitFor(() -> view(camera, R.id.directory_recycler) != null
                && this.<RecyclerView>view(camera, R.id.directory_recycler).getChildCount() == 3);
        RecyclerView folders = view(camera, R.id.directory_recycler);
        int cameraFolder = -1;
        for (int i = 0; i < folders.getChildCount(); i++) {
            String name = ((TextView) folders.getChildAt(i).findViewById(R.id.item_name)).getText() + " "
                    + ((TextView) folders.getChildAt(i).findViewById(R.id.item_count)).getText();
            System.out.println("Album folder: " + name);
            cameraFolder = name.startsWith("Camera") ? i : cameraFolder;
        }
        snap(camera, "alligator-album-folders.png");
        folders.getChildAt(cameraFolder).performClick();
        waitFor(() -> this.<RecyclerView>view(camera, R.id.album_recycler).getChildCount() == 2);
        this.<RecyclerView>view(camera, R.id.album_recycler).getChildAt(0).performClick();
        this.<RecyclerView>view(camera, R.id.album_recycler).getChildAt(1).performClick();
        run(300);
        camera.findViewById(R.id.btn_finish).performClick();
        waitFor(() -> editor(camera) != null);
        System.out.println("Picked for the editor: " + media(camera));
        camera.onBackPressed();
        run(300);

        // The editor over a new photo.
        press(camera, 50);
        media(camera);
        MediaEditFragment editor = editor(camera);
        View edit = editor.getView();
        run(500);
        edit.findViewById(R.id.btn_text).performClick();
        run(300);
        ((EditText) camera.findViewById(R.id.edit_text)).setText("海边的早晨");
        camera.findViewById(R.id.btn_send).performClick();
        run(300);

        edit.findViewById(R.id.btn_sticker).performClick();
        run(1000);
        edit.findViewById(R.id.fragment_sticks_search_edit).performClick();
        waitFor(() -> edit.findViewById(R.id.search_parent).findViewById(R.id.fragment_sticks_search_edit) != null);
        EditText search = edit.findViewById(R.id.search_parent).findViewById(R.id.fragment_sticks_search_edit);
        search.setText("zebra");
        run(1500);
        snap(camera, "alligator-giphy-empty.png");
        search.setText("orange");
        RecyclerView gifs = find(edit.findViewById(R.id.search_parent), RecyclerView.class);
        waitFor(() -> gifs.getChildCount() > 0 && !"".equals(gifs.getChildAt(0).getTag(R.id.image_local_cache)));
        gifs.getChildAt(0).performClick();
        run(1000);
        // The sticker comes in the middle, over the text: it is dragged up to the right.
        drag(edit, edit.getWidth() / 2f, edit.getHeight() / 2f, edit.getWidth() * 0.72f, edit.getHeight() * 0.35f);
        run(300);

        // A swipe across the picture (clear of the text and the sticker) shows the filters and moves to the next.
        drag(edit, edit.getWidth() * 0.9f, edit.getHeight() * 0.65f, edit.getWidth() * 0.2f, edit.getHeight() * 0.65f);
        run(1000);
        edit.findViewById(R.id.filter_switch_view).findViewById(R.id.btn_finish).performClick();
        run(300);

        edit.findViewById(R.id.bottom_add_bgm).performClick();
        run(1500);
        RecyclerView tracks = find(edit.findViewById(R.id.view_pager), RecyclerView.class);
        waitFor(() -> tracks.getChildCount() > 1);
        tracks.getChildAt(0).performClick();
        waitFor(() -> edit.findViewById(R.id.bgm_select_view) != null);
        run(500);
        List<Fragment> children = editor.getChildFragmentManager().getFragments();
        children.get(children.size() - 1).getView().findViewById(R.id.btn_finish).performClick();
        run(2000);

        edit.findViewById(R.id.add_text_desc).performClick();
        run(300);
        ((EditText) camera.findViewById(R.id.edit_add_desc_ev)).setText("早安");
        camera.findViewById(R.id.edit_add_desc_close).performClick();
        run(500);
        snap(camera, "alligator-editor.png");

        // The send options: the hashtag, then send, which hands the draft to PublishManager.
        edit.findViewById(R.id.bottom_panel_send).performClick();
        run(1500);
        children = editor.getChildFragmentManager().getFragments();
        View sheet = children.get(children.size() - 1).getView();
        RecyclerView options = find(sheet, RecyclerView.class);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView name = options.getChildAt(i).findViewById(R.id.item_user_name);
            System.out.println("Send option: " + (name != null ? name.getText() : options.getChildAt(i)));
            if (name != null && name.getText().toString().contains("旅行")) {
                options.getChildAt(i).performClick();
            }
        }
        run(300);
        snap(camera, "alligator-send-options.png");
        sheet.findViewById(R.id.send_btn).performClick();
        run(300);
        waitFor(() -> !PublishManager.instance().getUploadSnap().isEmpty());
        Draft draft = PublishManager.instance().getUploadSnap().get(PublishManager.instance().getUploadSnap().size() - 1).draft;
        waitFor(() -> draft.uploadState >= Draft.STATE_UPLOADING);
        retriever.setDataSource(draft.finalMediaPath);
        System.out.println("PublishManager has " + draft.getClass().getSimpleName() + ": " + draft.finalMediaPath + " ("
                + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) + ", "
                + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + " ms), " + JsonUtil.getInstance().toJson(
                ReflectionHelpers.callInstanceMethod(draft, "requestSnapInfo")) + ", hashtags "
                + JsonUtil.getInstance().toJson(draft.finishShareTask.hashTagList));
    }

    private static MediaEditFragment editor(CameraActivity camera) {
        return (MediaEditFragment) camera.getSupportFragmentManager().findFragmentById(R.id.edit_fragment);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Drags a finger over the view from one point to another, in five steps. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            run(20);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Signs in on the login screen with the account; returns the home screen it opens. */
    private static Activity signIn(Activity login) throws Exception {
        LoginActivityTest.signInWithPassword((LoginActivity) login, "ada", "secret");
        await(login::isFinishing);
        Activity home = open(Screens.lastStarted());
        assertEquals(HomeActivity.class, home.getClass());
        return home;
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

    /** Draws the screen into target/name and prints where. */
    static void snap(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
