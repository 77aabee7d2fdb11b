/*
 * Renders a single edited image, optionally inside a tall frame, into the final media file.
 * onProcess draws the background, the filtered and positioned picture and, when there are no GIF
 * stickers, the static stickers into one bitmap saved as PNG. GIF stickers or background music
 * turn that PNG into an MP4 through ZveProcessor. Its asynchronous callbacks are awaited on a
 * CountDownLatch, so process() returns only once the file is written or has failed.
 */
package com.norvotro.alligator.publish.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.norvotro.alligator.edit.BgmWrap;
import com.norvotro.alligator.edit.Filter;
import com.norvotro.alligator.framework.utils.BitmapDecoder;
import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.model.PhotoDraft;
import com.norvotro.alligator.publish.process.StickerUtils;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.mediaprocess.hardcode.MediaProcessException;
import com.norvotro.mediaprocess.hardcode.OnProcessMediaListener;
import com.norvotro.mediaprocess.zve.ZveAudioInfo;
import com.norvotro.mediaprocess.zve.ZveDisplayInfo;
import com.norvotro.mediaprocess.zve.ZveProcessor;
import com.zhihu.media.videoedit.ZveFilter;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class ImageFrameTask extends FrameTask {

    /**
     * The editor's extra transform, applied after the image is centred; drawFrameMode shifts it in
     * place by the frame offset.
     */
    private final Matrix mSuppMatrix;

    public ImageFrameTask(String oriPath, Draft.Size size,
                          Matrix suppMatrix, boolean mNeedFrame) {
        super(oriPath, size, mNeedFrame);
        mSuppMatrix = suppMatrix;
    }

    @Override
    protected String onProcess() throws ProcessMediaException {
        Bitmap frameBitmap = Bitmap.createBitmap(displaySize.width, displaySize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frameBitmap);
        PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // Background and picture are drawn first so that stickers end up on top.
        drawFrameMode(canvas);

        // With GIF stickers present, the static ones are not merged here; attachStickerToZve adds
        // them and the GIFs as separate tracks over this frame.
        if (hasGifSticker()) {
            canvas.setBitmap(null);
            return processWithGif(PhotoDraft.saveBitmap(frameBitmap, requestNewFile(".png")));
        }

        Bitmap stickBitmap = StickerUtils.processStickers(getStickList(),
                displaySize, offsetTop);
        if (stickBitmap != null) {
            canvas.drawBitmap(stickBitmap, 0, 0, null);
            stickBitmap.recycle();
        }
        canvas.setBitmap(null);

        // Static stickers are now part of the bitmap, and without music this PNG path is the
        // result.
        String path = PhotoDraft.saveBitmap(frameBitmap, requestNewFile(".png"));
        if (getBgm() != null) {
            return processWithBgm(getBgm(), path);
        }
        return path;
    }

    private String processWithGif(final String imgPath) throws ProcessMediaException {
        // The latch lets this thread wait for the processor's callback, and isSuccess is a
        // one-element array so the anonymous listener can write to it.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        final String videoPath = requestNewFile(".mp4");
        final ZveProcessor zveProcessor = ZveProcessor.create(displaySize.width, displaySize.height,
                videoPath);
        ZveDisplayInfo displayInfo = ZveDisplayInfo.createImage(imgPath, Arrays.asList(new RectF(0, 0, displaySize.width, displaySize.height)));
        zveProcessor.setMainDisplayTrack(displayInfo);

        // The video lasts as long as the longest of the GIF stickers and the music: GIFs of 2000
        // and 3500 with 6000 of music give 6000, and the still image is stretched to that length.
        long duration = attachStickerToZve(zveProcessor, displaySize);
        if (getBgm() != null) {
            ZveAudioInfo zveAudioInfo = ZveAudioInfo.createAudio(getBgm().pickPath, 100);
            if (zveAudioInfo.duration > duration) {
                duration = zveAudioInfo.duration;
            }
            zveProcessor.addAudioTrack(zveAudioInfo);
        }
        displayInfo.duration = duration;

        final boolean[] isSuccess = new boolean[1];
        zveProcessor.start(new OnProcessMediaListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onFail(MediaProcessException e) {
                isSuccess[0] = false;
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(String filePath) {
                isSuccess[0] = true;
                countDownLatch.countDown();
            }
        });
        try {
            // Blocks until onFail or onSuccess counts down; an interrupt ends the wait with
            // ProcessMediaException.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new ProcessMediaException("导出失败", e);
        }
        if (!isSuccess[0]) {
            throw new ProcessMediaException("导出失败");
        }
        return videoPath;
    }

    /**
     * Follows the same flow as processWithGif but without sticker tracks, so the still image lasts
     * exactly as long as the music.
     */
    private String processWithBgm(final BgmWrap wrap, final String imgPath) throws ProcessMediaException {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        final String videoPath = requestNewFile(".mp4");
        final ZveProcessor zveProcessor = ZveProcessor.create(displaySize.width, displaySize.height,
                videoPath);
        ZveDisplayInfo displayInfo = ZveDisplayInfo.createImage(imgPath, Arrays.asList(new RectF(0, 0, displaySize.width, displaySize.height)));
        zveProcessor.setMainDisplayTrack(displayInfo);
        ZveAudioInfo zveAudioInfo = ZveAudioInfo.createAudio(wrap.pickPath, 100);
        displayInfo.duration = zveAudioInfo.duration;
        zveProcessor.addAudioTrack(zveAudioInfo);
        final boolean[] isSuccess = new boolean[1];
        zveProcessor.start(new OnProcessMediaListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onFail(MediaProcessException e) {
                isSuccess[0] = false;
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(String filePath) {
                isSuccess[0] = true;
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new ProcessMediaException("导出失败", e);
        }
        if (!isSuccess[0]) {
            throw new ProcessMediaException("导出失败");
        }
        return videoPath;
    }

    private void drawFrameMode(Canvas canvas) {
        // The LUT filter is rendered into the decoded bitmap itself, unlike the video paths, which
        // attach it to a track.
        Bitmap origin = BitmapDecoder.get().decoder(mediaPath);
        if (getFilter() != null) {
            Filter filter = getFilter();
            if (filter.getType() == Filter.TYPE_LUT) {
                ZveFilter zveFilter = ZveFilter.createFilter("fx_v_lut_2d");
                zveFilter.setParamStringValue("lookup_res_path", ConstantManager.Path.FILTER_LUT_PATH
                        + filter.getPath(), true);
                origin = zveFilter.syncRenderImage(origin);
            }
        }

        Matrix imgMatrix = new Matrix();

        int source_w = origin.getWidth();
        int source_h = origin.getHeight();
        float scale;

        // 宽高比不大于 9:16 时按高度缩放，否则按宽度缩放
        if (source_w * 1.0f / source_h - 0.5625f <= 0.01) {
            scale = 1.0f * (displaySize.height - getOffsetTop() * 2) / source_h;
        } else {
            scale = 1.0f * displaySize.width / source_w;
        }

        imgMatrix.setScale(scale, scale);

        // Centres the image inside the unpadded area of height displaySize.height - 2*offsetTop,
        // and the supplied matrix below adds the offset itself. With 1600x1200 in 1080x2340 and
        // offsetTop 210, scale 0.675 gives 1080x810 at y=555, then y=765 after the shift, centred
        // in the full height.
        imgMatrix.postTranslate((displaySize.width - scale * source_w) / 2,
                (displaySize.height - getOffsetTop() * 2 - scale * source_h) / 2);

        drawBackgroundToCanvas(canvas);

        // postTranslate changes mSuppMatrix itself, and postConcat then applies it after the
        // scaling and centring.
        mSuppMatrix.postTranslate(0, getOffsetTop());
        imgMatrix.postConcat(mSuppMatrix);
        canvas.drawBitmap(origin, imgMatrix, null);
    }
}
