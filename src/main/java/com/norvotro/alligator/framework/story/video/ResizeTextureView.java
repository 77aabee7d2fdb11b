package com.norvotro.alligator.framework.story.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that sizes itself to the video's aspect ratio. Scale 0 fits the whole video in
 * the space given; scale 5 crops it to fill that space, centred (the parent centres the view).
 */
public class ResizeTextureView extends TextureView {

    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mScreenScale = SCREEN_SCALE_DEFAULT;

    public ResizeTextureView(Context context) {
        super(context);
    }

    public ResizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenScale(int screenScale) {
        mScreenScale = screenScale;
        requestLayout();
    }

    /**
     * Sizes of 0 (unknown) keep the view at the size its parent gives.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        requestLayout();
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Compare the two aspect ratios without division: video w/h against view w/h.
        boolean videoWider = (long) mVideoWidth * height > (long) width * mVideoHeight;
        boolean crop = mScreenScale == SCREEN_SCALE_CENTER_CROP;
        if (videoWider != crop) {
            height = (int) ((long) width * mVideoHeight / mVideoWidth);
        } else {
            width = (int) ((long) height * mVideoWidth / mVideoHeight);
        }
        setMeasuredDimension(width, height);
    }
}
