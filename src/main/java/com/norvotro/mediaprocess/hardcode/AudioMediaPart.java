/*
 * Opens an audio file with MediaExtractor, picks its audio track and, when the requested length
 * exceeds the track by more than one second, waits while a repeat task writes a looped AAC copy
 * next to the source and switches to that copy. readAudioToMuxer then copies compressed samples
 * into a MediaMuxer track without decoding them, and cuts a 7-byte ADTS header from any sample
 * that starts with one. startProcess has to run before readAudioToMuxer or audioFormat. If opening
 * the file throws, trackIndex is -1 and no audio is written.
 */
package com.norvotro.mediaprocess.hardcode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.norvotro.mediaprocess.audio.AudioCreator;
import com.norvotro.mediaprocess.audio.IAudioEdit;
import com.norvotro.mediaprocess.hardcode.Utils.TrackUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

class AudioMediaPart implements IAudioPart, Runnable {
    private MediaFormat audioFormat;
    private long duration;
    private MediaExtractor extractor;
    private int trackIndex;
    private boolean isAudioExtractorEnd;
    private MediaCodec.BufferInfo mAudioEncoderBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Starts as the given path and is replaced by the looped copy's path once looping succeeds.
     */
    public String audioPath;
    private final boolean isMp4;
    private final long maxDuration;

    AudioMediaPart(String audioPath,long maxDuration, boolean isMp4) {
        this.audioPath = audioPath;
        this.isMp4 = isMp4;
        this.maxDuration = maxDuration;
    }

    void startProcess() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(audioPath);
            trackIndex = TrackUtils.selectAudioTrack(extractor);
            audioFormat = extractor.getTrackFormat(trackIndex);
            duration = audioFormat.getLong(MediaFormat.KEY_DURATION);
            // KEY_DURATION is in microseconds, so duration/1000 is milliseconds compared with
            // maxDuration. Example: maxDuration 10000 and a 5,000,000 µs track give 10000 - 5000 =
            // 5000 > 1000, so the track is looped; a track within one second of the target is used
            // as it is.
            if( maxDuration - (duration/1000) > 1000){
                // The repeat task reports through callbacks, and startProcess blocks on this latch
                // until success or failure has updated the fields.
                CountDownLatch downLatch = new CountDownLatch(1);
                // The looped copy goes in the source's directory, named by the current time in
                // milliseconds.
                String dst = new File(new File(audioPath).getParent(), System.currentTimeMillis() + ".aac").getAbsolutePath();
                AudioCreator.createRepeatTask(audioPath, dst, maxDuration).start(new IAudioEdit.OnProcessListener() {
                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onSuccess() {
                        // The looped file is opened first; only then is the old extractor released,
                        // and the track and duration are read again from the new one.
                        MediaExtractor looped = new MediaExtractor();
                        try {
                            looped.setDataSource(dst);
                        } catch (IOException e) {
                            e.printStackTrace();
                            looped.release();
                            downLatch.countDown();
                            return;
                        }
                        audioPath = dst;
                        extractor.release();
                        extractor = looped;
                        trackIndex = TrackUtils.selectAudioTrack(extractor);
                        audioFormat = extractor.getTrackFormat(trackIndex);
                        duration = audioFormat.getLong(MediaFormat.KEY_DURATION);
                        downLatch.countDown();
                    }

                    @Override
                    public void onFail(String message) {
                        // On failure the original extractor, track and duration stay in use.
                        downLatch.countDown();
                    }
                });
                try {
                    downLatch.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, so the fields may still describe the
                    // original file.
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A negative index makes readAudioToMuxer return without writing anything.
            trackIndex = -1;
        }
    }

    @Override
    public void readAudioToMuxer(MediaMuxer muxer, int mAudioEncoderTrack) {
        if (trackIndex < 0) {
            return;
        }
        // A single 32 KB heap buffer is reused for every sample, so its backing array can be read
        // by checkHasAdts.
        ByteBuffer byteBuffer = ByteBuffer.allocate(32 * 1024);
        // Each step writes at most one sample; the loop stops once the extractor cannot advance.
        while (!audioDecodeStep(byteBuffer, extractor, trackIndex, muxer, mAudioEncoderTrack)) {
        }
        byteBuffer.clear();
        // The extractor is released here, so the audio can be copied only once.
        extractor.release();
    }

    private boolean audioDecodeStep(ByteBuffer byteBuffer, MediaExtractor extractor, int trackIndex, MediaMuxer muxer, int mAudioEncoderTrack) {
        byteBuffer.clear();
        extractor.selectTrack(trackIndex);
        //读取一帧压缩数据
        int readSampleCount = extractor.readSampleData(byteBuffer, 0);
        if (readSampleCount != -1) {
            boolean hasAdts = checkHasAdts(byteBuffer.array());
            //有ADTS头时切掉7个字节的头 否则不切
            int offset = hasAdts ? 7 : 0;
            if (hasAdts) {
                ByteBuffer buffer = ByteBuffer.allocate(readSampleCount - offset);
                buffer.put(byteBuffer.array(), offset, readSampleCount - offset);
                byteBuffer = buffer;
            }
            int sampleFlags = extractor.getSampleFlags();
            mAudioEncoderBufferInfo.offset = 0;
            // The size excludes the cut header. Example: a 400-byte sample with ADTS is written as
            // 393 bytes.
            mAudioEncoderBufferInfo.size = readSampleCount - offset;
            mAudioEncoderBufferInfo.flags = sampleFlags;
            // Timestamps come straight from the extractor, so a looped file's own timeline is what
            // ends up in the muxer.
            mAudioEncoderBufferInfo.presentationTimeUs = extractor.getSampleTime();
            //直接吐入muxer
            muxer.writeSampleData(mAudioEncoderTrack, byteBuffer, mAudioEncoderBufferInfo);
        }
        // When no sample could be read, nothing is written, but advance is still called and its
        // result ends the loop.
        return isAudioExtractorEnd = !extractor.advance();
    }

    @Override
    public void run() {

    }

    /**
     * A sync word with layer 0 and the protection_absent bit set (0xFF, 0xF1 or 0xF9) counts as a
     * header. Its protection_absent bit is set, which is why 7 bytes are cut.
     */
    private boolean checkHasAdts(byte[] array) {
        return array[0] == (byte) 0xFF && (array[1] & 0xF7) == 0xF1;
    }

    @Override
    public MediaFormat audioFormat() {
        // None when the audio could not be opened, so no audio track is added.
        if (audioFormat == null) {
            return null;
        }
        // Sets the bit rate on the stored format and returns that same object, so every caller
        // sees the 96000 value.
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        return audioFormat;
    }

    /**
     * In microseconds; after a successful loop it is the looped file's length.
     */
    public long getDuration() {
        return duration;
    }
}
