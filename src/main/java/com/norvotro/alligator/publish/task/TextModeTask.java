/*
 * Exports a text-mode post. The background is drawn with drawBackgroundToCanvas onto a
 * display-size bitmap. Static stickers are drawn on top, and the result is saved as a PNG. With
 * GIF stickers, the PNG of just the background becomes the main track of a ZveProcessor job, with
 * stickers and optional music. With only music, the PNG goes through Mp4Processor together with
 * the audio. Each MP4 path blocks the calling thread on a CountDownLatch until its listener
 * reports.
 */
package com.norvotro.alligator.publish.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.norvotro.alligator.edit.BgmWrap;
import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.model.PhotoDraft;
import com.norvotro.alligator.publish.process.StickerUtils;
import com.norvotro.mediaprocess.hardcode.AudioPart;
import com.norvotro.mediaprocess.hardcode.MediaPart;
import com.norvotro.mediaprocess.hardcode.MediaProcessException;
import com.norvotro.mediaprocess.hardcode.Mp4Processor;
import com.norvotro.mediaprocess.hardcode.OnProcessMediaListener;
import com.norvotro.mediaprocess.zve.ZveAudioInfo;
import com.norvotro.mediaprocess.zve.ZveDisplayInfo;
import com.norvotro.mediaprocess.zve.ZveProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TextModeTask extends BaseDraftTask {

    private final Draft.Size displaySize;

    public TextModeTask(Draft.Size displaySize) {
        this.displaySize = displaySize;
    }

    @Override
    public String process() throws ProcessMediaException {
        Bitmap bitmap = Bitmap.createBitmap(displaySize.width, displaySize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The background goes down first, so stickers drawn later sit on top of it.
        drawBackgroundToCanvas(canvas);

        // On this path static stickers are not painted into the PNG. They are attached to the
        // processor in processWithGif.
        if (hasGifSticker()) {
            canvas.setBitmap(null);
            return processWithGif(PhotoDraft.saveBitmap(bitmap, requestNewFile(".png")));
        }

        // A null result means there are no static stickers. The flattened frame is recycled after
        // copying.
        Bitmap sticker = StickerUtils.processStickers(getStickList(), displaySize, 0);
        if (sticker != null) {
            canvas.drawBitmap(sticker, 0, 0, null);
            sticker.recycle();
        }

        canvas.setBitmap(null);

        String path = PhotoDraft.saveBitmap(bitmap, requestNewFile(".png"));

        if (getBgm() != null) {
            return processWithBgm(getBgm(), path);
        }

        return path;
    }

    private String processWithGif(String path) throws ProcessMediaException {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final String output = requestNewFile(".mp4");
        ZveProcessor zveProcessor = ZveProcessor.create(displaySize.width, displaySize.height, output);
        ZveDisplayInfo image = ZveDisplayInfo.createImage(path, Arrays.asList(new RectF(0, 0, displaySize.width, displaySize.height)));
        zveProcessor.setMainDisplayTrack(image);
        // The output runs as long as the longer of the sticker duration and the music, and that
        // value becomes the image track's length.
        long duration = attachStickerToZve(zveProcessor, displaySize);
        if (getBgm() != null) {
            ZveAudioInfo audioInfo = ZveAudioInfo.createAudio(getBgm().pickPath, 100);
            if (audioInfo.duration > duration) {
                duration = audioInfo.duration;
            }
            zveProcessor.addAudioTrack(audioInfo);
        }
        image.duration = duration;

        // The array slot records which callback ran so the result can be checked after await().
        final boolean[] success = new boolean[1];
        zveProcessor.start(new OnProcessMediaListener() {
            @Override
            public void onProgress(float v) {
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
        // onFail leaves the flag false, so a failed export is thrown here.
        if (!success[0]) {
            throw new ProcessMediaException("导出失败");
        }

        return output;
    }

    /**
     * Unlike the GIF path, this uses Mp4Processor. The saved PNG is a single MediaPart covering
     * the full display, and the music is the audio. No duration is set here.
     */
    private String processWithBgm(BgmWrap targetWrap, String path) throws ProcessMediaException {
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        final List<MediaPart> parts = new ArrayList<>();
        final RectF rect = new RectF(0, 0, displaySize.width, displaySize.height);
        parts.add(new MediaPart(path, Arrays.asList(rect), true, false));

        final boolean[] success = new boolean[1];
        final String output = requestNewFile(".mp4");
        Mp4Processor mp4Processor = new Mp4Processor(parts, output, displaySize.width, displaySize.height);
        mp4Processor.addAudio(new AudioPart(targetWrap.pickPath));
        // The listener is bound before start() is called. The latch count of 1 is released by
        // whichever callback arrives.
        mp4Processor.bindOnProgressMediaListener(new OnProcessMediaListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onSuccess(String path) {
                success[0] = true;
                countDownLatch.countDown();
            }

            @Override
            public void onFail(MediaProcessException e) {
                success[0] = false;
                countDownLatch.countDown();
            }
        });
        // The job starts only after the parts, audio and listener are set. The wait then holds
        // this thread until the job finishes.
        mp4Processor.start();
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
}
