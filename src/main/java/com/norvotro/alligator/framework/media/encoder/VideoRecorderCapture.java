package com.norvotro.alligator.framework.media.encoder;

import java.nio.ByteBuffer;

/**
 * Hands the camera's preview frames to the video encoder: while an encoder is set, each NV21 frame
 * given to {@link #drawFrame} is turned upright and scaled into the encoder's size as YUV420
 * semi-planar (NV12), queued as the encoder's input, and the encoder is told that input is waiting.
 * Without an encoder frames are dropped.
 */
public class VideoRecorderCapture {

    private volatile MediaVideoEncoder videoEncoder;
    private byte[] frame;

    public void setVideoEncoder(MediaVideoEncoder encoder) {
        this.videoEncoder = encoder;
    }

    public boolean isCapturing() {
        return videoEncoder != null;
    }

    /** {@code nv21} is width x height as the sensor gives it, {@code rotation} degrees from upright. */
    public void drawFrame(byte[] nv21, int width, int height, int rotation) {
        MediaVideoEncoder encoder = videoEncoder;
        if (encoder == null || nv21 == null || nv21.length < width * height * 3 / 2) {
            return;
        }
        int outWidth = encoder.getWidth();
        int outHeight = encoder.getHeight();
        if (frame == null || frame.length != outWidth * outHeight * 3 / 2) {
            frame = new byte[outWidth * outHeight * 3 / 2];
        }
        boolean turned = rotation % 180 != 0;
        int uprightWidth = turned ? height : width;
        int uprightHeight = turned ? width : height;
        int chroma = outWidth * outHeight;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                // the upright pixel this output pixel shows, then where the sensor has it
                int ux = x * uprightWidth / outWidth;
                int uy = y * uprightHeight / outHeight;
                int sx;
                int sy;
                switch ((rotation % 360 + 360) % 360) {
                    case 90:
                        sx = uy;
                        sy = height - 1 - ux;
                        break;
                    case 180:
                        sx = width - 1 - ux;
                        sy = height - 1 - uy;
                        break;
                    case 270:
                        sx = width - 1 - uy;
                        sy = ux;
                        break;
                    default:
                        sx = ux;
                        sy = uy;
                }
                frame[y * outWidth + x] = nv21[sy * width + sx];
                if (y % 2 == 0 && x % 2 == 0) {
                    int source = width * height + (sy / 2) * width + (sx / 2) * 2;
                    int target = chroma + (y / 2) * outWidth + x;
                    frame[target] = nv21[source + 1];
                    frame[target + 1] = nv21[source];
                }
            }
        }
        encoder.encode(ByteBuffer.wrap(frame), frame.length, encoder.getPTSUs());
        encoder.frameAvailableSoon();
    }
}
