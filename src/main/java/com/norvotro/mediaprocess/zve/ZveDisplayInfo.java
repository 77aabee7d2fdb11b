/*
 * Describes one visual source (a video, still image or GIF) with its display-oriented size,
 * duration, rotation, volume and the rectangles it should fill on the output canvas. The static
 * factories probe the file through the editing engine, Android metadata, EXIF or the GIF decoder,
 * and set the type that isVideo, isImage and isGif report. Oversized images are downscaled and
 * rewritten in place before the final probe so the engine can take them. ZvePreview reads these
 * fields to lay out clips and compute their transforms.
 */
package com.norvotro.mediaprocess.zve;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.media.ExifInterface;

import com.norvotro.alligator.framework.utils.BitmapDecoder;
import com.norvotro.core.utils.FileUtils;
import com.zhihu.media.videoedit.ZveEditSettings;
import com.zhihu.media.videoedit.ZveEditWrapper;
import com.zhihu.media.videoedit.ZveFilter;
import com.zhihu.media.videoedit.media.ZveAVFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

public class ZveDisplayInfo {

    public final String path;
    public long duration;
    /**
     * One rectangle per placement in output-canvas pixels; ZvePreview gives each its own track and
     * may rescale these same objects in place when it shrinks the output to 720 wide.
     */
    List<RectF> boundsList;
    /**
     * Extra rotation in degrees, passed to each clip as rotation_angle; it is separate from any
     * rotation stored in the file itself.
     */
    public float rotation;
    final List<ZveFilter> filterList = new ArrayList<>();
    public int volume;
    public int width;
    public int height;

    /**
     * Set only by the factory methods; an instance made through the public constructor has no
     * type, so all three is-methods return false.
     */
    private TYPE type;
    boolean ignoreLayoutFilter ;

    enum TYPE {
        IMAGE, GIF, VIDEO
    }

    public ZveDisplayInfo(String path, List<RectF> boundsList) {
        this.path = path;
        this.boundsList = boundsList;
    }

    public void addFilter(ZveFilter filter) {
        this.filterList.add(filter);
    }

    public void ignoreLayoutFilter(){
        this.ignoreLayoutFilter = true;
    }

    /**
     * Width and height come out in display orientation: for a file tagged 90 or 270 degrees, a
     * 1920x1080 stream is reported as 1080x1920.
     */
    public static ZveDisplayInfo createVideo(String path, List<RectF> boundsList, int volume, float rotation) {
        ZveDisplayInfo video = new ZveDisplayInfo(path, boundsList);
        video.type = TYPE.VIDEO;
        video.volume = volume;
        video.rotation = rotation;

        MediaInfo mediaInfo = getVideoInfo(path);
        if (mediaInfo.rotation != 90 && mediaInfo.rotation != 270) {
            video.width = mediaInfo.width;
            video.height = mediaInfo.height;
        } else {
            video.width = mediaInfo.height;
            video.height = mediaInfo.width;
        }
        video.duration = mediaInfo.duration;
        return video;
    }

