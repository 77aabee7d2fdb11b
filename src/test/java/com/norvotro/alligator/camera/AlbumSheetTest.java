/*
 * Robolectric tests write one-colour picture files under external storage, open the camera with
 * CameraActivityTest.openCamera, and drive the album sheet through its buttons and grids. They use
 * waitFor until each grid shows the expected number of rows, because the listing does not appear
 * at once. The first test checks the folder rows and that the pictures picked in one folder reach
 * editDraftModel. The second deletes a picked file before finishing and waits for the error toast.
 */
package com.norvotro.alligator.camera;

import static com.norvotro.alligator.camera.CameraActivityTest.openCamera;
import static com.norvotro.alligator.camera.CameraActivityTest.run;
import static com.norvotro.alligator.camera.CameraActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.edit.MediaWrapInfo;
import com.norvotro.alligator.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera's album sheet over the media store stand-in: it lists the device's pictures, its
 * folders, and hands the ones picked in a folder to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumSheetTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void picksTwoPicturesOfAFolderForTheEditor() throws IOException {
        // The returned file is kept because its parent directory is the folder every pick must
        // come from.
        File camera = putPicture("DCIM/Camera/beach.jpg", Color.BLUE);
        putPicture("DCIM/Camera/forest.jpg", Color.GREEN);
        // Three pictures in two folders: Camera holds two and Screenshots one, so the full album
        // grid shows three rows.
        putPicture("Pictures/Screenshots/note.png", Color.WHITE);
        CameraActivity activity = openCamera(server);

        activity.findViewById(R.id.btn_galley).performClick();
        waitFor(() -> grid(activity, R.id.album_recycler).getChildCount() == 3);
        activity.findViewById(R.id.btn_show_all).performClick();
        // The directory grid is found by id only once btn_show_all has brought it up, hence the
        // null check before its row count.
        waitFor(() -> grid(activity, R.id.directory_recycler) != null
                && grid(activity, R.id.directory_recycler).getChildCount() == 3);
        RecyclerView folders = grid(activity, R.id.directory_recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getChildCount(); i++) {
            // Each folder row is read as its name, a space, and its count, e.g. "Camera 2", so the
            // list below can be searched for exact labels.
            names.add(((TextView) folders.getChildAt(i).findViewById(R.id.item_name)).getText()
                    + " " + ((TextView) folders.getChildAt(i).findViewById(R.id.item_count)).getText());
        }
        assertTrue(names.toString(), names.contains("Camera 2") && names.contains("Screenshots 1"));
        // Tapping the Camera row narrows the album grid to that folder's two pictures.
        folders.getChildAt(names.indexOf("Camera 2")).performClick();
        waitFor(() -> grid(activity, R.id.album_recycler).getChildCount() == 2);
        RecyclerView pictures = grid(activity, R.id.album_recycler);
        pictures.getChildAt(0).performClick();
        pictures.getChildAt(1).performClick();
        run(300);
        activity.findViewById(R.id.btn_finish).performClick();
        waitFor(() -> activity.editDraftModel != null);

        List<MediaWrapInfo> picked = activity.editDraftModel.getMediaList();
        assertEquals(2, picked.size());
        for (MediaWrapInfo info : picked) {
            // Each picked path must lie under the Camera folder, so the screenshot cannot have
            // been picked.
            assertTrue(info.mediaPath, info.mediaPath.startsWith(camera.getParent()));
        }
    }

    /** A picked picture gone before the editor copies it is reported rather than waited on. */
    @Test
    public void aPickedPictureThatIsGoneIsReported() throws IOException {
        File beach = putPicture("DCIM/Camera/beach.jpg", Color.BLUE);
        CameraActivity activity = openCamera(server);
        activity.findViewById(R.id.btn_galley).performClick();
        waitFor(() -> grid(activity, R.id.album_recycler).getChildCount() == 1);
        grid(activity, R.id.album_recycler).getChildAt(0).performClick();
        run(300);
        // The file is removed after it was picked but before finish is tapped, so it is gone when
        // the editor reads it.
        assertTrue(beach.delete());

        activity.findViewById(R.id.btn_finish).performClick();
        // Only the toast is waited on here, since the editor model is not the expected result.
        waitFor(() -> "读取素材失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static RecyclerView grid(CameraActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** Puts a picture of one colour at this path of external storage, where the media store finds it. */
    public static File putPicture(String path, int color) throws IOException {
        // The path is relative to the external storage directory, and mkdirs creates the nested
        // folders, e.g. DCIM/Camera.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // The format follows the extension: a ".png" path is written as PNG and any other path
            // as JPEG, at quality 90.
            picture.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
