/*
 * Exports one video placed inside a display-size frame as an MP4 through ZveProcessor. onProcess
 * shifts the video rect by offsetTop and builds a rotated video track with its own sound muted,
 * then applies the filter. It then sets a blurred or solid background, adds stickers, and supplies
 * audio from either the music or the source file. The call blocks on a CountDownLatch until the
 * processor reports, then returns the output path or throws.
 */
package com.norvotro.alligator.publish.task;

import android.graphics.Color;
import android.graphics.RectF;

import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.view.edit.ColorPickListView;
import com.norvotro.mediaprocess.hardcode.MediaProcessException;
import com.norvotro.mediaprocess.hardcode.OnProcessMediaListener;
import com.norvotro.mediaprocess.zve.ZveAudioInfo;
import com.norvotro.mediaprocess.zve.ZveDisplayInfo;
import com.norvotro.mediaprocess.zve.ZveProcessor;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class VideoFrameTask extends FrameTask {

    /**
     * This is the rect the video occupies on the output. It is the constructor's RectF object, and
     * onProcess moves it in place.
     */
    private final RectF videoBounds;
    private final float videoRotation;

    public VideoFrameTask(String path, Draft.Size displaySize, RectF videoBounds, float rotation, boolean needFrameMode) {
        super(path, displaySize, needFrameMode);

        this.videoBounds = videoBounds;
        this.videoRotation = rotation;
    }

    @Override
    protected String onProcess() throws ProcessMediaException {
        // The offset is applied to the stored RectF itself. Each call to onProcess moves it down
        // by offsetTop again.
        videoBounds.offset(0, offsetTop);

        String output = requestNewFile(".mp4");

        ZveProcessor zveProcessor = ZveProcessor.create(displaySize.width, displaySize.height, output);
        ZveDisplayInfo video = ZveDisplayInfo.createVideo(mediaPath, Arrays.asList(videoBounds), 100, videoRotation);
        zveProcessor.setMainDisplayTrack(video);
        attachFilter(video);
        // The video track is silent, so sound comes only from the single audio track added below.
        // This way the source audio is not played twice.
        video.volume = 0;
        video.ignoreLayoutFilter();

        // With no background chosen, the processor is left with its own default.
        if (getBackGroundColor() != null) {
            // BITMAP means a blurred background instead of a solid color
            if (getBackGroundColor().type == ColorPickListView.Background.BITMAP) {
                zveProcessor.setBackgroundBlur();
            } else {
                zveProcessor.setBackgroundColor(Color.parseColor(getBackGroundColor().colorStr));
            }
        }
        // The duration this returns is not used here.
        attachStickerToZve(zveProcessor, displaySize);
        if (getBgm() != null) {
            zveProcessor.addAudioTrack(ZveAudioInfo.createAudio(getBgm().pickPath, 100));
        } else {
            // Without music, the source video's own sound is added back as a separate audio track.
            zveProcessor.addAudioTrack(ZveAudioInfo.createAudio(mediaPath, 100));
        }
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The one-element array carries the callback's outcome past await(). Either callback
        // releases the latch.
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
            // Interruption while waiting becomes an export failure, with the cause attached.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new ProcessMediaException("导出失败", e);
        }
        if (!success[0]) {
            throw new ProcessMediaException(("导出失败"));
        }

        return output;
    }
}
