/*
 * Sets up an AAC-LC encoder for the mono 44.1 kHz PCM that the capture thread produces. prepare
 * resets the track index and muxer-started flag inherited from MediaEncoder. It then picks the
 * first encoder on the device that lists the AAC MIME type, configures and starts the MediaCodec,
 * and reports readiness to the listener. When no such encoder exists, the listener gets an
 * unknown-MIME error and prepare returns without creating a codec.
 */
package com.norvotro.alligator.framework.camera.encoder;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaAudioEncoder extends MediaEncoder {
    private static final String TAG = "MediaAudioEncoder";

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    /**
     * Also used by AudioCaptureCode, so the recorded PCM and the encoder format share one rate.
     */
    public static final int SAMPLE_RATE = 44100;    // 44.1[KHz] is only setting guaranteed to be available on all devices.
    private static final int BIT_RATE = 64000; // 比特率


    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    protected void prepare() throws IOException {
        Log.d(TAG, "prepare:");
        // Resets to no track before a new codec is set up.
        mTrackIndex = -1;
        mMuxerStarted = false;
        final MediaCodecInfo audioCodecInfo = selectAudioCodec(MIME_TYPE);
        if (audioCodecInfo == null) {
            mListener.onErrored(MediaCodecRecord.AUDIO_UNKNOW_MIME_TYPE, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }
        Log.d(TAG, "selected codec: " + audioCodecInfo.getName());

        // One channel here matches the CHANNEL_IN_MONO recording and the channel mask and count
        // set below.
        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);    // 比特率
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        Log.d(TAG, "format: " + audioFormat);

        //这里的创建编码器，会把创建的编码器对象赋值给父类的mMediaCodec    //因为AudioRecord录的音是PCM 编码的音频
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);    // 获取编码器
        // No surface or crypto is passed because input arrives as PCM byte buffers.
        mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        if (mListener != null) {
            mListener.onPrepared(this);
        }
    }

    /**
     * select the first codec that match a specific MIME type
     *
     * @param mimeType the MIME type to look for
     * @return null if no codec matched
     */
    private static MediaCodecInfo selectAudioCodec(String mimeType) {
        Log.d(TAG, "selectAudioCodec:");

        // Walks the codec list in index order, skipping decoders, so when several encoders support
        // AAC the first one listed wins; matching ignores case.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            // 不是编码器，跳过
            if (!codecInfo.isEncoder()) {
                continue;
            }
            // 支持的类型
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                Log.d(TAG, "supportedType:" + codecInfo.getName() + ",MIME=" + types[j]);
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }
}