    /**
     * Probes the file twice: once to decide whether either side exceeds the engine's
     * MAX_EDIT_RESOLUTION setting, and again after a possible in-place downscale, so the stored
     * size matches the file the engine will read.
     */
    public static ZveDisplayInfo createImage(String path, List<RectF> boundsList) {
        ZveAVFileInfo mImageInfo = ZveEditWrapper.getAVFileInfoFromFile(path);
        final long maxSupportImageSize = getMaxSupportImageSize();
        if (mImageInfo.width > maxSupportImageSize || mImageInfo.height > maxSupportImageSize) {
            // If rescaling throws IOException, path stays unchanged and the original file is used.
            try {
                path = scaleImageToSupport(path);
            } catch (IOException e) {
            }
        }
        ZveDisplayInfo ret = new ZveDisplayInfo(path, boundsList);
        ZveAVFileInfo imageInfo = ZveEditWrapper.getAVFileInfoFromFile(path);
        ret.type = TYPE.IMAGE;

        try {
            // An EXIF rotation of 90 or 270 swaps the sides so the size matches how the image is
            // displayed; if the orientation can't be read, the raw size is kept.
            int orientation = BitmapDecoder.get().getOrientation(new File(path));
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                ret.width = imageInfo.height;
                ret.height = imageInfo.width;
            } else {
                ret.width = imageInfo.width;
                ret.height = imageInfo.height;
            }
        } catch (IOException e) {
            ret.width = imageInfo.width;
            ret.height = imageInfo.height;
        }
        return ret;
    }

    /**
     * Scales by the smaller of the two ratios so both sides fit the limit while keeping the aspect
     * ratio: for a 1920 limit, a 4000x3000 image gets min(0.48, 0.64) = 0.48 and becomes
     * 1920x1440.
     */
    private static String scaleImageToSupport(String path) throws IOException {

        final Bitmap bitmap = BitmapDecoder.get().decoder(path);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final long maxSupportImageSize = getMaxSupportImageSize();

        final float scale = Math.min(1.0f * maxSupportImageSize / width, 1.0f * maxSupportImageSize / height);
        // Truncating to int can leave a side one pixel short of width * scale.
        final int targetWidth = (int) (width * scale);
        final int targetHeight = (int) (height * scale);
        Bitmap newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(newBitmap);

        Matrix m = new Matrix();
        m.postScale(scale, scale);
        c.drawBitmap(bitmap, m, null);
        c.setBitmap(null);
        // The PNG goes to a sibling .temp file and is then renamed over the source, so the
        // returned path is the input path, now holding the smaller image.
        String outputPath = path + ".temp";
        FileOutputStream os = FileUtils.getEmptyFileOutputStream(outputPath);
        try {
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } finally {
            bitmap.recycle();
            newBitmap.recycle();
            os.close();
        }
        new File(outputPath).renameTo(new File(path));
        return path;
    }

    /**
     * Reads duration and size through the GIF decoder from the path part of the parsed URI, so it
     * takes a file URI or a plain path; on IOException these fields stay 0.
     */
    public static ZveDisplayInfo createGif(String path, List<RectF> boundsList, float rotation) {
        ZveDisplayInfo gif = new ZveDisplayInfo(path, boundsList);
        gif.type = TYPE.GIF;

        try {
            InputSource inputSource = new InputSource.FileSource(Uri.parse(path).getPath());
            GifDecoder gifDecoder = new GifDecoder(inputSource);
            gif.duration = gifDecoder.getDuration();
            gif.width = gifDecoder.getWidth();
            gif.height = gifDecoder.getHeight();
            gifDecoder.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        gif.rotation = rotation;
        return gif;
    }

    private static long getMaxSupportImageSize() {
        return ZveEditSettings.getCustomSetting(ZveEditSettings.SettingKey.MAX_EDIT_RESOLUTION);
    }

    /**
     * Prefers the engine's file probe; only when that returns null does it fall back to
     * MediaMetadataRetriever, where a missing rotation tag leaves rotation at 0.
     */
    static MediaInfo getVideoInfo(String path) {
        MediaInfo mediaInfo = new MediaInfo();

        ZveAVFileInfo fileInfo = ZveEditWrapper.getAVFileInfoFromFile(path);
        if (fileInfo != null) {
            mediaInfo.rotation = fileInfo.rotate;
            mediaInfo.width = fileInfo.width;
            mediaInfo.height = fileInfo.height;
            mediaInfo.duration = fileInfo.duration;
            return mediaInfo;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotation != null) mediaInfo.rotation = Integer.valueOf(rotation);

            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaInfo.width = Integer.parseInt(width);
            mediaInfo.height = Integer.parseInt(height);
            mediaInfo.duration = Long.parseLong(duration);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }

        return mediaInfo;
    }

    private static class MediaInfo {
        int rotation;
        int width;
        int height;

        long duration;
    }


    public boolean isVideo() {
        return type == TYPE.VIDEO;
    }

    public boolean isGif() {
        return type == TYPE.GIF;
    }

    public boolean isImage() {
        return type == TYPE.IMAGE;
    }
}
