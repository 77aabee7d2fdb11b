/*
 * Couples one MediaMuxer writing an MPEG-4 file with a VideoEncoder that renders through an input
 * Surface and adds its own track. trackCountDown needs two countdowns, one from addAudioTrack
 * (even with no audio format) and one from addTrack, before trackReady returns; videoTrackReady
 * waits only for addVideoTrack. startMuxer starts the muxer at most once, and stopMuxer stops and
 * releases it and then passes the output path to the listener. The muxer methods of this class are
 * synchronized on the instance.
 */
package com.norvotro.mediaprocess.hardcode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class Mp4Muxer {

    private final String mOutputPath;
    private final MediaMuxer mMuxer;
    private final VideoEncoder videoEncoder;
    /**
     * Two countdowns are expected, one for audio and one for video, and every addTrack call uses
     * one of them.
     */
    private final CountDownLatch trackCountDown = new CountDownLatch(2);
    private final CountDownLatch videoTrackCountDown = new CountDownLatch(1);
    private final AtomicBoolean startFlag = new AtomicBoolean(false);
    private int mAudioEncoderTrack;
    private MuxerProgressListener processMediaListener;

    public Mp4Muxer(String outputVideoPath, int width, int height) throws MediaProcessException {
        this.mOutputPath = outputVideoPath;
        videoEncoder = new VideoEncoder(this, width, height);
        try {
            mMuxer = new MediaMuxer(outputVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new MediaProcessException(e);
        }
    }

    void startEncoder() {
        videoEncoder.start();
    }

    void bindOnProcessMediaListener(MuxerProgressListener processMediaListener) {
        this.processMediaListener = processMediaListener;
        videoEncoder.bindOnProcessMediaListener(processMediaListener);
    }

    void frameAvailable() {
        videoEncoder.frameAvailable();
    }

    void signalEnd() {
        videoEncoder.signalEnd();
    }

    Surface getOutputSurface() {
        return videoEncoder.getOutputSurface();
    }

    void addAudioTrack(MediaFormat mediaFormat) {
        if (mediaFormat != null) {
            // With no format, no audio track is added and the index keeps its default, but the
            // latch still counts down so trackReady does not wait forever.
            mAudioEncoderTrack = mMuxer.addTrack(mediaFormat);
        }
        trackCountDown.countDown();
    }

    void stop() throws MediaProcessException {
        videoEncoder.stop();

    }

    synchronized void startMuxer() {
        // MediaMuxer.start may be called only once, so calls after the first return at once.
        if (startFlag.get()) {
            return;
        }
        mMuxer.start();
        startFlag.compareAndSet(false, true);
    }

    synchronized void stopMuxer() {
        // Once released, the muxer cannot be written to again.
        mMuxer.stop();
        mMuxer.release();
        if (processMediaListener != null) {
            processMediaListener.onMuxerFinish(mOutputPath);
        }
    }


    interface MuxerProgressListener {
        void onMuxerFinish(String outFilePath);

        void onProgress(long currentTime);
    }

    public void writeAudioData(IAudioPart audioPart) {
        videoEncoder.writeAudioData(audioPart);
    }

    public synchronized int addTrack(MediaFormat mediaFormat) {
        int track = mMuxer.addTrack(mediaFormat);
        trackCountDown.countDown();
        return track;
    }

    void trackReady() throws InterruptedException {
        trackCountDown.await();
    }

    synchronized void writeSampleData(int index, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        mMuxer.writeSampleData(index, buffer, info);
    }

    void writeDataFromAudio(IAudioPart audioPart) {
        // The raw muxer goes to the audio part, so these writes do not pass through the
        // synchronized writeSampleData.
        audioPart.readAudioToMuxer(mMuxer, mAudioEncoderTrack);
    }

    int addVideoTrack(MediaFormat mediaFormat) {
        // The latch is released before the track is added, so a thread waiting in videoTrackReady
        // can wake before the track index exists.
        videoTrackCountDown.countDown();
        return addTrack(mediaFormat);
    }

    void videoTrackReady() throws InterruptedException {
        videoTrackCountDown.await();
    }
}
