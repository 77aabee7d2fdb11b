/*
 * Encodes PCM chunks into AAC-LC and hands each encoded frame, prefixed with a 7-byte ADTS header,
 * to the process object. run() must execute on its own thread: it configures the codec, opens the
 * CountDownLatch, then drains encoder output until the end-of-stream flag appears. Producer
 * threads push input through putDecoderData or putDecoderByteData, which block on that latch until
 * the codec is ready or has failed. The producers share the codec, rawAudioSize and audioTimeUs
 * under LOCK, and the stream ends when endDecoder or a size of -1 queues the end-of-stream flag;
 * the outcome is reported through onSuccess or onError.
 */
package com.norvotro.mediaprocess.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * 音频编码器
 *
 */
class AudioEncoder implements Runnable, IAudioProcessData {
    /**
     * Serialises the two input methods, so dequeueing a buffer, adding to the byte count and
     * advancing the next timestamp happen together for each chunk.
     */
    private final Object LOCK = new Object();
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 96000;
    private MediaCodec mediaCodec;
    private long rawAudioSize;
    /**
     * Divisor for input timestamps: the byte total is halved and divided by this, so 4096 bytes
     * gives 2048 * 1000000 / 88200 ≈ 23219 µs.
     */
    private static final long audioSamplesPerSecond = 88200;
    /**
     * Timestamp given to the next queued input chunk; the first chunk always gets 0.
     */
    private long audioTimeUs;
    private final BaseAudioEdit process;
    /**
     * Output timestamps are converted to milliseconds before being divided by this, so progress
     * falls in 0..1 only when this is a length in milliseconds.
     */
    private final long duration;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Opened once by run(), whether prepare succeeded or failed, so no input method touches the
     * codec before it is started.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    AudioEncoder(BaseAudioEdit process, long duration) {
        this.process = process;
        this.duration = duration;
    }

    /**
     * 初始化
     *
     * @throws IOException 无法创建编码器
     */
    public void prepare() throws IOException {
        // Stereo AAC-LC at 44100 Hz and 96 kbps; addADTStoPacket hard-codes the same profile, rate
        // and channel count, so a change here must be mirrored there.
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 2);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
    }

    @Override
    public void setAudioInfo(AudioInfo audioInfo) {

    }

    @Override
    public void run() {
        try {
            prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AudioEncoder", "初始化编码器失败");
            // Nulling the codec before the latch opens makes the put methods return without
            // queueing anything.
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
            countDownLatch.countDown();
            process.onError("初始化编码器失败");
            return;
        }
        countDownLatch.countDown();
        boolean encodeDone = false;
        long presentationTimeUs = 0;
        while (!encodeDone) {
            // Waits at most 10 µs; negative results such as try-again or format-changed are
            // ignored and the loop polls again.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10);
            if (outputBufferIndex >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encodeDone = true;
                } else {
                    ByteBuffer outputBuffer = getOutputByteBuffer(mediaCodec, outputBufferIndex);
                    int size = bufferInfo.size;
                    ((Buffer) outputBuffer).position(bufferInfo.offset);
                    ((Buffer) outputBuffer).limit(bufferInfo.offset + size);
                    // Only frames with a later timestamp than the last written one are emitted, so
                    // any buffer at 0 or repeating a timestamp is released without being written.
                    if (presentationTimeUs < bufferInfo.presentationTimeUs) {
                        presentationTimeUs = bufferInfo.presentationTimeUs;
                        byte[] outData = new byte[size + 7];
                        // The header encodes the whole packet length, 7 + size bytes.
                        addADTStoPacket(outData, outData.length);
                        outputBuffer.get(outData, 7, size);
                        ((Buffer) outputBuffer).position(bufferInfo.offset);
                        process.write(outData);
                        // Example: a timestamp of 5000000 µs with a duration of 10000 reports 0.5.
                        process.onProgress((presentationTimeUs / 1000 * 1.0f / duration));
                    }
                }
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            }
        }
        mediaCodec.stop();
        mediaCodec.release();
        Log.e("AudioEncoder", "处理完成");
        // Still 0 only if no frame was ever written, which is the failure test.
        if (presentationTimeUs != 0) {
            process.onSuccess();
        } else {
            process.onError("处理出错");
        }
    }

    @Override
    public void putDecoderData(ByteBuffer data, int size) {
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        if (mediaCodec == null) {
            return;
        }
        synchronized (LOCK) {
            // Waits for a free input buffer, so no chunk is dropped while the codec is busy.
            int index = mediaCodec.dequeueInputBuffer(-1);
            if (index >= 0) {
                ByteBuffer inputBuffer = getInputByteBuffer(mediaCodec, index);
                ((Buffer) inputBuffer).clear();
                if (data != null) {
                    inputBuffer.put(data);
                }
                // A negative size queues an empty buffer flagged end-of-stream, which is what lets
                // run() leave its loop.
                if (size >= 0) {
                    rawAudioSize += size;
                    mediaCodec.queueInputBuffer(index, 0, size, audioTimeUs, 0);
                    // The timestamp for the following chunk is derived from the running byte total
                    // after this chunk is queued.
                    audioTimeUs = (long) (((rawAudioSize / 2.0) * 1000000.0) / audioSamplesPerSecond);
                } else
                    mediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
    }

    /**
     * @param data PCM 数据
     * @param size 传入-1表示结束,否则传入数据
     */
    public void putDecoderByteData(byte[] data, int size) {
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        if (mediaCodec == null) {
            return;
        }
        synchronized (LOCK) {
            int index = mediaCodec.dequeueInputBuffer(-1);

            if (index >= 0) {

                ByteBuffer inputBuffer = getInputByteBuffer(mediaCodec, index);
                ((Buffer) inputBuffer).clear();
                // Only -1 ends the stream here; unlike putDecoderData, any other size is copied
                // from data.
                if (size == -1) {
                    mediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    inputBuffer.put(data, 0, size);
                    rawAudioSize += size;
                    mediaCodec.queueInputBuffer(index, 0, size, audioTimeUs, 0);
                    audioTimeUs = (long) (((rawAudioSize / 2.0) * 1000000.0) / audioSamplesPerSecond);
                }
            }
        }
    }

    @Override
    public void endDecoder() {
        // A null buffer with size -1 takes the end-of-stream path of putDecoderData.
        putDecoderData(null, -1);
    }

    private static ByteBuffer getInputByteBuffer(MediaCodec mediaCodec, int index) {
        return mediaCodec.getInputBuffer(index);
    }

    private static ByteBuffer getOutputByteBuffer(MediaCodec mediaCodec, int index) {
        return mediaCodec.getOutputBuffer(index);
    }

    /**
     * 添加ADTS头
     *
     * @param packet    容器
     * @param packetLen 音频帧长度
     */
    private static void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;  //AAC LC
        int freqIdx = 4;  //44.1KHz
        int chanCfg = 2;  //MPEG-4 Audio Channel Configuration. 2 Channels front-left, front-right
        // fill in ADTS data
        packet[0] = (byte) 0xFF;	// 11111111  	= syncword
        packet[1] = (byte) 0xF9;	// 1111 1 00 1 	= syncword+version+layer+no protect data
        // Packs profile minus one, the sampling-frequency index and the high bit of the channel
        // configuration into this byte.
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        // Bytes 3 to 5 split the 13-bit frame length: for 378 bytes, byte 3 adds 0 to the channel
        // bits, byte 4 gets 47 and byte 5 gets (2 << 5) + 0x1f = 95.
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7ff) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1f);
        packet[6] = (byte) 0xFC;
    }
}
