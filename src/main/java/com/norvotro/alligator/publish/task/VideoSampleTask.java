/*
 * Exports a single video as an MP4 sized to displaySize. One video track filling the whole frame
 * becomes the main track and stickers are overlaid on it. When background music is chosen, the
 * video's own volume is set to 0 and the music is added at volume 100. The processor runs
 * asynchronously while process() waits on a latch, then returns the output file name or throws
 * ProcessMediaException on failure or interruption.
 */
package com.norvotro.alligator.publish.task;

import android.graphics.RectF;

import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.mediaprocess.hardcode.MediaProcessException;
import com.norvotro.mediaprocess.hardcode.OnProcessMediaListener;
import com.norvotro.mediaprocess.zve.ZveAudioInfo;
import com.norvotro.mediaprocess.zve.ZveDisplayInfo;
import com.norvotro.mediaprocess.zve.ZveProcessor;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class VideoSampleTask extends SampleTask {
    public VideoSampleTask(String mediaPath, Draft.Size inputSize, Draft.Size displaySize) {
        super(mediaPath, inputSize, displaySize);
    }

    @Override
    public String process() throws ProcessMediaException {
        return processWithHardcode();
    }

    private String processWithHardcode() throws ProcessMediaException {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        String fileName = requestNewFile(".mp4");
        final ZveProcessor zveVideoProcessor = ZveProcessor.create(displaySize.width, displaySize.height, fileName);
        // The bound spans the whole output; a 720x1280 display size, for example, gives the rect
        // (0,0)-(720,1280).
        RectF bound = new RectF(0, 0, displaySize.width, displaySize.height);
        // The track starts at volume 100 and is lowered below only when background music exists.
        final ZveDisplayInfo videoTrack = ZveDisplayInfo.createVideo(mediaPath, Arrays.asList(bound), 100, 0);
        zveVideoProcessor.setMainDisplayTrack(videoTrack);
        attachStickerToZve(zveVideoProcessor, displaySize);
        if (getBgm() != null) {
            // The volume is changed on the track object after it was set as the main track, so
            // only the background music is requested at full volume.
            videoTrack.volume = 0;
            zveVideoProcessor.addAudioTrack(ZveAudioInfo.createAudio(getBgm().pickPath, 100));
        }
        // The listener writes this flag before countDown(), so it is visible here once await()
        // returns.
        final boolean[] isSuccess = new boolean[1];
        zveVideoProcessor.start(new OnProcessMediaListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(String exportPath) {
                isSuccess[0] = true;
                countDownLatch.countDown();
            }

            @Override
            public void onFail(MediaProcessException ex) {
                isSuccess[0] = false;
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait is reported as an export failure, with the interruption kept as
            // the cause.
            throw new ProcessMediaException("导出失败", e);
        }
        if (!isSuccess[0]) {
            throw new ProcessMediaException("导出失败");
        }
        return fileName;
    }


}
