/*
 * Records mono 16-bit PCM on its own thread and pushes each chunk read into a MediaAudioEncoder.
 * The constructor starts the thread at once. Capture runs before an encoder is attached, and
 * chunks read while no encoder is set are dropped. The owner attaches the encoder through
 * setAudioEncoder and ends capture with stop(), which the read loop checks between reads. Startup
 * and read failures are reported to the listener with a numeric code.
 */
package com.norvotro.alligator.framework.media.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioCaptureThread implements Runnable {

    /**
     * Tried in this order; the first source whose AudioRecord reaches STATE_INITIALIZED is used.
     */
    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };

    public static final int SAMPLES_PER_FRAME = 1024;
    public static final int FRAMES_PER_BUFFER = 25;
    protected AtomicBoolean requestStop = new AtomicBoolean(false);
    private volatile boolean isRuning = false;


    private MediaAudioEncoder audioEncoder;
    private AudioCaptureListener mListener;

    /**
     * Starts capture immediately, so the listener must be non-null before any error can be
     * reported.
     */
    public AudioCaptureThread(AudioCaptureListener listener) {
        this.mListener = listener;
        (new Thread(this, "audio_capture_thread")).start();
    }

    /**
     * Only sets a flag; the loop sees it after the current read returns.
     */
    public void stop() {
        requestStop.compareAndSet(false, true);
    }

    public void setAudioEncoder(MediaAudioEncoder encoder) {
        this.audioEncoder = encoder;
    }

    @Override
    public void run() {
        isRuning = true;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        AudioRecord audioRecord = null;
        try {

            final int min_buffer_size = AudioRecord.getMinBufferSize(MediaAudioEncoder.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The default is 1024 * 25 = 25600 bytes. If the device minimum is larger, for example
            // 30000, it becomes (30000 / 1024 + 1) * 1024 * 2 = 30 * 2048 = 61440 bytes.
            int buffer_size = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
            if (buffer_size < min_buffer_size)
                buffer_size = ((min_buffer_size / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
            // try each audio source until one initializes
            for (int source : AUDIO_SOURCES) {
                try {
                    audioRecord = new AudioRecord(source, MediaAudioEncoder.SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer_size);
                    final int state = audioRecord.getState();
                    if (state != AudioRecord.STATE_INITIALIZED)
                        audioRecord = null;
                } catch (final Exception e) {
                    audioRecord = null;
                }
                if (audioRecord != null) break;
            }
            // Code 3 means no source could be opened; the thread ends without recording.
            if (audioRecord == null) {
                mListener.onError(3, "failed to initialize AudioRecord");
                return;
            }
            if (requestStop.get()) return;

            // Holds 1024 bytes per read, i.e. 512 mono 16-bit samples.
            final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
            int readBytes;

            audioRecord.startRecording();
            if (requestStop.get()) {
                audioRecord.stop();
                audioRecord.release();
                return;
            }
            try {
                while (!requestStop.get()) {
                    // read audio data from internal mic
                    buf.clear();
                    readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME);
                    if (readBytes > 0) {
                        // set audio data to encoder
                        if (readBytes > 0) {
                            // Setting position to the byte count and then flipping leaves position
                            // 0 and limit readBytes, so the encoder sees exactly the bytes just
                            // read.
                            buf.position(readBytes);
                            buf.flip();
                            encode(buf, readBytes);
                            frameAvailableSoon();
                        }
                    } else {
                        // A non-positive read ends capture: code 2 when the recorder is no longer
                        // recording, otherwise code 3.
                        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                            mListener.onError(2, "Audio may be no permission");
                        } else {
                            mListener.onError(3, "Audio is error");
                        }
                        break;
                    }
                }
                // One more wake-up after the loop lets the encoder handle data still pending.
                frameAvailableSoon();
            } catch (final Exception x) {
                x.printStackTrace();
            } finally {
                audioRecord.stop();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including early returns, so the recorder is freed.
            if (audioRecord != null) audioRecord.release();
            isRuning = false;
        }
    }


    /**
     * passes captured audio data to the encoder
     *
     * @param buffer audio data
     * @param length number of bytes read
     */
    private void encode(final ByteBuffer buffer, final int length) {
        // Timestamps each chunk with the encoder's getPTSUs at hand-off time.
        if (audioEncoder != null) {
            audioEncoder.encode(buffer, length, audioEncoder.getPTSUs());
        }
    }

    private void frameAvailableSoon() {
        if (audioEncoder != null) {
            audioEncoder.frameAvailableSoon();
        }
    }

    public interface AudioCaptureListener {
        void onError(int code, String text);
    }
}
