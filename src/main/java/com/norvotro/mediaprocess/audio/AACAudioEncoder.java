package com.norvotro.mediaprocess.audio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes a raw PCM file (16-bit, 44.1 kHz stereo) to AAC through {@link AudioEncoder}, which writes
 * the packets to the task's output and reports progress, success or failure to it.
 */
class AACAudioEncoder {

    /** PCM bytes per ms: 44100 frames of 2 channels of 2 bytes a second. */
    private static final float BYTES_PER_MS = 44100 * 2 * 2 / 1000f;
    private static final int CHUNK = 8192;

    private final String pcmPath;

    AACAudioEncoder(String pcmPath) {
        this.pcmPath = pcmPath;
    }

    /** Encodes on a thread of its own while this one feeds it; returns when it is done. */
    void encodeToFile(BaseAudioEdit process) throws IOException {
        long durationMs = (long) (new java.io.File(pcmPath).length() / BYTES_PER_MS);
        AudioEncoder encoder = new AudioEncoder(process, Math.max(durationMs, 1));
        Thread thread = new Thread(encoder, "aac_encoder");
        thread.start();
        try (InputStream in = new FileInputStream(pcmPath)) {
            byte[] buffer = new byte[CHUNK];
            int read;
            while ((read = in.read(buffer)) > 0) {
                encoder.putDecoderByteData(buffer, read);
            }
        } finally {
            encoder.putDecoderByteData(null, -1);
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
