/*
 * Builds one picture from several image items and exports it as a PNG, or as an MP4 when
 * background music or animated GIF stickers are present. process() first draws each PuzzleItem,
 * center-cropped into its bounds, onto a black display-size canvas. It then applies an optional
 * LUT filter and chooses an output path. Static stickers are drawn straight onto the canvas. With
 * GIF stickers, the saved PNG becomes the main track of a ZveProcessor job in processWithGif. Both
 * MP4 paths block the calling thread on a CountDownLatch until the processor reports success or
 * failure.
 */
package com.norvotro.alligator.publish.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ImagePuzzleTask extends PuzzleTask {

    public ImagePuzzleTask(List<PuzzleItem> itemList, Draft.Size displaySize) {
        super(itemList, displaySize);
    }

    @Override
    public String process() throws ProcessMediaException {

        Bitmap bitmap = Bitmap.createBitmap(displaySize.width, displaySize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Every later draw on this canvas gets anti-aliasing and bitmap filtering, which smooths
        // the scaled item bitmaps and the stickers.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Black shows through wherever no item's bounds cover the display.
        canvas.drawColor(Color.BLACK);

        // Items are drawn in list order, so where bounds overlap, a later item covers an earlier
        // one.
        for (int i = 0; i < itemList.size(); i++) {
            PuzzleItem item = itemList.get(i);
            drawItem(canvas, item);
        }

        if (getFilter() != null) {
            Filter filter = getFilter();
            // Only filter type TYPE_LUT is applied here, as a 2D lookup table. Any other type leaves
            // the composed image unchanged.
            if (filter.getType() == Filter.TYPE_LUT) {
                // The canvas is detached because syncRenderImage returns a new bitmap. The canvas
                // is then re-pointed at that bitmap so that static stickers land on the filtered
                // image.
                canvas.setBitmap(null);

                ZveFilter lutFilter = ZveFilter.createFilter("fx_v_lut_2d");
                lutFilter.setParamStringValue("lookup_res_path", ConstantManager.Path.FILTER_LUT_PATH + filter.getPath(), true);
                bitmap = lutFilter.syncRenderImage(bitmap);

                canvas.setBitmap(bitmap);
            }
        }

        // On the GIF path, static stickers are not drawn here. The composed (and possibly
        // filtered) PNG becomes the main track, and stickers are attached to the processor
        // instead.
        if (hasGifSticker()) {
            canvas.setBitmap(null);
            return processWithGif(PhotoDraft.saveBitmap(bitmap, requestNewFile(".png")));
        }

        // All static stickers are flattened into one display-size frame. A null result means there
        // is nothing to draw, and the frame is recycled once it has been copied.
        Bitmap stickerFrame = StickerUtils.processStickers(getStickList(), displaySize, 0);
        if (stickerFrame != null) {
            canvas.drawBitmap(stickerFrame, 0, 0, null);
            stickerFrame.recycle();
        }

        // The canvas is released before the bitmap is written out, so nothing else draws into it.
        canvas.setBitmap(null);

        String path =  PhotoDraft.saveBitmap(bitmap, requestNewFile(".png"));
        // With music, the still PNG is turned into a video whose length is set by the audio track.
        if (getBgm() != null) {
            return processWithBgm(getBgm(), path);
        }

        return path;
    }

    /**
     * Wraps the saved PNG in a full-display image track and adds the music. It waits for the
     * processor to finish and returns the MP4 path, or throws if the job failed or the wait was
     * interrupted.
     */
    private String processWithBgm(BgmWrap targetWrap, String path) throws ProcessMediaException {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        String output = requestNewFile(".mp4");
        ZveProcessor zveProcessor = ZveProcessor.create(displaySize.width, displaySize.height, output);
        ZveDisplayInfo image = ZveDisplayInfo.createImage(path, Arrays.asList(new RectF(0, 0, displaySize.width, displaySize.height)));
        zveProcessor.setMainDisplayTrack(image);

        ZveAudioInfo audio = ZveAudioInfo.createAudio(targetWrap.pickPath, 100);
        // The image lasts exactly as long as the audio, so the video ends when the music ends.
        image.duration = audio.duration;
        zveProcessor.addAudioTrack(audio);

        // A one-element array lets the anonymous listener record the outcome, which is read after
        // await(). Either callback releases the latch's single count.
        final boolean[] success = new boolean[1];
        zveProcessor.start(new OnProcessMediaListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(String s) {
                success[0] = true;
                countDownLatch.countDown();
            }

            @Override
            public void onFail(MediaProcessException e) {
                success[0] = false;
                countDownLatch.countDown();
            }
        });
        try {
            // This blocks the calling thread until onSuccess or onFail runs. An interrupt is
            // turned into a ProcessMediaException.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new ProcessMediaException("导出失败", e);
        }
        if (!success[0]) {
            throw new ProcessMediaException("导出失败");
        }
        return output;
    }

    private String processWithGif(String path) throws ProcessMediaException {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        String output = requestNewFile(".mp4");
        ZveProcessor zveProcessor = ZveProcessor.create(displaySize.width, displaySize.height, output);
        ZveDisplayInfo image = ZveDisplayInfo.createImage(path, Arrays.asList(new RectF(0, 0, displaySize.width, displaySize.height)));
        zveProcessor.setMainDisplayTrack(image);

        // The length is whichever is longer: the sticker duration returned by attachStickerToZve
        // or the music. For example, stickers 3000 and music 15000 give 15000, while music 2000
        // keeps 3000.
        long duration = attachStickerToZve(zveProcessor, displaySize);
        if (getBgm() != null) {
            ZveAudioInfo music = ZveAudioInfo.createAudio(getBgm().pickPath, 100);
            if (music.duration > duration) {
                duration = music.duration;
            }

            zveProcessor.addAudioTrack(music);
        }
        image.duration = duration;

        final boolean[] success = new boolean[1];
        zveProcessor.start(new OnProcessMediaListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(String s) {
                success[0] = true;
                countDownLatch.countDown();
            }

            @Override
            public void onFail(MediaProcessException e) {
                success[0] = false;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new ProcessMediaException("导出失败", e);
        }
        if (!success[0]) {
            throw new ProcessMediaException("导出失败");
        }

        return output;
    }

    /**
     * Center-crops one item into its bounds. The larger scale factor makes the image cover the
     * cell fully. For example, a 1000x500 bitmap in a 300x300 cell gives scaleX 0.3 and scaleY
     * 0.6, so the scale is 0.6 and the image becomes 600x300. Then moveX = (600-300)/2 = 150 and
     * moveY = 0, so 150 pixels are cut from each side.
     */
    private void drawItem(Canvas canvas, PuzzleItem item) {
        Bitmap bitmap = BitmapDecoder.get().decoder(item.mediaPath);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scaleX = item.bounds.width() * 1.0f / bitmapWidth;
        float scaleY = item.bounds.height() * 1.0f / bitmapHeight;
        float scale = Math.max(scaleX, scaleY);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        float moveX = (bitmapWidth * scale - item.bounds.width()) / 2.0f;
        float moveY = (bitmapHeight * scale - item.bounds.height()) / 2.0f;

        // getConfig() can return null for some bitmaps, so ARGB_8888 is used as the fallback.
        Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        // The cell bitmap is sized to the bounds truncated to int, so any part of the scaled image
        // outside it is clipped.
        Bitmap bmp = Bitmap.createBitmap((int) item.bounds.width(), (int) item.bounds.height(), config);
        Canvas itemCanvas = new Canvas(bmp);

        itemCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Translation is applied before the matrix draw, shifting the scaled image so its center
        // sits in the middle of the cell.
        itemCanvas.translate(-moveX, -moveY);
        itemCanvas.drawBitmap(bitmap, matrix, null);

        itemCanvas.setBitmap(null);

        // The cropped cell is pasted at the bounds' top-left, so bounds are in display-canvas
        // pixels.
        canvas.drawBitmap(bmp, item.bounds.left, item.bounds.top, null);
    }
}
