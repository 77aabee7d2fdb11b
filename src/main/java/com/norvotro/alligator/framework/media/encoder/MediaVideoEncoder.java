/*
 * Builds the recorder's H.264 codec from an even frame size and a bitrate that grows with the
 * frame area; MediaEncoder.start() runs prepare(), and a capture source reads getWidth() and
 * getHeight() to size the frames it queues.
 */
package com.norvotro.alligator.framework.media.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * H.264 encoder of the recorder, fed YUV420 semi-planar frames of its size (see
 * {@link VideoRecorderCapture}).
 */
public class MediaVideoEncoder extends MediaEncoder {

    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final float BPP = 0.25f;

    private final int mWidth;
    private final int mHeight;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        // the encoder takes even sizes only
        mWidth = width / 2 * 2;
        // Halving then doubling drops an odd pixel, so 721 becomes 720 and 1 becomes 0, which
        // prepare() refuses.
        mHeight = height / 2 * 2;
    }

    @Override
    protected void prepare() throws Exception {
        mTrackIndex = -1;
        mMuxerStarted = false;
        // On a zero size, or when selectAudioCodec gives null for this type, it reports onError
        // and creates no codec, so start() starts no drain thread.
        if (mWidth <= 0 || mHeight <= 0 || MediaAudioEncoder.selectAudioCodec(MIME_TYPE) == null) {
            mListener.onError(this, 1, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // This is 0.25 bits per pixel per frame at 30 frames per second: 1280 x 720 gives 0.25 *
        // 30 * 921600 = 6,912,000 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BPP * FRAME_RATE * mWidth * mHeight));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        if (mListener != null) {
            mListener.onPrepared(this);
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
