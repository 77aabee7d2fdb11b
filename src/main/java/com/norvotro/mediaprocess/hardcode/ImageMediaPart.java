/*
 * Decodes a still image in start, hands it to a BitmapFilter in initRender, and on each draw
 * paints it center-cropped into every bounds rectangle. When isMain is set, each draw also sets
 * the EGL presentation time to the next 25-per-second timestamp and marks the part finished once
 * that timestamp reaches 1000 × maxDuration. setDuration replaces the default limit, and isFinish
 * is volatile so another thread can poll it. Other parts report their duration as 0.
 */
package com.norvotro.mediaprocess.hardcode;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.norvotro.alligator.framework.utils.BitmapDecoder;
import com.norvotro.mediaprocess.hardcode.Filter.BitmapFilter;
import com.norvotro.mediaprocess.hardcode.Utils.MatrixUtils;

import java.util.List;

public class ImageMediaPart implements IMediaPart {
    private Bitmap bitmap;
    private BitmapFilter filter;
    private final List<RectF> boundsList;
    private final String imagePath;
    private final int textureId;
    private volatile boolean isFinish;
    private final boolean isMain;
    private long maxDuration = 100 * 1000L;

    ImageMediaPart(String imagePath, List<RectF> boundsList, int textureId, boolean isMain) {
        this.imagePath = imagePath;
        this.boundsList = boundsList;
        this.textureId = textureId;
        this.isMain = isMain;
    }

    @Override
    public void start() {
        // initRender passes this bitmap to the filter and draw reads its size, so start has to
        // come first.
        bitmap = BitmapDecoder.get().decoder(imagePath);
    }

    @Override
    public void stop() {
    }

    @Override
    public void initRender(int width, int height) {
        filter = new BitmapFilter(textureId);
        filter.setBitmap(bitmap);
        filter.onCreate();
    }

    @Override
    public boolean isFinish() {
        return isFinish;
    }

    @Override
    public void draw(EGLHelper eglHelper, int viewWidth, int viewHeight) {
        float[] textureCos = new float[8];
        for (RectF rectF : boundsList) {
            float scaleH = rectF.width() / bitmap.getWidth();
            float scaleV = rectF.height() / bitmap.getHeight();
            float scale = Math.max(scaleH, scaleV);
            float newWidth = scale * bitmap.getWidth();
            float newHeight = scale * bitmap.getHeight();
            float left = (newWidth - rectF.width()) / 2;
            float top = (newHeight - rectF.height()) / 2;
            // Same cover-and-center crop as the GIF part: the larger scale ratio fills the
            // rectangle and the overflow is split evenly between the two sides.
            float[] uvTextures = MatrixUtils.crop(textureCos, top / newHeight, left / newWidth, rectF.height() / newHeight, rectF.width() / newWidth);
            filter.setTextureCo(uvTextures);
            GLES20.glViewport((int) rectF.left,viewHeight - (int) rectF.bottom, (int) rectF.width(), (int) rectF.height());
            filter.onDraw();
        }
        // Only the main part advances the clock, so it alone decides when the output ends.
        if (isMain) {
            long presentationTimeUs = computePresentationTime(frameIndex++);
            eglHelper.setPresentationTime(presentationTimeUs);
            // Each frame adds 40,000,000 to the timestamp. With the default 100000 the limit is
            // 100,000,000, which is first reached at frameIndex 3, so the fourth main draw sets
            // isFinish.
            if (presentationTimeUs >= 1000 * maxDuration) {
                isFinish = true;
            }
        }
    }

    /**
     * Counts the draws of the main part; its value before the increment sets each frame's
     * timestamp.
     */
    int frameIndex = 0;

    private long computePresentationTime(long frameIndex) {
        return frameIndex * 1000 * 1000 * 1000 / 25;
    }

    public void setDuration(long duration) {
        maxDuration = duration;
    }

    @Override
    public long getDuration() {
        return 0;
    }

}
