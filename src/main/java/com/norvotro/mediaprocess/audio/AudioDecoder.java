/*
 * Runnable that decodes the audio track of a file with MediaExtractor and MediaCodec, keeps only
 * output between startTime and endTime and pushes each decoded PCM buffer to an IAudioProcessData
 * sink. run first calls prepare, which reads sample rate, channels, duration, mime and PCM width
 * from the track and hands them to the sink in an AudioInfo before any data. It then loops,
 * feeding samples in and draining output, and finally stops and releases codec and extractor
 * before calling endDecoder. If prepare throws, resources are released and run returns without
 * calling endDecoder.
 */
package com.norvotro.mediaprocess.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.norvotro.mediaprocess.hardcode.Utils.TrackUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 解码器
 */
class AudioDecoder implements Runnable {
    /**
     * Cut bounds in milliseconds; they are multiplied by 1000 wherever they are compared with
     * extractor or codec times, which are in microseconds.
     */
    private final long startTime;
    private final long endTime;
    private final String audioPath;
    private final IAudioProcessData dataProcess;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private final AudioInfo audioInfo;

    /**
     * Created in prepare and set to null by release, so a second release call does nothing.
     */
    private MediaCodec mediaCodec;
    private MediaExtractor mediaExtractor;
    /**
     * Audio track chosen by TrackUtils in prepare and selected on the extractor again in run.
     */
    private int trackIndex;

