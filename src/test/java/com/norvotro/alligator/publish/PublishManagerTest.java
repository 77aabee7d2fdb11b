/*
 * Runs PublishManager's whole publish path against one AlligatorServer shared by the class, whose
 * URLs reach the app through system properties. Before each test it clears drafts left in the
 * PublishManager singleton, signs Ada in with Bo following her, opens HomeActivity and logs
 * publish events by name. Each test builds a draft as the editor would, publishes it and waits on
 * that log. The snap is then checked through Bo's view of Ada's snaps and the fetched media. The
 * failure test stops and restarts the server around the publish, and a BitmapFactory shadow lets
 * files decode off the main thread.
 */
package com.norvotro.alligator.publish;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.edit.BgmWrap;
import com.norvotro.alligator.edit.EditDraftModel;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.model.PhotoDraft;
import com.norvotro.alligator.publish.model.VideoDraft;
import com.norvotro.alligator.publish.task.ImageFrameTask;
import com.norvotro.alligator.publish.task.VideoFrameTask;
import com.norvotro.alligator.server.AlligatorServer;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.ui.SnapSendFinishActivity;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.Deflater;

/**
 * Publishing as the editor hands PublishManager a draft: a photo (uploadImage, publishSnap) and a
 * video (the upload store, its cover, publishSnap) become snaps at the server stand-in and open the
 * send-finish screen; a publish that fails keeps its draft until a retry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PublishManagerTest.StreamFileBitmapFactory.class)
public class PublishManagerTest {

    /**
     * Static, started once for the class in startServer and stopped in stopServer; each test adds
     * its accounts to the same store.
     */
    private static AlligatorServer server;

    /** The publish events, in the order posted (from the publish thread). */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private String ada;
    private String follower;
    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AlligatorServer.start(0);
        // read when the app starts (the upload store's client) and at each call
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_OSS_ENDPOINT, server.ossEndpoint());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_RELEASE_URL, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so the properties do not point later test classes at a stopped server.
        System.clearProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_OSS_ENDPOINT);
        System.clearProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_RELEASE_URL);
    }

    @Before
    public void signIn() throws InterruptedException {
        // Runs first, since PublishManager keeps failed drafts across tests and the own story
        // shows them.
        dropDraftsLeft();
        ada = server.store().addAccount("ada", "secret", "Ada");
        follower = server.store().addAccount("bo", "secret", "Bo");
        // Bo follows Ada; snapsOfAda reads as Bo, and the first test sends the snap to Bo.
        server.store().follow(follower, ada);
        ServerRule.signIn(server.store(), ada);
        Device.install(RuntimeEnvironment.getApplication());
        // the home screen starts the video engine, and is the screen the publish comes back to
        home = Screens.open(HomeActivity.class, null);
        // Registered last, so only this test's publish events are logged; close unregisters it.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        Screens.closeAll();
    }

    /**
     * One overload per event type; EventBus routes each post by parameter type, so each adds its
     * own name to events.
     */
    @Subscribe
    public void on(Events.NewSnapPublishEvent event) {
        events.add("new");
    }

    @Subscribe
    public void on(Events.SnapPublishSuccessEvent event) {
        events.add("success");
    }

    @Subscribe
    public void on(Events.SnapPublishFailEvent event) {
        events.add("fail");
    }

    @Test
    public void aPhotoIsPublishedIntoTheStoryAndTheFinishScreenShowsIt() throws Exception {
        // A background track in the server's catalogue, added by Bo, with the same 3000 as the
        // BgmWrap values below.
        String bgm = server.store().addBgm("海浪", new byte[]{1, 2}, "mp3", null, 3000, follower);
        Draft draft = photo(Draft.SEND_TYPE_UPLOAD);
        draft.addDesc("海边的早晨");
        // The Bgm is parsed from JSON holding only the id; the server's story_source later has to
        // name it.
        draft.addBgm(BgmWrap.create(JsonUtil.getInstance().fromJson("{'id':'" + bgm + "'}", Bgm.class), "", "", 3000, 3000));
        // the send options' hashtag and user
        draft.finishShareTask = new FinishShareTask(
                Collections.singletonList(JsonUtil.getInstance().fromJson("{'name':'海边'}", HashTag.class)),
                Collections.singletonList(JsonUtil.getInstance().fromJson("{'id':'" + follower + "'}", User.class)));
        // Publishing runs off this thread; the wait ends on the success event.
        PublishManager.instance().publish(draft);
        await(() -> events.contains("success"));

        JsonObject snap = snapsOfAda().get(0).getAsJsonObject();
        // The snap takes the draft's id, so a draft and its snap can be matched.
        assertEquals(draft.getId(), snap.get("id").getAsString());
        assertEquals("海边的早晨", snap.get("caption").getAsString());
        assertTrue(snap.getAsJsonArray("story_source").toString().contains("{\"id\":\"" + bgm + "\",\"type\":\"bgm\""));
        // The uploaded media must equal, byte for byte, the file the publish exported to
        // finalMediaPath.
        assertArrayEquals(Files.readAllBytes(new File(draft.finalMediaPath).toPath()), ServerRule.fetch(snap.get("res_url").getAsString()));
        assertEquals(Arrays.asList("new", "success"), events);
        // A published draft leaves the uploading list.
        assertFalse(uploading(draft));
        // tagged, and sent to the user in a message
        await(() -> ServerRule.messagesAbout(server.store(), draft.getId()).size() == 1);
        await(() -> ServerRule.story(server.store(), ada, follower).toString().contains("\"hash_tags\":[\"海边\"]"));

        // The publish started the send-finish screen; it is built from that intent, must show the
        // caption as its title, and done closes it.
        Intent finish = Screens.started(SnapSendFinishActivity.class);
        SnapSendFinishActivity screen = Screens.open(SnapSendFinishActivity.class, finish);
        assertEquals("海边的早晨", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVideoGoesToTheUploadStoreUnderTheAccountsKeyWithItsFirstFrameAsCover() throws Exception {
        // The clip is written to the app cache, and the frame task reads it back from that path.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The clip's colour; its blue, 200, is what the cover check expects back.
        video(clip, Color.rgb(40, 120, 200));
        // A 64x48 frame task whose crop covers the whole 64x48 frame.
        Draft draft = new VideoDraft(new VideoFrameTask(clip.getPath(), new Draft.Size(64, 48),
                new RectF(0, 0, 64, 48), 0, false), Draft.SEND_TYPE_UPLOAD);
        draft.setDraftModel(new EditDraftModel(false));
        PublishManager.instance().publish(draft);
        await(() -> events.contains("success"));

        JsonObject snap = snapsOfAda().get(0).getAsJsonObject();
        assertEquals("video", snap.get("type").getAsString());
        String url = snap.get("res_url").getAsString();
        // Video media is served under the server's media path, in a folder named by the md5 of
        // Ada's id.
        assertTrue(url, url.startsWith(server.baseUrl() + "media/" + CommonUtils.md5(ada) + "/"));
        assertArrayEquals(Files.readAllBytes(new File(draft.finalMediaPath).toPath()), ServerRule.fetch(url));
        byte[] cover = ServerRule.fetch(snap.get("thumbnail").getAsString());
        // The cover is decoded and sampled at its centre, (32, 24) of 64x48.
        int pixel = BitmapFactory.decodeByteArray(cover, 0, cover.length).getPixel(32, 24);
        // Blue may drift by up to 8 through the YUV round trip: 200 goes in as Y 106, U 175, V 87.
        assertEquals(200, Color.blue(pixel), 8);
        assertEquals(Arrays.asList("new", "success"), events);
    }

    @Test
    public void aFailedPublishKeepsItsDraftAndShowsTheFailureUntilTheViewersPanelRetriesIt() throws Exception {
        // The home screen's top story strip; before any publish it holds one item, Ada's own
        // story.
        RecyclerView strip = ((AlligatorRecyclerView) home.findViewById(R.id.top_story_recycler)).getRecyclerView();
        await(() -> Screens.items(strip).size() == 1);
        Draft draft = photo(Draft.SEND_TYPE_UPLOAD);
        // Stopping the server makes the image upload fail; restart runs in finally so later tests
        // and stopServer find it running even if the wait fails.
        server.stop();
        try {
            PublishManager.instance().publish(draft);
            await(() -> events.contains("fail"));
        } finally {
            server.restart();
        }
        // The draft keeps the error text and stays in the uploading list, ready for a retry.
        assertTrue(draft.errorMsg, draft.errorMsg.startsWith("上传图片失败"));
        assertTrue(uploading(draft));
        assertEquals(Arrays.asList("new", "fail"), events);
        List<String> shown = new ArrayList<>();
        // Titles of all posted notifications; one of them must be the failure title.
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            shown.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(shown.toString(), shown.contains("上传失败"));
        assertEquals(0, snapsOfAda().size());
        // The exported file is read now so the retry can be checked against the same bytes.
        byte[] exported = Files.readAllBytes(new File(draft.finalMediaPath).toPath());

        // the own story on the home strip holds the upload, and opens on it in the viewer
        Story own = (Story) Screens.items(strip).get(0);
        // The failed upload is appended to the own story as an UploadingSnap holding the very
        // draft object.
        assertSame(draft, ((UploadingSnap) own.getSnaps().get(own.getSnaps().size() - 1)).draft);
        // Tapping the own story starts the viewer, built here from the recorded intent; it must
        // show the failure panel with the draft's error text.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity viewer = Screens.open(StoriesActivity.class, Screens.started(StoriesActivity.class));
        View failure = viewer.findViewById(R.id.publish_fail_container);
        await(failure::isShown);
        assertEquals(draft.errorMsg, ((TextView) viewer.findViewById(R.id.fail_text)).getText().toString());
        // Clicking the panel retries the same draft, now with the server back.
        failure.performClick();
        await(() -> events.contains("success"));
        assertArrayEquals(exported, ServerRule.fetch(snapsOfAda().get(0).getAsJsonObject().get("res_url").getAsString()));
        assertFalse(uploading(draft));
        assertEquals(Arrays.asList("new", "fail", "success"), events);
    }

    /**
     * Lets the publishes that earlier tests started end, and deletes the failed ones they leave
     * (PublishManager is one for the whole run; it keeps them for a retry, and the own story shows
     * them) as the viewer deletes one.
     */
    public static void dropDraftsLeft() throws InterruptedException {
        // Polls until each upload is in the fail state, so none is still running; an empty list
        // passes at once.
        await(() -> {
            for (UploadingSnap snap : PublishManager.instance().getUploadSnap()) {
                if (snap.getUploadState() != Draft.STATE_FAIL) {
                    return false;
                }
            }
            return true;
        }, 60000);
        // Each draft left is then deleted through PublishManager.
        for (UploadingSnap snap : PublishManager.instance().getUploadSnap()) {
            PublishManager.instance().delete(snap);
        }
    }

    /** A photo draft as the editor makes it of a picture, sending it this way. */
    private static Draft photo(int action) throws IOException {
        // A 90x160 picture in one colour, saved as a lossless PNG temp file in the cache; the
        // frame task gets the same 90x160 size and an identity matrix.
        Bitmap picture = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(230, 90, 40));
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Draft draft = new PhotoDraft(new ImageFrameTask(file.getPath(), new Draft.Size(90, 160), new Matrix(), false), action);
        draft.setDraftModel(new EditDraftModel(false));
        // the editor's picture of what it sends
        draft.setCoverDrawable(picture);
        return draft;
    }

    /** Writes a second of 64x48 video in one colour, as the device's camera records it. */
    private static void video(File file, int color) throws IOException {
        // 64*48 = 3072 luma bytes, then 1536 bytes of interleaved U,V pairs, 4608 in all.
        byte[] frame = new byte[64 * 48 * 3 / 2];
        // Integer studio-range BT.601 conversion; rgb(40, 120, 200) gives y = (23248 >> 8) + 16 =
        // 106, u = (12128 >> 8) + 128 = 175 and v = (-10272 >> 8) + 128 = 87, the shift rounding
        // down.
        int y = (66 * Color.red(color) + 129 * Color.green(color) + 25 * Color.blue(color) + 128 >> 8) + 16;
        int u = (-38 * Color.red(color) - 74 * Color.green(color) + 112 * Color.blue(color) + 128 >> 8) + 128;
        int v = (112 * Color.red(color) - 94 * Color.green(color) - 18 * Color.blue(color) + 128 >> 8) + 128;
        Arrays.fill(frame, 0, 64 * 48, (byte) y);
        // Steps two at a time, writing u then v into each pair of the chroma half.
        for (int i = 64 * 48; i < frame.length; i += 2) {
            frame[i] = (byte) u;
            frame[i + 1] = (byte) v;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(frame);
        deflater.finish();
        // The output buffer is the frame's size, and one uniform frame deflates to much less; size
        // is the count deflate wrote.
        byte[] sample = new byte[frame.length];
        int size = deflater.deflate(sample);
        MediaMuxer muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 64, 48));
        muxer.start();
        // 30 copies of the same sample, 33333 microseconds apart, so timestamps run from 0 to
        // 966659, about one second at 30 frames a second; only the first is flagged as a key
        // frame.
        for (int i = 0; i < 30; i++) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, size, i * 33333L, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, ByteBuffer.wrap(sample, 0, size), info);
        }
        // stop finishes writing the MP4 before release frees the muxer.
        muxer.stop();
        muxer.release();
    }

    /** Ada's snaps as her follower reads them at the server, newest first. */
    private JsonArray snapsOfAda() throws IOException {
        // Reads with Bo's token, so the list is what a follower sees.
        return ServerRule.call(server.baseUrl(), ServerRule.tokenOf(server.store(), follower), "GET",
                "users/snaps?user_id=" + ada, null).getAsJsonArray("data");
    }

    private static boolean uploading(Draft draft) {
        for (UploadingSnap snap : PublishManager.instance().getUploadSnap()) {
            // Compares identity, not equality: the test holds the very draft it published.
            if (snap.draft == draft) {
                return true;
            }
        }
        return false;
    }

    /**
     * Robolectric's native BitmapFactory checks a file descriptor with another thread's JNI
     * environment, which aborts the VM when a file is decoded off the main thread (the story
     * viewer's covers are): here a descriptor reads as a stream, as Android reads one that can't
     * seek. Everything else runs BitmapFactory's own code.
     */
    @Implements(value = BitmapFactory.class, callNativeMethodsByDefault = true)
    public static class StreamFileBitmapFactory {
        /**
         * Answering false for every descriptor sends each descriptor decode down the stream path;
         * all other methods still run natively.
         */
        @Implementation
        protected static boolean nativeIsSeekable(FileDescriptor descriptor) {
            return false;
        }
    }
}
