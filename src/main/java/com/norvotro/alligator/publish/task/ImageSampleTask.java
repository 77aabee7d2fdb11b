/*
 * Turns a single image into the published output: a PNG, or an MP4 when there is music or there
 * are animated GIF stickers. In the still path, drawCustomMode center-crops the image onto a
 * display-size canvas, static stickers are drawn over it, and the PNG is saved. If music is set,
 * the PNG is then wrapped in an MP4 whose length matches the audio. With GIF stickers, process()
 * skips the canvas entirely: the source file itself is the main track, with stickers and optional
 * music. Both MP4 paths block on a CountDownLatch until the processor calls back.
 */
package com.norvotro.alligator.publish.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.norvotro.alligator.edit.BgmWrap;
import com.norvotro.alligator.framework.utils.BitmapDecoder;
import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.model.PhotoDraft;
import com.norvotro.alligator.publish.process.StickerUtils;
import com.norvotro.mediaprocess.hardcode.MediaProcessException;
import com.norvotro.mediaprocess.hardcode.OnProcessMediaListener;
import com.norvotro.mediaprocess.zve.ZveAudioInfo;
import com.norvotro.mediaprocess.zve.ZveDisplayInfo;
import com.norvotro.mediaprocess.zve.ZveProcessor;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class ImageSampleTask extends SampleTask {

    public ImageSampleTask(String mediaPath, Draft.Size mediaSize, Draft.Size displaySize) {
        super(mediaPath, mediaSize, displaySize);
    }

    @Override
    public String process() throws ProcessMediaException {

        // This check comes before any drawing, so on the GIF path drawCustomMode's cropping is
        // never run. The processor is given the original file and a full-display rect.
        if (hasGifSticker()) {
            return processWithGif();
        }

        Bitmap bitmap = Bitmap.createBitmap(displaySize.width, displaySize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawCustomMode(canvas);

        // Static stickers are flattened into one display-size frame, which is drawn over the image
        // and then recycled. A null result means there are no static stickers.
        Bitmap bm = StickerUtils.processStickers(getStickList(), displaySize, 0);
        if (bm != null) {
            canvas.drawBitmap(bm, 0, 0, null);
            bm.recycle();
        }

        // The canvas is detached before saving, so the bitmap is no longer drawn into.
        canvas.setBitmap(null);
        String path = PhotoDraft.saveBitmap(bitmap, requestNewFile(".png"));
        if (getBgm() != null) {
            return processWithBgm(getBgm(), path);
        }

        return path;
    }

    /**
     * Builds a full-display image track from the saved PNG and sets its length to the music's
     * duration. It blocks until a callback fires, then returns the MP4 path or throws.
     */
    private String processWithBgm(BgmWrap targetWrap, String path) throws ProcessMediaException {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        String output = requestNewFile(".mp4");
        ZveProcessor zveProcessor = ZveProcessor.create(displaySize.width, displaySize.height, output);
        ZveDisplayInfo image = ZveDisplayInfo.createImage(path, Arrays.asList(new RectF(0, 0, displaySize.width, displaySize.height)));
        zveProcessor.setMainDisplayTrack(image);

        ZveAudioInfo audio = ZveAudioInfo.createAudio(targetWrap.pickPath, 100);
        image.duration = audio.duration;
        zveProcessor.addAudioTrack(audio);

        // The one-element array carries the callback's result out of the anonymous listener. The
        // latch with count 1 is released by either callback.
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
            // Interruption while waiting is reported as the same export failure, with the cause
            // attached.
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
     * Builds the video straight from mediaPath rather than from a rendered PNG.
     */
    private String processWithGif() throws ProcessMediaException {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        String output = requestNewFile(".mp4");
        ZveProcessor zveProcessor = ZveProcessor.create(displaySize.width, displaySize.height, output);
        RectF rect = new RectF(0, 0, displaySize.width, displaySize.height);
        ZveDisplayInfo image = ZveDisplayInfo.createImage(mediaPath, Arrays.asList(rect));
        zveProcessor.setMainDisplayTrack(image);

        // The video lasts as long as the longer of the stickers and the music. For example,
        // stickers 4000 and music 2500 keep 4000.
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
     * Decodes the source and writes its real width and height into mediaSize. The constructor
     * stores that reference, so whoever passed it sees the update. The image is then drawn to
     * cover the whole canvas.
     */
    private void drawCustomMode(Canvas canvas) {
        Bitmap bitmap = BitmapDecoder.get().decoder(mediaPath);

        mediaSize.width = bitmap.getWidth();
        mediaSize.height = bitmap.getHeight();

        // When the sizes differ, the larger scale factor fills the display and the overflow is cut
        // evenly. For example, a 720x720 image on a 1080x1920 display gives scales 1.5 and about
        // 2.667. Using 2.667, the image becomes 1920x1920, so moveX = (1920-1080)/2 = 420 and
        // moveY = 0.
        if (!displaySize.equals(mediaSize)) {
            float scaleX = displaySize.width * 1.0f / bitmap.getWidth();
            float scaleY = displaySize.height * 1.0f / bitmap.getHeight();

            float scale = Math.max(scaleX, scaleY);

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);

            float moveX = (bitmap.getWidth() * scale - displaySize.width) / 2.0f;
            float moveY = (bitmap.getHeight() * scale - displaySize.height) / 2.0f;
            // save() and restore() undo the translation, so sticker drawing in process() starts
            // again from the origin.
            canvas.save();
            canvas.translate(-moveX, -moveY);
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.restore();
        } else {
            // Equal sizes need no scaling, so the image is drawn 1:1 at the origin.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
