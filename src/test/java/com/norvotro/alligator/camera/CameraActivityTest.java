/*
 * Robolectric tests that drive the camera screen with synthetic touch events and check the photo
 * and video files it writes, the recorder's own time limit, the hands-free mode and the switch and
 * flash buttons. Before each test, openCamera clears state left by earlier tests, signs in, grants
 * the permissions and builds the camera from the intent the home screen starts. The public static
 * helpers advance time with run, which moves the main looper's clock and real time together so
 * that both posted work and background recording make progress. Every wait goes through waitFor,
 * which polls for about five seconds before it fails.
 */
package com.norvotro.alligator.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.edit.MediaEditFragment;
import com.norvotro.alligator.edit.MediaWrapInfo;
import com.norvotro.alligator.framework.media.OnMediaRecordListener;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.view.CameraActionView;
import com.norvotro.alligator.view.camera.CameraRecorderView2;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The camera screen over the device's camera and microphone stand-ins: a tap takes a photo and a
 * hold records a video, each into a file that the editor opens; and the length rules of a take.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own ServerRule.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private CameraActivity camera;

    @Before
    public void openTheCamera() {
        camera = openCamera(server);
    }

    /** Signs in, puts the device's parts in place and opens the camera from the home screen. */
    public static CameraActivity openCamera(ServerRule server) {
        // ButterKnife ignores every click until a tap's own re-enabling post has run: one lost when the
        // last test ended would mute this one's buttons.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The event bus outlives each test too: the screens of earlier tests leave it, or an editor of
        // one would also send what the editor of this one sends.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        // The keys are copied first because unregister removes entries from this same map, and
        // changing it while iterating over it would throw.
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            // Only screens are removed; any other subscriber on the default bus stays registered.
            if (subscriber instanceof Fragment || subscriber instanceof Activity) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // The account is added to the server's store and signed in before any screen is built, so
        // the home screen starts signed in.
        server.signIn(server.store().addAccount("ada", "secret", "Ada"));
        Device.install(RuntimeEnvironment.getApplication());
        // These permissions are granted up front, so the camera and location checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(2).performClick();
        // Robolectric records started activities rather than launching them, so the camera is
        // built here from the intent that the third navigation button started.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, Screens.lastStarted())
                .setup().get();
        // Gives the newly resumed camera 200 ms on both clocks before the test begins.
        run(200);
        return camera;
    }

    @Test
    public void aTapTakesAPhotoAndAHoldRecordsAVideoForTheEditor() {
        // A 100 ms press is short enough to count as a tap, so it takes a photo.
        press(100);
        waitFor(() -> camera.editDraftModel != null && camera.editDraftModel.getFirst().mediaPath != null);
        MediaWrapInfo photo = camera.editDraftModel.getFirst();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into the options; no pixels are
        // decoded.
        BitmapFactory.decodeFile(photo.mediaPath, size);
        // the back camera's 1280x960 picture, turned upright
        assertEquals(960, size.outWidth);
        assertEquals(1280, size.outHeight);
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.edit_fragment) instanceof MediaEditFragment);

        // Going back leaves the editor and returns to the live camera for the second take.
        camera.onBackPressed();
        run(200);
        // Holding for 2500 ms records a video instead of taking a photo.
        press(2500);
        waitFor(() -> camera.editDraftModel.getFirst().mediaPath != null);
        MediaWrapInfo video = camera.editDraftModel.getFirst();
        assertTrue(video.isVideo());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(video.mediaPath);
        long length = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // The window around the 2500 ms hold allows for the time it takes to start and stop
        // recording.
        assertTrue("recorded " + length + " ms", length > 2000 && length < 3500);
        // A 480 wide by 640 high video is a portrait frame.
        assertEquals("480", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertEquals("640", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // getFrameAtTime takes microseconds, so 15000 asks for the frame nearest 15 ms and checks
        // that the file really decodes.
        assertNotNull(retriever.getFrameAtTime(15000, MediaMetadataRetriever.OPTION_CLOSEST));
    }

    @Test
    public void aRecordingStopsByItselfAtItsLongestLength() {
        CameraRecorderView2 recorder = camera.findViewById(R.id.camera_view);
        List<String> reports = new ArrayList<>();
        // Collects the recorder's callbacks in the order they arrive; progress and frame captures
        // are ignored, and an error would show up in the list.
        recorder.attachRecordStateListener(new OnMediaRecordListener() {
            public void start() { reports.add("start"); }
            public void stop() { reports.add("stop"); }
            public void progress(long time) { }
            public void error(int code, String msg) { reports.add("error " + msg); }
            public void captureFrame(Bitmap bitmap) { }
            public void recordTimeUp() { reports.add("time up"); }
        });
        // Caps the take at 800 ms.
        recorder.setRecordDuration(800);
        recorder.startRecording();
        // Nothing calls stop: the wait ends only when the recorder stops itself.
        waitFor(() -> reports.contains("stop"));

        // The time-up report must come between start and stop, and no error may appear.
        assertEquals(Arrays.asList("start", "time up", "stop"), reports);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(recorder.getVideoPath());
        long length = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // Allows 100 ms below and 300 ms above the 800 ms cap.
        assertTrue("recorded " + length + " ms", length >= 700 && length < 1100);
    }

    /** Hands-free records from one tap to the next; a take shorter than its 2 s is dropped. */
    @Test
    public void handsFreeRecordsFromATapToTheNextAndDropsAShortTake() {
        // the modes slide under the finger: one to the left brings the next to the middle
        View picker = camera.findViewById(R.id.camera_model_picker);
        // The picker's mode entries are read by reflection to find where each mode is centred.
        Object[] modes = ReflectionHelpers.getField(picker, "itemSizes");
        // The gap between the first two centres is how far a drag must slide to bring the second
        // mode to the middle.
        int next = (int) ReflectionHelpers.getField(modes[1], "center") - (int) ReflectionHelpers.getField(modes[0], "center");
        long now = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f;
        // The finger goes down at the picker's horizontal centre.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Four moves 20 ms apart, each covering a quarter of the gap: with a 200 px gap, the
        // finger moves to x-50, x-100, x-150 and then x-200.
        for (int step = 1; step <= 4; step++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, x - next * step / 4f, 10, 0));
        }
        // The finger lifts a full gap to the left, 100 ms after going down.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - next, 10, 0));
        // Lets the picker finish settling on the new mode.
        run(300);
        CameraActionView action = camera.findViewById(R.id.camera_action_view);
        assertEquals(CameraMode.HANDS_FREE, action.getCurrentMode());

        // In hands-free mode a tap starts recording without being held.
        tap(action, 10, 10);
        run(800);
        assertTrue(action.isRecording());
        // This second tap stops the take after about 800 ms, which is under the 2 s minimum.
        tap(action, 10, 10);
        run(500);
        assertFalse(action.isRecording());
        // The short take was dropped, so no editor was opened.
        assertNull(camera.fragment);

        // This take runs for 2500 ms, so it passes the minimum and reaches the editor.
        tap(action, 10, 10);
        run(2500);
        tap(action, 10, 10);
        assertTrue(media(camera).get(0).endsWith(".mp4"));
    }

    @Test
    public void theSwitchAndFlashButtonsDriveTheCamera() {
        camera.findViewById(R.id.btn_switch_camera).performClick();
        run(20);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera.findViewById(R.id.top_panel_flash_on).performClick();
        Camera.Parameters parameters = Camera.open(1).getParameters();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
    }

    private void press(long ms) {
        press(camera, ms);
    }

    /** Presses the shutter button for about this many ms, the clock running as on a device. */
    public static void press(CameraActivity camera, long ms) {
        // The overload without a camera argument uses the test's own camera; this one is static so
        // that it can take any camera screen.
        View action = camera.findViewById(R.id.camera_action_view);
        long now = SystemClock.uptimeMillis();
        action.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Both clocks run between down and up, so the view's hold timers fire on the looper while
        // the recorder writes in real time.
        run(ms);
        // The up event's time is set ms after the down event's time, matching the time that has
        // actually passed.
        action.dispatchTouchEvent(MotionEvent.obtain(now, now + ms, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * The up event is stamped 50 ms after the down, but the looper does not run in between, so no
     * long-press timer can fire.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits for the editor's media files (a take's, or those picked in the album); returns their paths. */
    public static List<String> media(CameraActivity camera) {
        // Waits for the editor fragment to exist and for the first file to be written.
        waitFor(() -> camera.fragment != null && camera.editDraftModel.getFirst().mediaPath != null);
        List<String> paths = new ArrayList<>();
        for (MediaWrapInfo info : camera.editDraftModel.getMediaList()) {
            paths.add(info.mediaPath);
        }
        return paths;
    }

    /** Lets ms go by on the main looper's clock and the wall clock alike. */
    public static void run(long ms) {
        // Time passes in 20 ms steps, so ms is rounded up to a multiple of 20: run(30) lets 40 ms
        // go by, and run(0) does nothing.
        for (long gone = 0; gone < ms; gone += 20) {
            // Advances the main looper's clock by 20 ms and runs every task that falls due in that
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(0);
            try {
                // Real sleep lets background threads, such as the recorder's, make progress in
                // step with the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds of 20 ms, about five seconds on each clock, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            run(20);
        }
        // The condition is checked once more after the loop, so it passes if it became true during
        // the last round.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
