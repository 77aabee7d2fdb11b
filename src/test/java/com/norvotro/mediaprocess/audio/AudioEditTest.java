/*
 * Runs audio tasks from AudioCreator over generated music files and reports their outcome as a
 * string. run() starts a task and waits until its listener has set result to the success text, or
 * to the failure text followed by the message. pcm() reads the raw 16-bit samples of a file's
 * first track, and peak() takes the largest absolute sample in a range. The mixing test checks the
 * length and the loudness of the output's first and last stretches, and the repeat test checks the
 * failure message for an empty file.
 */
package com.norvotro.mediaprocess.audio;

import static com.norvotro.alligator.camera.CameraActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.media.MediaExtractor;

import com.norvotro.alligator.host.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;

/**
 * The audio tasks as AudioCreator hands them out, over music files of the device's AAC format (its
 * codecs carry 16-bit stereo PCM at 44.1 kHz as it is).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEditTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * A one-element array, because the anonymous listener can write into it while run() polls it.
     */
    private final String[] result = new String[1];

    @Before
    public void installCodecs() {
        // Installs the device's codecs before any task runs.
        Device.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mixingAddsTheOverlayAtItsVolumeToTheOriginalAtItsVolumeForTheOriginalsLength() throws IOException {
        // the same tone in both for the overlay's 1 s: 0.5 + 1 times it, then the original alone at 0.5
        String out = run(AudioCreator.createMixTask(music("a.aac", 2000), music("b.aac", 1000), 0.5f, 1f,
                folder.getRoot() + "/mix.aac"));

        // The mix task reported success.
        assertEquals("成功", out);
        ShortBuffer pcm = pcm(folder.getRoot() + "/mix.aac");
        // less the encoder's first packet (stamped 0, which it drops)
        assertEquals(2000, pcm.limit() * 1000L / (2 * 44100), 50);
        // The first 44100 shorts, 0.5 s of stereo, peak at 1.5 times the tone; 9000 here and 3000
        // below both imply a tone peak of 6000.
        assertEquals(9000, peak(pcm, 0, 44100), 60);
        // The last 0.5 s holds the original alone at 0.5, so 0.5 × 6000 = 3000, within 30.
        assertEquals(3000, peak(pcm, pcm.limit() - 44100, pcm.limit()), 30);
    }

    @Test
    public void repeatingAFileWithNoAudioFails() throws IOException {
        File empty = folder.newFile("empty.aac");

        String out = run(AudioCreator.createRepeatTask(empty.getPath(), folder.getRoot() + "/repeat.aac", 5000));

        // An empty file gives the failure text followed by the task's message for audio that fails
        // to decode or is empty.
        assertEquals("失败解码音频失败或音频为空", out);
    }

    private String music(String name, long ms) throws IOException {
        File file = new File(folder.getRoot(), name);
        // The device fixture produces music of the requested length in ms.
        Files.write(file.toPath(), Device.music(ms));
        return file.getPath();
    }

    private String run(IAudioEdit task) {
        task.start(new IAudioEdit.OnProcessListener() {
            @Override
            public void onProgress(float percentage) {
            }

            @Override
            public void onSuccess() {
                result[0] = "成功";
            }

            @Override
            public void onFail(String msg) {
                result[0] = "失败" + msg;
            }
        });
        // Blocks until either callback has set the result; onProgress leaves it untouched.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** The 16-bit samples of the file's audio track. */
    private static ShortBuffer pcm(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        extractor.selectTrack(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 1 MiB buffer, reused for every sample; each sample is copied out before the next read.
        ByteBuffer sample = ByteBuffer.allocate(1 << 20);
        // readSampleData returns a negative size at the end of the track, which ends the loop.
        for (int size; (size = extractor.readSampleData(sample, 0)) >= 0; extractor.advance()) {
            out.write(sample.array(), 0, size);
        }
        extractor.release();
        // The bytes are read as little-endian shorts, one per channel sample.
        return ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
    }

    private static int peak(ShortBuffer pcm, int from, int to) {
        int peak = 0;
        for (int i = from; i < to; i++) {
            // The value is widened to int before Math.abs, so -32768 gives 32768 instead of
            // overflowing.
            peak = Math.max(peak, Math.abs(pcm.get(i)));
        }
        return peak;
    }
}
