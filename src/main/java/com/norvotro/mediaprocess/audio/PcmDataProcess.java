package com.norvotro.mediaprocess.audio;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Keeps decoded audio as raw PCM in the file at {@link #path}, with the decoder's format and length
 * in {@link #audioInfo}.
 */
class PcmDataProcess implements IAudioProcessData {
    final String path;
    final AudioInfo audioInfo;
    private final BufferedOutputStream bos;
    /** The last failed write, if any; the PCM file then misses data. */
    IOException error;

    /** Creates or empties the file. */
    PcmDataProcess(String path) throws FileNotFoundException {
        this.path = path;
        this.audioInfo = new AudioInfo(path);
        this.bos = new BufferedOutputStream(new FileOutputStream(path));
    }

    @Override
    public void setAudioInfo(AudioInfo info) {
        audioInfo.setSampleRate(info.getSampleRate());
        audioInfo.setChannelCount(info.getChannelCount());
        audioInfo.setBitNumber(info.getBitNumber());
        audioInfo.setDuration(info.getDuration());
    }

    @Override
    public void putDecoderData(ByteBuffer bb, int len) {
        byte[] bytes = new byte[len];
        bb.get(bytes);
        bb.clear();
        try {
            bos.write(bytes);
        } catch (IOException e) {
            Log.e("PcmDataProcess", "write pcm", e);
            error = e;
        }
    }

    @Override
    public void endDecoder() {
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            Log.e("PcmDataProcess", "close pcm", e);
            error = e;
        }
    }

    /** Byte offset in the PCM file of the time {@code timeUs} (µs), on a whole sample frame. */
    long getPostionFromTime(long timeUs) {
        int frameBytes = audioInfo.getChannelCount() * audioInfo.getBitNumber() / 8;
        long frames = timeUs * audioInfo.getSampleRate() / 1000000L;
        return frames * frameBytes;
    }
}
