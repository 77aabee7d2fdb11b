package com.norvotro.alligator.utils;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.model.Snap;
import com.norvotro.core.CoreApplication;
import com.norvotro.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Saves photos and videos to the public "Alligator" folder, where the gallery finds them.
 */
public class FileManager {

    /**
     * The public "Alligator" folder (no trailing separator), also where DownloadManager puts the
     * app's update APKs.
     */
    public static final String APP_SAVED_PATH =
            Environment.getExternalStoragePublicDirectory("Alligator").getAbsolutePath();

    /**
     * Copies the image at path into APP_SAVED_PATH under a new name, keeping its suffix (".jpg"
     * when it has none), and has the media scanner index it.
     */
    public static void saveImageToLocal(String path) throws IOException {
        saveToLocal(path, ".jpg");
    }

    /**
     * As saveImageToLocal, for a video (".mp4" when the file has no suffix).
     */
    public static void saveVideoToLocal(String path) throws IOException {
        saveToLocal(path, ".mp4");
    }

    /**
     * Saves a published snap in the background: res_url is downloaded when it is a web address and
     * copied when it is a local file. A toast tells how it went.
     */
    public static void saveSnap(Snap snap) {
        String url = snap.getRes_url();
        String fallbackSuffix = snap.isVideo() ? ".mp4" : ".jpg";
        saveInBackground(() -> {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                URL web = new URL(url);
                File target = newSavedFile(MediaUtils.getSuffix(web.getPath()), fallbackSuffix);
                FileUtils.copy(web.openStream(), FileUtils.getEmptyFileOutputStream(target));
                scan(target);
            } else {
                saveToLocal(url, fallbackSuffix);
            }
            return true;
        });
    }

    /**
     * Saves the file the snap's draft has exported, in the background, with a toast.
     */
    public static void saveSnap(UploadingSnap snap) {
        String path = snap.draft.finalMediaPath;
        String fallbackSuffix = snap.isVideo() ? ".mp4" : ".jpg";
        saveInBackground(() -> {
            saveToLocal(path, fallbackSuffix);
            return true;
        });
    }

    private static void saveToLocal(String path, String fallbackSuffix) throws IOException {
        File target = newSavedFile(MediaUtils.getSuffix(path), fallbackSuffix);
        FileUtils.copy(new File(path), target);
        scan(target);
    }

    private static File newSavedFile(String suffix, String fallbackSuffix) {
        String name = DataCache.genetateUniqueName(TextUtils.isEmpty(suffix) ? fallbackSuffix : suffix);
        return new File(APP_SAVED_PATH, name);
    }

    private static void scan(File file) {
        MediaScannerConnection.scanFile(CoreApplication.getApplication(),
                new String[]{file.getAbsolutePath()}, null, null);
    }

    private static void saveInBackground(Callable<Boolean> save) {
        Observable.fromCallable(save)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> UIManager.showToast(R.string.utils_saved_to_album),
                        error -> UIManager.showToast(R.string.utils_save_failed));
    }
}