    /**
     * @param audioPath   音频路径
     * @param startTime   开始切割时间
     * @param endTime     结束切割时间
     * @param dataProcess 解码后数据接口
     */
    AudioDecoder(String audioPath, long startTime, long endTime, IAudioProcessData dataProcess) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.audioPath = audioPath;
        this.dataProcess = dataProcess;
        audioInfo = new AudioInfo(audioPath);
    }

    /**
     * 准备配置解码器Extractor 、Codec
     */
    private void prepare() throws IOException {
        mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(audioPath);
        trackIndex = TrackUtils.selectAudioTrack(mediaExtractor);
        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(trackIndex);

        // Defaults used when the track format lacks a key: 44100 Hz, mono, duration 0, empty mime
        // and 16-bit PCM.
        int sampleRate = 44100;
        if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }

        // Set the channel count from the source format; 1==Mono, 2==Stereo.
        int channelCount = 1;
        if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
        long duration = 0;
        if (mediaFormat.containsKey("durationUs")) {
            // The literal key checked equals MediaFormat.KEY_DURATION, and the value is in
            // microseconds.
            duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
        }

        String mime = "";
        if (mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
            mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        }
        int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
        if (mediaFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            pcmEncoding = mediaFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
        }


        // AudioInfo keeps the mime as the extractor reported it, before the rename below.
        audioInfo.setBitNumber(calculate(pcmEncoding));
        audioInfo.setChannelCount(channelCount);
        audioInfo.setSampleRate(sampleRate);
        audioInfo.setDuration(duration);
        audioInfo.setMime(mime);

        // A track reported as audio/ffmpeg is renamed to audio/mpeg in both the local mime and the
        // format, so decoder lookup and configure both use audio/mpeg.
        if (mime.equals("audio/ffmpeg")) {
            mime = "audio/mpeg";
            mediaFormat.setString(MediaFormat.KEY_MIME, mime);
        }
        // The sink gets the audio info before the codec is created, so it already has it if
        // createDecoderByType throws.
        dataProcess.setAudioInfo(audioInfo);
        mediaCodec = MediaCodec.createDecoderByType(mime);
        mediaCodec.configure(mediaFormat, null, null, 0);
    }

    /**
     * Maps an AudioFormat encoding to bits per sample: 16-bit gives 16, 8-bit gives 8, float gives
     * 32, and any other value falls back to 16.
     */
    private int calculate(int pcmEncoding) {
        int bitNumber = 16;
        switch (pcmEncoding) {
            case AudioFormat.ENCODING_PCM_16BIT:
                bitNumber = 16;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                bitNumber = 8;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                bitNumber = 32;
                break;

        }
        return bitNumber;
    }

    @Override
    public void run() {
        try {
            prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AudioDecoder", "初始化解码器失败" + e.getMessage());
            release();
            return;
        }


        //开始解码
        mediaCodec.start();

        //Extractor 切换到音频所在轨道
        mediaExtractor.selectTrack(trackIndex);

        //将时间推进到startTime
        mediaExtractor.seekTo(startTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        boolean inputDone = false;
        boolean outputDone = false;
        // Last sample time read; the end-of-stream buffer is queued with this same value because
        // no later sample time exists.
        long pts = 0;

        // Exits once output passes endTime or carries the end flag.
        while (!outputDone) {
            // 送数据给解码器输入流
            int inputIndex = inputDone ? -1 : mediaCodec.dequeueInputBuffer(100);
            // The 100 µs timeouts keep the loop alternating between input and output instead of
            // blocking on either; a negative index skips feeding for this pass.
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = getInputByteBuffer(mediaCodec, inputIndex);
                int readSampleSize = mediaExtractor.readSampleData(inputBuffer, 0);

                // A negative size means the extractor has no more samples, so an empty buffer with
                // the end-of-stream flag is queued and the codec can flush its remaining output.
                if (readSampleSize < 0) {
                    inputDone = true;
                    readSampleSize = 0;
                } else {
                    pts = mediaExtractor.getSampleTime();
                }

                mediaCodec.queueInputBuffer(
                        inputIndex,
                        0,
                        readSampleSize,
                        pts,
                        inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                if (!inputDone) {
                    mediaExtractor.advance();
                }
            }


            // 读取解码后的音频数据
            int decoderStatus = mediaCodec.dequeueOutputBuffer(bufferInfo, 100);
            // Negative statuses, such as try-again or format and buffer change notices, are
            // ignored; only real output indices are handled.
            if (decoderStatus >= 0) {
                ByteBuffer decoderBuffer = getOutputByteBuffer(mediaCodec, decoderStatus);
                // The extractor was sought to the sync sample at or before startTime, so early
                // output is expected: with startTime 5000 any buffer stamped before 5,000,000 µs
                // is released without reaching the sink, while its end flag is still honored. A
                // negative startTime turns this filter off.
                if (startTime >= 0 && (bufferInfo.presentationTimeUs < startTime * 1000)) {
                    mediaCodec.releaseOutputBuffer(decoderStatus, false);
                    outputDone = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    continue;
                }
                // An endTime of 0 or less means no end bound. Otherwise the first buffer stamped
                // past endTime still reaches the sink below before the loop stops; e.g. with
                // endTime 8000 a buffer at 8,010,000 µs is passed on and then ends the loop.
                if (endTime > 0 && bufferInfo.presentationTimeUs > endTime * 1000) {
                    outputDone = true;
                }

                // The sink gets the codec-owned buffer, which goes back to the codec on the next
                // line, so its contents are only valid during putDecoderData.
                dataProcess.putDecoderData(decoderBuffer, bufferInfo.size);
                mediaCodec.releaseOutputBuffer(decoderStatus, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }
            }
        }
        // Stop and release come before endDecoder, so the sink hears of the end only after the
        // decoder has freed its resources.
        mediaCodec.stop();
        release();
        dataProcess.endDecoder();
    }

    private void release() {
        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }
        if (mediaExtractor != null) {
            mediaExtractor.release();
            mediaExtractor = null;
        }
    }


    /**
     * Before Lollipop the buffer comes from the codec's buffer array by index; from Lollipop on,
     * the per-index getter is used.
     */
    private ByteBuffer getInputByteBuffer(MediaCodec mediaCodec, int index) {
        ByteBuffer inputBuffer;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            inputBuffer = mediaCodec.getInputBuffers()[index];
        } else {
            inputBuffer = mediaCodec.getInputBuffer(index);
        }
        return inputBuffer;
    }


    /**
     * Output counterpart of getInputByteBuffer, with the same API-level split.
     */
    private ByteBuffer getOutputByteBuffer(MediaCodec mediaCodec, int index) {
        ByteBuffer outputBuffer;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            outputBuffer = mediaCodec.getOutputBuffers()[index];
        } else {
            outputBuffer = mediaCodec.getOutputBuffer(index);
        }

        return outputBuffer;

    }
}
