/*
 * Receives a decoder's format, its decoded byte chunks and its end-of-decoding signal.
 */
package com.norvotro.mediaprocess.audio;

import java.nio.ByteBuffer;

interface IAudioProcessData {
    void setAudioInfo(AudioInfo audioInfo);

    void putDecoderData(ByteBuffer bb, int len);

    void endDecoder();
}
