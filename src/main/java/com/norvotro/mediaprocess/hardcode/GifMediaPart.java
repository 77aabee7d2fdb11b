/*
 * Draws an animated GIF into each of its bounds rectangles on the current GL surface, moving on
 * one GIF frame per draw call rather than following the GIF's own timing. The decoder is opened in
 * the constructor and initRender builds the BitmapFilter, which draw needs. stop recycles the
 * decoder. The part never reports itself finished and reports a duration of 0, so some other part
 * has to end the output.
 */
package com.norvotro.mediaprocess.hardcode;

import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES20;

import com.norvotro.mediaprocess.hardcode.Filter.BitmapFilter;
import com.norvotro.mediaprocess.hardcode.Utils.MatrixUtils;

import java.util.List;

import pl.droidsonroids.gif.GifDecoderTask;

public class GifMediaPart implements IMediaPart {
    private final List<RectF> boundsList;
    private final String imagePath;
    private BitmapFilter filter;
    private final int textureId;
    private GifDecoderTask gifDecoderTask;
    /**
     * Starts at -1 so the first draw shows frame 0.
     */
    int lastIndex = -1;

    public GifMediaPart(String imagePath, List<RectF> boundsList, int textureId) throws MediaProcessException {
        this.imagePath = imagePath;
        this.boundsList = boundsList;
        this.textureId = textureId;
        try {
            // Uri.parse(...).getPath() takes the path from a file URI. Any failure while opening
            // is wrapped in MediaProcessException.
            gifDecoderTask = new GifDecoderTask(Uri.parse(this.imagePath).getPath());
        } catch (Exception e) {
            throw new MediaProcessException(e);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        gifDecoderTask.recycle();
    }

    @Override
    public void initRender(int width, int height) {
        filter = new BitmapFilter(textureId);
        filter.onCreate();
    }

    @Override
    public boolean isFinish() {
        return false;
    }

    @Override
    public void draw(EGLHelper eglHelper, int viewWidth, int viewHeight) {
        float[] textureCos = new float[8];
        int frameIndex = requestCurrentIndex();
        // One frame is fetched per draw and the same bitmap is drawn into every rectangle.
        filter.setBitmap(gifDecoderTask.seekToFrameAndGet(frameIndex));
        for (RectF rectF : boundsList) {
            float scaleH = rectF.width() / gifDecoderTask.getWidth();
            float scaleV = rectF.height() / gifDecoderTask.getHeight();
            // Scaling by the larger ratio makes the image cover the rectangle, and equal margins
            // are cut on each side. Example: a 100x50 GIF in a 200x200 rectangle gives scale 4 and
            // 400x200, left 100 and top 0, so the crop keeps u from 0.25 over a width of 0.5.
            float scale = Math.max(scaleH, scaleV);
            float newWidth = scale * gifDecoderTask.getWidth();
            float newHeight = scale * gifDecoderTask.getHeight();
            float left = (newWidth - rectF.width()) / 2;
            float top = (newHeight - rectF.height()) / 2;
            float[] uvTextures = MatrixUtils.crop(textureCos, top / newHeight, left / newWidth, rectF.height() / newHeight, rectF.width() / newWidth);
            filter.setTextureCo(uvTextures);
            // GL viewports start at the bottom-left, so the rectangle's bottom edge is flipped
            // with viewHeight.
            GLES20.glViewport((int) rectF.left, viewHeight - (int) rectF.bottom, (int) rectF.width(), (int) rectF.height());
            filter.onDraw();
        }
    }

    /**
     * The counter wraps to 0 on reaching getFrameCount(), so it runs from 0 up to the frame
     * count minus one.
     */
    private int requestCurrentIndex() {
        lastIndex++;
        if (lastIndex < 0 || lastIndex >= gifDecoderTask.getFrameCount()) {
            lastIndex = 0;
        }
        return lastIndex;
    }

    @Override
    public long getDuration() {
        return 0;
    }
}
