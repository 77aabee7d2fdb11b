/*
 * Holds the media for one edit draft, copies each file into a directory of its own, and reads each
 * file's dimensions, duration and GPS location before the editor uses it. Each instance gets a
 * random id and a directory under draftModel/ for the current account, with media/ and temp/
 * subfolders. prepare runs only once the media paths are known and only until it has succeeded. It
 * copies and reads on an io thread, then on the main thread sets prepareFinish and calls the
 * listeners queued by checkPrepareFinish. Later copies of BGM or other files go to temp/, and
 * delete removes the whole directory.
 */
package com.norvotro.alligator.edit;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.DataCache;
import com.norvotro.alligator.utils.DeviceUtils;
import com.norvotro.alligator.utils.MediaUtils;
import com.norvotro.alligator.utils.PathManager;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.core.common.exttask.ConcurrentManager;
import com.norvotro.core.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditDraftModel {
    private static final String DRAFT_MODEL_ROOT = "draftModel/";
    private static final String DRAFT_MEDIA_PATH = "media/";
    private static final String DRAFT_TEMP_PATH = "temp/";
    private static final String DRAFT_BGM_PATH = "bgm/";
    private static final String DRAFT_STICK_PATH = "stick/";

    /**
     * Listeners waiting for preparation. checkPrepareFinish adds to it while prepareFinish is
     * false, and onPrepareFinish empties it after calling them.
     */
    final List<OnPrepareFinishListener> listenerList = new ArrayList<>();

    /**
     * Each entry's mediaPath starts as the picked source file and is rewritten to the draft copy
     * by moveMediaToDraftPath.
     */
    final List<MediaWrapInfo> mediaInfoList = new ArrayList<>();

    private final String draftModelId;
    private final String draftPath;

    private boolean textMode;
    /**
     * Written on the main thread in onNext and read by prepare and checkPrepareFinish; once it is
     * true, prepare does nothing more.
     */
    private volatile boolean prepareFinish;
    /**
     * False until the media paths are final; prepare returns at once while it is false.
     */
    private boolean mediaPathFinish;

    /**
     * Set by notifyCameraMediaPath, so that media without GPS tags gets a location requested from
     * the device.
     */
    private boolean needLocation;

    {
        // Runs before either constructor, so every draft, text mode included, has its own random
        // directory.
        draftModelId = UUID.randomUUID().toString();
        draftPath = new PathManager.Builder(DRAFT_MODEL_ROOT + draftModelId + File.separator)
                .strategy(PathManager.STRATEGY.KEEP)
                .account(AccountStore.currentAccountId())
                .build();
    }

    public static void clearTemp() {
        try {
            String root = new PathManager.Builder(DRAFT_MODEL_ROOT)
                    .strategy(PathManager.STRATEGY.KEEP)
                    .account(AccountStore.currentAccountId())
                    .build();

            // Children are listed on the calling thread but deleted on the executor. Every child
            // of the root is removed, including the directories of drafts still in use.
            File[] files = new File(root).listFiles();
            ConcurrentManager.getInsance().execute(() -> {
                try {
                    for (File file : files) {
                        FileUtils.deleteAllFiles(file);
                    }
                } catch (Exception e) {
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Text drafts have no media, and mediaPathFinish stays false, so prepare returns at once.
     */
    public EditDraftModel(boolean textMode) {
        this.textMode = textMode;
    }

    /**
     * With preparePath true, prepare waits until notifyCameraMediaPath supplies the path of the
     * first item.
     */
    public EditDraftModel(List<MediaWrapInfo> mediaInfo, boolean preparePath) {
        mediaInfoList.addAll(mediaInfo);
        // if this is a camera story, the media path has to be set later on
        mediaPathFinish = !preparePath;
    }

    /**
     * Needs a non-empty list, since only the first item gets the path; it then starts preparation
     * itself.
     */
    public void notifyCameraMediaPath(String path) {
        needLocation = true;
        mediaInfoList.get(0).mediaPath = path;
        mediaPathFinish = true;
        prepare();
    }

    public void prepare() {
        if (!mediaPathFinish) {
            return;
        }
        if (prepareFinish) {
            return;
        }
        // The copy must come first so that dimensions and EXIF data are read from the draft's own
        // files. A failure leaves prepareFinish false and queued listeners are never called, so
        // onError tells the user.
        Observable.just(false)
                .map(aBoolean -> {
                    moveMediaToDraftPath();
                    collectMediaInfo();
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        EditDraftModel.this.prepareFinish = aBoolean;
                        onPrepareFinish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIManager.showToast("读取素材失败");
                    }
                });
    }

    private void collectMediaInfo() {
        // One Options and one retriever serve every item. With inJustDecodeBounds set, decodeFile
        // fills only outWidth and outHeight and returns no bitmap.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        opts.inJustDecodeBounds = true;
        try {
            readEachMediaInfo(opts, retriever);
        } finally {
            try { retriever.release(); } catch (java.io.IOException ignored) { } // release() throws since API 29
        }
    }

    /** The loop of collectMediaInfo, which releases the retriever however this ends. */
    private void readEachMediaInfo(BitmapFactory.Options opts, MediaMetadataRetriever retriever) {
        for (MediaWrapInfo mediaInfo : mediaInfoList) {
            if (mediaInfo.isImage()) {
                BitmapFactory.decodeFile(mediaInfo.mediaPath, opts);
                mediaInfo.mediaWidth = opts.outWidth;
                mediaInfo.mediaHeight = opts.outHeight;
            } else if (mediaInfo.isVideo()) {
                // A null or non-numeric width, height or duration makes the parse throw. That
                // leaves the loop and reaches onError in prepare, while EXIF failures below are
                // caught for each item on its own.
                retriever.setDataSource(mediaInfo.mediaPath);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaInfo.mediaWidth = Integer.parseInt(width);
                mediaInfo.mediaHeight = Integer.parseInt(height);
                mediaInfo.duration = Long.parseLong(duration);
            }
            try {
                ExifInterface exifInterface = new ExifInterface(mediaInfo.mediaPath);
                String LATITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String LONGITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String LATITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                String LONGITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                // Coordinates are set only when all four tags are present. Otherwise, for camera
                // media, the device location is requested and written into this item whenever the
                // callback delivers it.
                if (!TextUtils.isEmpty(LATITUDE) && !TextUtils.isEmpty(LATITUDE_REF) && !TextUtils.isEmpty(LONGITUDE) && !TextUtils.isEmpty(LONGITUDE_REF)) {
                    mediaInfo.location = new double[]{convertRationalLatLonToFloat(LATITUDE, LATITUDE_REF), convertRationalLatLonToFloat(LONGITUDE, LONGITUDE_REF)};
                } else {
                    if (needLocation) {
                        DeviceUtils.requestLocation(AlligatorApplication.getApplication(), l -> {
                            mediaInfo.location = l;
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns an EXIF value of three rationals (degrees, minutes, seconds) into signed decimal
     * degrees. For "40/1,26/1,46/1" with ref "W": 40 + 26/60 + 46/3600 = 40.4461, returned as
     * -40.4461. Any ref other than "S" or "W" keeps the sign positive.
     */
    private static float convertRationalLatLonToFloat(String rationalString, String ref) {
        String[] parts = rationalString.split(",");

        String[] pair;
        pair = parts[0].split("/");
        double degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

        pair = parts[1].split("/");
        double minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

        pair = parts[2].split("/");
        double seconds = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

        double result = degrees + (minutes / 60) + (seconds / 3600);
        if ((ref.equals("S") || ref.equals("W"))) {
            return (float) -result;
        }
        return (float) result;
    }

    /**
     * Copies in list order and rewrites each path right after its copy. An IOException stops the
     * loop and leaves later items pointing at their source files.
     */
    private void moveMediaToDraftPath() throws IOException {
        for (MediaWrapInfo mediaInfo : mediaInfoList) {
            String srcFile = mediaInfo.mediaPath;
            String suffix = MediaUtils.getSuffix(srcFile);
            // The name is unique within the media folder and keeps the suffix of the source file.
            String destFile = getMediaPath() + DataCache.genetateUniqueName(suffix);
            FileUtils.copy(srcFile, destFile);
            mediaInfo.mediaPath = destFile;
        }

    }

    /**
     * Clearing after the loop means each queued listener is called once; later callers of
     * checkPrepareFinish are called directly.
     */
    private void onPrepareFinish() {
        if (prepareFinish) {
            for (OnPrepareFinishListener listener : listenerList) {
                listener.onPrepared();
            }
            listenerList.clear();
        }
    }

    /**
     * Unlike getTempPath, this does not create the directory.
     */
    private String getMediaPath() {
        String mediaPath = draftPath + DRAFT_MEDIA_PATH;
        return mediaPath;
    }

    /**
     * isSingle and isMulti are both false for an empty list, as in text mode.
     */
    public boolean isSingle() {
        return mediaInfoList.size() == 1;
    }

    public boolean isMulti() {
        return mediaInfoList.size() > 1;
    }

    /**
     * @return the textMode
     */
    public boolean isTextMode() {
        return textMode;
    }

    /**
     * Calls the listener at once if preparation has succeeded, and otherwise queues it for
     * onPrepareFinish.
     */
    void checkPrepareFinish(OnPrepareFinishListener listener) {
        if (prepareFinish) {
            listener.onPrepared();
        } else {
            listenerList.add(listener);
        }
    }

    public boolean isVideo() {
        for (MediaWrapInfo mediaInfo : mediaInfoList) {
            if (mediaInfo.isVideo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public MediaWrapInfo getFirst() {
        return mediaInfoList.get(0);
    }

    /**
     * Returns the live list, so changes made by callers affect this draft.
     */
    public List<MediaWrapInfo> getMediaList() {
        return mediaInfoList;
    }

    /**
     * Only builds a unique path inside temp/; no file is created.
     */
    public String requestTempFile(String suffix) {
        String name = DataCache.genetateUniqueName(suffix);
        return getTempPath() + name;
    }

    public String getTempPath() {
        String path = draftPath + DRAFT_TEMP_PATH;
        FileUtils.mkdirs(new File(path));
        return path;
    }

    /**
     * Removes the whole draft directory, media and temp copies included; any exception is
     * swallowed.
     */
    public void delete() {
        try {
            FileUtils.delete(draftPath);
        } catch (Exception e) {

        }
    }

    public interface OnPrepareFinishListener {
        void onPrepared();
    }

    /**
     * Copies the picked BGM file into the draft's temp directory and points the wrap at the copy.
     */
    public BgmWrap transformPath(BgmWrap bgmWrap) {
        try {
            // The copy is always named with the suffix ".data", whatever the source format. On
            // IOException, pickPath keeps pointing at the original file.
            String tempPath = requestTempFile(".data");
            FileUtils.copy(bgmWrap.pickPath, tempPath);
            bgmWrap.pickPath = tempPath;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bgmWrap;
    }

    /**
     * Returns the path of the temp copy, or the given path unchanged if copying fails.
     */
    public String transformPath(String path, String suffix) {
        try {
            String tempPath = requestTempFile(suffix);
            FileUtils.copy(path, tempPath);
            path = tempPath;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Returns the first non-null location in list order, or null when no item has one.
     */
    public double[] getLocation() {
        for (MediaWrapInfo mediaInfo : mediaInfoList) {
            if (mediaInfo.location != null) {
                return mediaInfo.location;
            }
        }
        return null;
    }
}
