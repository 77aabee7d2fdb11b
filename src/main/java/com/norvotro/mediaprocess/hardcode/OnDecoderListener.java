/*
 * Callback for a video decoder thread, called after its decoding ends.
 */
package com.norvotro.mediaprocess.hardcode;

public interface OnDecoderListener {
    void onEnd();
}
