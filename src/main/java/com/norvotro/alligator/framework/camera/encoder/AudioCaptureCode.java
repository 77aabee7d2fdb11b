/*
 * Captures mono 16-bit PCM on its own thread and passes it to an audio encoder. The constructor
 * starts the thread at once, and run opens an AudioRecord. On the first non-empty read it counts
 * down the shared latch, so a waiter can check isCaptureSuccess. Samples reach the encoder only
 * after bindEncoder; reads before that are discarded. stop sets a flag that the loop checks before
 * each read, and the finally block also counts the latch down so a waiter is released when capture
 * fails.
 */
package com.norvotro.alligator.framework.camera.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录音线程
 */
public class AudioCaptureCode implements Runnable {

    public static final int FRAMES_PER_BUFFER = 25; // AAC, frame/buffer/sec
    public static final int SAMPLES_PER_FRAME = 1024; // AAC 音频采样帧率
    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION};

    private MediaEncoder audioEncoder;
    /**
     * Set by stop from another thread and read by the capture loop, hence atomic.
     */
    protected AtomicBoolean requestStop = new AtomicBoolean(false);
    protected CountDownLatch audioInputDown;
    /**
     * Becomes true on the first successful read, and false again on a read error or an exception.
     */
    private boolean isSuccessCapture = false;

    private MediaEncoder.MediaEncoderListener mListener;

    public AudioCaptureCode(CountDownLatch audioInputDown, MediaEncoder.MediaEncoderListener listener) {
        this.audioInputDown = audioInputDown;
        this.mListener = listener;
        // The thread starts before any encoder is bound, so capture can begin and signal the latch
        // before bindEncoder is called.
        new Thread(this, "audio_capture_thread").start();
    }

    public void bindEncoder(MediaEncoder audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    public boolean isCaptureSuccess() {
        return isSuccessCapture;
    }

    public void stop() {
        this.requestStop.compareAndSet(false, true);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        AudioRecord audioRecord = null;
        try {
            final int minBufferSize = AudioRecord.getMinBufferSize(
                    MediaAudioEncoder.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // Default size is 1024 × 25 = 25600 bytes; if the device minimum is larger, for
            // example 30000, it becomes ((30000 / 1024) + 1) × 1024 × 2 = 30 × 2048 = 61440.
            int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
            if (bufferSize < minBufferSize)
                bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
            // try each audio source until one initializes
            for (final int source : AUDIO_SOURCES) {
                try {
                    audioRecord = new AudioRecord(source, MediaAudioEncoder.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                        audioRecord = null;
                } catch (final Exception e) {
                    audioRecord = null;
                }
                if (audioRecord != null) break;
            }
            // No source initialized, so it is reported as an unknown audio error; the outer
            // finally still counts down the latch.
            if (audioRecord == null) {
                mListener.onErrored(MediaCodecRecord.AUDIO_UNKNOW_ERROR, "failed to initialize AudioRecord");
                return;
            }
            // A stop requested during setup ends the thread before recording begins.
            if (requestStop.get()) return;

            // Each read fills at most SAMPLES_PER_FRAME bytes of this direct buffer, which is 512
            // mono 16-bit samples.
            final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
            audioRecord.startRecording();

            try {
                if (requestStop.get()) return;
                for (; ; ) {
                    if (requestStop.get()) break;
                    buf.clear();
                    int readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME); // read audio data
                    if (readBytes > 0) {// set audio data to encoder
                        // Only the first good read counts down here, so the latch opens on the
                        // first sample and does not wait for the thread to end.
                        if (!isSuccessCapture) {
                            isSuccessCapture = true;
                            audioInputDown.countDown();
                        }
                        // Setting the position and then flipping makes the limit equal to
                        // readBytes, so the encoder sees only the bytes just read.
                        buf.position(readBytes);
                        buf.flip();
                        encode(buf, readBytes);
                        frameAvailableSoon();
                    } else {
                        // A read of zero or less while the recorder is not recording is reported
                        // as a likely missing permission, and otherwise as an unknown error; in
                        // both cases the loop ends.
                        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                            mListener.onErrored(MediaCodecRecord.AUDIO_NO_PERMISSION, "Audio may be no permission");
                        } else {
                            mListener.onErrored(MediaCodecRecord.AUDIO_UNKNOW_ERROR, "Audio is error");
                        }
                        isSuccessCapture = false;
                        break;
                    }
                }
                frameAvailableSoon();
            } finally {
                audioRecord.stop();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            isSuccessCapture = false;
            mListener.onErrored(MediaCodecRecord.AUDIO_UNKNOW_ERROR, "Audio is error");
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            // A second countDown after the latch is already at zero does nothing, and this one
            // makes sure a waiter in handleStartRecording is released even if no sample was ever
            // read.
            audioInputDown.countDown();
        }
    }

    private void encode(final ByteBuffer buffer, final int length) {
        // Samples are passed with the encoder's current presentation time, but only when an
        // encoder is bound and the platform is Jelly Bean or later.
        if (audioEncoder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            audioEncoder.encode(buffer, length, audioEncoder.getPTSUs());
    }

    private void frameAvailableSoon() {
        if (audioEncoder != null) audioEncoder.frameAvailableSoon();
    }
}
