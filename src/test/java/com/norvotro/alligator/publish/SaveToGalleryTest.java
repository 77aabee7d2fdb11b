package com.norvotro.alligator.publish;

import static com.norvotro.alligator.camera.CameraActivityTest.media;
import static com.norvotro.alligator.camera.CameraActivityTest.openCamera;
import static com.norvotro.alligator.camera.CameraActivityTest.press;
import static com.norvotro.alligator.camera.CameraActivityTest.run;
import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonArray;

import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.edit.MediaEditFragment;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.FileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's send options: with "publish to my story" off and saving on, the photo goes to the
 * gallery only; with both on, to the gallery and the story.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaveToGalleryTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theSendOptionsSaveToTheGalleryAloneOrWithThePublish() throws Exception {
        Device.useSharedStorage();
        CameraActivity camera = openCamera(server);
        press(camera, 50);
        media(camera);
        MediaEditFragment editor = (MediaEditFragment) camera.getSupportFragmentManager().findFragmentById(R.id.edit_fragment);
        run(300);

        // the last send (none yet: publishing only) sets what the sheet starts with
        View options = sendOptions(editor);
        Screens.tap(options, camera.getString(R.string.auto_save_to_album));
        Screens.tap(options, camera.getString(R.string.publish_to_my_jiying));
        send(options);
        Draft saveOnly = ReflectionHelpers.getField(editor, "saveToLocalDraft");
        await(() -> saveOnly.uploadState == Draft.STATE_SUCCESS);
        assertTrue(inGallery(Files.readAllBytes(new File(saveOnly.finalMediaPath).toPath())));
        assertEquals(0, snaps().size());

        // the sheet stays open over the editor: publishing on again
        Screens.tap(options, camera.getString(R.string.publish_to_my_jiying));
        send(options);
        await(() -> snaps().size() == 1);
        byte[] published = ServerRule.fetch(snaps().get(0).getAsJsonObject().get("res_url").getAsString());
        await(() -> inGallery(published));
    }

    /** Taps send, and lets the main thread run what the tap posted (its tap guard's reset among them). */
    private static void send(View sheet) {
        sheet.findViewById(R.id.send_btn).performClick();
        Screens.idle();
    }

    private static View sendOptions(MediaEditFragment editor) {
        editor.getView().findViewById(R.id.bottom_panel_send).performClick();
        run(1000);
        List<Fragment> children = editor.getChildFragmentManager().getFragments();
        return children.get(children.size() - 1).getView();
    }

    private JsonArray snaps() {
        return server.call("GET", "users/snaps?user_id=" + AccountStore.currentAccountId(), null).getAsJsonArray("data");
    }

    /** Whether the gallery holds a file of these bytes. */
    private static boolean inGallery(byte[] bytes) {
        File[] files = new File(FileManager.APP_SAVED_PATH).listFiles();
        try {
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile() && Arrays.equals(bytes, Files.readAllBytes(file.toPath()))) {
                    return true;
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return false;
    }
}
