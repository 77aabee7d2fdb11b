/*
 * Sets up an AAC encoder for the audio captured by AudioCaptureThread, on top of the MediaEncoder
 * base class, which owns the codec, track and muxer state. prepare first checks that some encoder
 * on the device supports the AAC MIME type. It then configures and starts a mono 44.1 kHz AAC-LC
 * codec at 64 kbps. Finally it calls onPrepared, which lets the owner hand this encoder to the
 * capture thread.
 */
package com.norvotro.alligator.framework.media.encoder;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaAudioEncoder extends MediaEncoder {
	private static final String TAG = "MediaAudioEncoder";

	private static final String MIME_TYPE = "audio/mp4a-latm";
	/**
	 * Also used by AudioCaptureThread as its recording rate, so capture and encoding rates stay
	 * equal.
	 */
	public static final int SAMPLE_RATE = 44100;
	private static final int BIT_RATE = 64000;

	public MediaAudioEncoder(MediaMuxerWrapper muxerWrapper, MediaEncoderListener listener) {
		super(muxerWrapper, listener);
	}

	@Override
	protected void prepare() throws Exception {
		// Resets the track state so the muxer track is added again once the codec reports its
		// output format.
		mTrackIndex = -1;
		mMuxerStarted = false;
		// prepare MediaCodec for AAC encoding of audio data from internal mic.
		final MediaCodecInfo audioCodecInfo = selectAudioCodec(MIME_TYPE);
		// Reports error 1 and returns without creating a codec, so onPrepared is not called and no
		// audio is fed in.
		if (audioCodecInfo == null) {
			mListener.onError(this, 1, "Unable to find an appropriate codec for " + MIME_TYPE);
			return;
		}
		final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
		audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
		audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
		audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		// The codec is created by MIME type, so the codec found above only serves to confirm that
		// one exists.
		mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mMediaCodec.start();

		if (mListener != null) {
			mListener.onPrepared(this);
		}
	}

	/**
	 * Scans the device codec list in order and returns the first encoder whose supported types
	 * match the MIME type, ignoring case; returns null if none match.
	 */
	static MediaCodecInfo selectAudioCodec(final String mimeType) {
		Log.d(TAG, "selectAudioCodec:");
		final int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!codecInfo.isEncoder()) {
				continue;
			}
			final String[] types = codecInfo.getSupportedTypes();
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
