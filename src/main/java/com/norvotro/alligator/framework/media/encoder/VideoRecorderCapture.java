package com.norvotro.alligator.framework.media.encoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

/**
 * Hands the preview's frames to the video encoder: while an encoder is set, each frame given to
 * {@link #drawFrame} is scaled into the encoder's input surface and the encoder is told that input is
 * waiting. Without an encoder frames are dropped.
 */
public class VideoRecorderCapture {

    private volatile MediaVideoEncoder videoEncoder;
    private final Rect target = new Rect();

    public void setVideoEncoder(MediaVideoEncoder encoder) {
        this.videoEncoder = encoder;
    }

    public boolean isCapturing() {
        return videoEncoder != null;
    }

    public void drawFrame(Bitmap frame) {
        MediaVideoEncoder encoder = videoEncoder;
        if (encoder == null || frame == null) {
            return;
        }
        Surface surface = encoder.getInputSurface();
        if (surface == null || !surface.isValid()) {
            return;
        }
        try {
            Canvas canvas = surface.lockHardwareCanvas();
            target.set(0, 0, encoder.getWidth(), encoder.getHeight());
            canvas.drawBitmap(frame, null, target, null);
            surface.unlockCanvasAndPost(canvas);
        } catch (IllegalStateException | IllegalArgumentException e) {
            return;
        }
        encoder.frameAvailableSoon();
    }
}
