/*
 * Holds the format details of an audio file's selected track: sample rate, channel count, bits per
 * sample, duration, MIME type and path. createAudioInfo opens the file with a MediaExtractor,
 * reads the selected track's MediaFormat, substitutes a default for each missing key and releases
 * the extractor on every exit. The setters let callers overwrite any value afterwards.
 */
package com.norvotro.mediaprocess.audio;

import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.norvotro.mediaprocess.hardcode.Utils.TrackUtils;

import java.io.IOException;

/**
 * 音频信息
 *
 */

public class AudioInfo {

    /**
     * 采样率
     */
    private int sampleRate;
    /**
     * 音频通道数
     */
    private int channelCount;
    /**
     * 一个样本占多少位
     */
    private int bitNumber;
    /**
     * 音频时长
     */
    private long duration;
    /**
     * 文件路径
     */
    private String path;
    /**
     * mime 类型
     */
    private String mime;

    /**
     * Package-private, so code outside the package obtains instances through createAudioInfo; only
     * the path is set here and the numeric fields stay 0 until filled.
     */
    AudioInfo(String path) {
        this.path = path;
    }

    public String getMime() {
        return mime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getBitNumber() {
        return bitNumber;
    }

    public void setBitNumber(int bitNumber) {
        this.bitNumber = bitNumber;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    /**
     * 创建音频信息对象
     *
     * @param path 音频文件路径
     * @return 音频信息对象
     */
    public static AudioInfo createAudioInfo(String path) throws IOException {
        AudioInfo audioInfo = new AudioInfo(path);
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
        // An IOException from setDataSource propagates to the caller once the finally block has
        // released the extractor.
        mediaExtractor.setDataSource(path);
        int audioTrack = TrackUtils.selectAudioTrack(mediaExtractor);
        // A file without an audio track yields null rather than an exception, so callers must
        // check the result.
        if (audioTrack < 0) {
            return null;
        }
        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(audioTrack);
        int sampleRate;
        if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        } else {
            // Missing keys fall back to 44100 Hz, one channel, a duration of 0 and an empty MIME
            // string.
            sampleRate = 44100;
        }
        int channelCount;
        if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        } else {
            channelCount = 1;
        }
        long duration;
        if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
            // MediaFormat reports this duration in microseconds.
            duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
        } else {
            duration = 0;
        }
        String mime;
        if (mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
            mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        } else {
            mime = "";
        }
        int bitNumber;
        int encoding;
        if (mediaFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            encoding = mediaFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
        } else {
            // Without a PCM encoding key the track is treated as 16-bit.
            encoding = AudioFormat.ENCODING_PCM_16BIT;
        }
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                bitNumber = 8;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                bitNumber = 32;
                break;
            // Any other encoding, including 16-bit, is recorded as 16 bits per sample.
            default:
                bitNumber = 16;
                break;
        }
        audioInfo.setBitNumber(bitNumber);
        audioInfo.setChannelCount(channelCount);
        audioInfo.setSampleRate(sampleRate);
        audioInfo.setDuration(duration);
        audioInfo.setMime(mime);
        return audioInfo;
        } finally {
            // Runs on every exit, including the null return for a missing track and any exception
            // thrown while reading the format.
            mediaExtractor.release();
        }
    }
}
