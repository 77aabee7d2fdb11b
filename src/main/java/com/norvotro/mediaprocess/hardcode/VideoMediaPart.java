/*
 * A video layer of the compositor. It wraps a MediaExtractor and a VideoDecoderTask that decodes
 * into the texture of an OesFilter. initRender builds the filter on the GL thread. Each draw
 * latches a newly decoded frame when one is ready, then, for each rect, computes cover-fit texture
 * coordinates and draws into a viewport at that rect. isFinish becomes true when the decoder's
 * listener fires. stop releases the extractor.
 */
package com.norvotro.mediaprocess.hardcode;

import android.graphics.RectF;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;

import com.norvotro.mediaprocess.hardcode.Filter.OesFilter;
import com.norvotro.mediaprocess.hardcode.Utils.MatrixUtils;

import java.io.IOException;
import java.util.List;

/**
 * A video layer: its frames, decoded in step with the other video layers ({@link VideoDecoderTask}),
 * drawn cover-fitted into each rect, the picture moved up by {@code cropTop} pixels of the rect. The
 * main layer stamps each frame with its time and ends with the video.
 */
class VideoMediaPart implements IMediaPart {

    private final List<RectF> boundsList;
    private final int textureId;
    private final boolean isMain;
    private final int cropTop;
    private final MediaExtractor extractor = new MediaExtractor();
    private final VideoDecoderTask decoderTask;
    private final long duration;
    private OesFilter filter;
    private volatile boolean isFinish;

    VideoMediaPart(String path, List<RectF> boundsList, EGLHelper eglHelper, int textureId, boolean isMain,
                   int cropTop, SynchronousState synchronousState) throws MediaProcessException {
        this.boundsList = boundsList;
        this.textureId = textureId;
        this.isMain = isMain;
        this.cropTop = cropTop;
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            extractor.release();
            throw new MediaProcessException(e);
        }
        decoderTask = new VideoDecoderTask(path, textureId, extractor, synchronousState);
        // getSampleTrackIndex returns -1 when no track is selected; the code then falls back to
        // track 0.
        MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex() < 0 ? 0 : extractor.getSampleTrackIndex());
        // The duration is 0 when the format has no duration key.
        duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        // The listener may fire on the decoder's thread; isFinish is volatile so that draw and
        // isFinish callers see the change.
        decoderTask.bindDecoderListener(() -> isFinish = true);
    }

    @Override
    public void start() {
        decoderTask.start();
    }

    @Override
    public void stop() {
        decoderTask.stop();
        extractor.release();
    }

    @Override
    public void initRender(int width, int height) {
        filter = new OesFilter(textureId);
        filter.onCreate();
    }

    @Override
    public boolean isFinish() {
        return isFinish;
    }

    @Override
    public void draw(EGLHelper eglHelper, int viewWidth, int viewHeight) {
        // When no new frame has arrived, the texture keeps the previous frame, and that frame is
        // drawn again.
        if (decoderTask.frameAvailable()) {
            decoderTask.updateTexImage();
        }
        float videoWidth = decoderTask.getVideoWidth();
        float videoHeight = decoderTask.getVideoHeight();
        // Reused for every rect; setTextureCo copies the values into the filter's own buffer.
        float[] textureCos = new float[8];
        for (RectF rectF : boundsList) {
            // Cover fit: the larger ratio makes the scaled video fill the rect, and the overflow
            // is cropped. For example, 1280×720 into 400×400 gives a scale of 0.556, a size of
            // 711×400, left = 155.6 and top = 0, so u runs from 0.219 to 0.781.
            float scale = Math.max(rectF.width() / videoWidth, rectF.height() / videoHeight);
            float newWidth = scale * videoWidth;
            float newHeight = scale * videoHeight;
            float left = (newWidth - rectF.width()) / 2;
            // Centered vertically, shifted by cropTop, then clamped to [0, newHeight − rect
            // height], so the crop never leaves the picture.
            float top = Math.max(0, Math.min(newHeight - rectF.height(), (newHeight - rectF.height()) / 2 + cropTop));
            float[] uv = MatrixUtils.crop(textureCos, top / newHeight, left / newWidth, rectF.height() / newHeight, rectF.width() / newWidth);
            // decoder frames come bottom-up: flip t
            for (int i = 1; i < uv.length; i += 2) {
                uv[i] = 1f - uv[i];
            }
            filter.setTextureCo(uv);
            // GL's viewport origin is the bottom-left corner, so a top-down rect bottom of 400 in
            // a view 1280 tall gives y = 880.
            GLES20.glViewport((int) rectF.left, viewHeight - (int) rectF.bottom, (int) rectF.width(), (int) rectF.height());
            filter.onDraw();
        }
        if (isMain) {
            // Only the main layer stamps the frame, converting the decoder's µs to ns; this must
            // happen before the frame is swapped.
            eglHelper.setPresentationTime(decoderTask.getVideoDecoderBufferInfo().presentationTimeUs * 1000);
        }
    }

    /** The video's length in µs. */
    @Override
    public long getDuration() {
        return duration;
    }
}
