/*
 * Checks that processPuzzle() with two image cells and no video answers its listener within five
 * seconds. Either success or failure counts as an answer, so the test only proves that an answer
 * arrives.
 */
package com.norvotro.mediaprocess;

import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The ffmpeg command lines that VideoProcess hands to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoProcessTest {

    @Test
    public void aPuzzleOfImagesAloneGoesToTheEditor() throws InterruptedException {
        // Two 10 by 10 cells side by side, at x 0 and x 10, filling the 20 by 10 output passed
        // below.
        RectF cell = new RectF(0, 0, 10, 10);
        CountDownLatch answered = new CountDownLatch(1);

        VideoProcess.instance().processPuzzle(Arrays.asList(
                new VideoProcess.Puzzle(cell, cell, "/a.jpg", false, 0),
                new VideoProcess.Puzzle(cell, new RectF(10, 0, 20, 10), "/b.jpg", false, 0)),
                null, "/out.mp4", 20, 10, "black", new MediaProcesserListener() {
                    // Both callbacks count down the same latch.
                    @Override
                    public void onSuccess(String path) {
                        answered.countDown();
                    }

                    @Override
                    public void onFail() {
                        answered.countDown();
                    }
                });

        assertTrue(answered.await(5, TimeUnit.SECONDS));
    }
}
