/*
 * startRecord opens the microphone with a buffer twice the platform minimum, or returns false if
 * that fails, then a worker thread reads until stopRecord clears the flag or a read fails, and
 * stops and releases the recorder itself; stopRecord waits at most a second for it.
 */
package com.zhihu.media.videoedit.internal.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

/**
 * Stand-in for the video-edit SDK's microphone reader (the SDK is not served): reads 16-bit mono PCM at
 * 44.1 kHz from the microphone on its own thread and hands each read block to the callback.
 */
public class ZveAudioRecorder {

    public interface RecordDataCallback {
        void onAudioRecordDataArrived(ByteBuffer buffer, int bytes);
    }

    private static final int SAMPLE_RATE = 44100;

    private volatile boolean running;
    private Thread thread;

    public boolean startRecord(final RecordDataCallback callback) {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            return false;
        }
        final int size = minSize * 2;
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        } catch (RuntimeException e) {
            return false;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return false;
        }
        record.startRecording();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocateDirect(size);
                while (running) {
                    buffer.clear();
                    int read = record.read(buffer, size);
                    if (read > 0) {
                        callback.onAudioRecordDataArrived(buffer, read);
                    } else if (read < 0) {
                        break;
                    }
                }
                record.stop();
                record.release();
            }
        }, "ZveAudioRecorder");
        thread.start();
        return true;
    }

    public void stopRecord() {
        running = false;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
