/*
 * Holds a list of media items for editing and gets them ready off the main thread: items from
 * external storage are copied into a per-account temp folder and repointed at the copies, then
 * each image's or video's pixel size is read. prepare() does this work on an io thread and, on the
 * main thread, marks the wrapper ready once both the path step and the size step are done.
 * Listeners registered through checkPrepareFinish run at once if the wrapper is ready, or are
 * queued until it is. For camera input, notifyCameraMediaPath supplies the file path and runs
 * prepare() again.
 */
package com.norvotro.alligator.edit;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.DataCache;
import com.norvotro.alligator.utils.MediaUtils;
import com.norvotro.alligator.utils.PathManager;
import com.norvotro.core.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditResourceWrap {

    final List<OnPrepareFinishListener> listenerList = new ArrayList<>();
    public final List<MediaWrapInfo> infoList;
    /**
     * Becomes true only when both mediaPathFinish and sizeFinish are true. These flags are
     * volatile because the io worker writes them and the main thread reads them.
     */
    private volatile boolean prepareFinish;
    private volatile boolean sizeFinish;
    private volatile boolean mediaPathFinish;
    /**
     * Cleared after a successful copy, so deleteMedia later removes the temp copies instead of
     * returning early.
     */
    private volatile boolean isExt;

    public EditResourceWrap(List<MediaWrapInfo> data, boolean isExt) {
        infoList = data;
        this.isExt = isExt;
    }

    public void prepare() {

        // Once ready, further calls do nothing, so the copy and the size reads happen at most once
        // after success.
        if (prepareFinish) return;
        Observable.just(false)
                .map(aBoolean -> {

                    if (isExt) {
                        moveMediaToAppTemp();
                        isExt = false;
                        mediaPathFinish = true;
                    }
                    if (!sizeFinish) {
                        calculationMediaSize();
                    }

                    // Example: with isExt false and no camera path yet, mediaPathFinish stays
                    // false, the size step returns early, and the result is false. Listeners then
                    // wait for notifyCameraMediaPath.
                    return sizeFinish && mediaPathFinish;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    // A false result leaves prepareFinish unset, so onPrepareFinish fires nothing
                    // and the queued listeners remain.
                    prepareFinish = aBoolean;
                    onPrepareFinish();
                }, throwable -> {
                    // Preparation failed; listeners stay queued for a later prepare().
                });
    }

    private void onPrepareFinish() {
        if (prepareFinish) {
            for (OnPrepareFinishListener listener : listenerList) {
                listener.onPrepared();
            }
            // Clearing the list means each queued listener fires at most once.
            listenerList.clear();
        }
    }

    private void calculationMediaSize() {
        // Sizes are read only once the paths are final; for camera input the path arrives later
        // through notifyCameraMediaPath.
        if (!mediaPathFinish) return;
        if (sizeFinish) return;
        checkOriSize();
    }

    private void moveMediaToAppTemp() throws IOException {
        List<String> copies = new ArrayList<>();
        try {
            for (MediaWrapInfo info : infoList) {

                String ext = info.mediaPath;

                // Each copy gets a unique name under the current account's temp_edit_path folder
                // and keeps the source file's suffix.
                String localPath = new PathManager.Builder("temp_edit_path/")
                        .account(AccountStore.currentAccountId())
                        .build() + DataCache.genetateUniqueName(MediaUtils.getSuffix(ext));

                // The path is recorded before copying, so the catch block also deletes a copy that
                // failed partway.
                copies.add(localPath);
                FileUtils.copy(ext, localPath);
            }
        } catch (Exception e) {
            // Items keep their original paths; remove the copies made so far.
            for (String copy : copies) {
                FileUtils.delete(copy);
            }
            throw e;
        }

        // Paths are swapped only after every copy has succeeded; copies.get(i) belongs to
        // infoList.get(i).
        for (int i = 0; i < infoList.size(); i++) {
            infoList.get(i).mediaPath = copies.get(i);
        }

    }

    public void notifyCameraMediaPath(String file) {
        // Only the first item receives the camera file.
        infoList.get(0).mediaPath = file;
        mediaPathFinish = true;
        prepare();
    }

    private void checkOriSize() {
        String mediaPath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels; the same options object is reused for every image.
        options.inJustDecodeBounds = true;

        for (MediaWrapInfo info : infoList) {

            if (info.isImage()) {
                mediaPath = info.mediaPath;
                BitmapFactory.decodeFile(mediaPath, options);
                info.mediaWidth = options.outWidth;
                info.mediaHeight = options.outHeight;
            } else if (info.isVideo()) {
                mediaPath = info.mediaPath;
                try {
                    mediaRetriever.setDataSource(mediaPath);
                    String w = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String h = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                    // A missing metadata key gives null and parseInt throws; the catch then leaves
                    // that video's size unchanged.
                    info.mediaWidth = Integer.parseInt(w);
                    info.mediaHeight = Integer.parseInt(h);
                } catch (Exception ignored) {
                }
            }
        }

        try { mediaRetriever.release(); } catch (java.io.IOException ignored) { } // release() throws since API 29

        // Set even when some videos failed, so sizes are not read again on a later prepare().
        sizeFinish = true;
    }

    /**
     * Runs the listener on the caller's thread if the wrapper is already ready; otherwise it is
     * queued for onPrepareFinish.
     */
    public void checkPrepareFinish(OnPrepareFinishListener listener) {
        if (prepareFinish) {
            listener.onPrepared();
        } else {
            listenerList.add(listener);
        }
    }

    public int size() {
        return infoList.size();
    }

    public boolean hasVideo() {
        for (MediaWrapInfo info : infoList) {
            if (info.isVideo()) {
                return true;
            }
        }
        return false;
    }

    public void deleteMedia() {
        // cannot delete gallery file.
        if (isExt) {
            return;
        }

        // Deletes each item's current path: the temp copies after a move, or the camera file.
        for (MediaWrapInfo info : infoList) {
            FileUtils.delete(info.mediaPath);
        }
    }

    public interface OnPrepareFinishListener {
        void onPrepared();
    }
}
