/*
 * Shows a feed snap's cover image over a TextureView used for video. setSnap loads the thumbnail,
 * and play swaps in the full resource for image snaps. For videos, getSurface exposes the kept
 * SurfaceTexture, and showProgress, setVideoSize and showVideoView switch the overlay as playback
 * moves on. The view keeps its first SurfaceTexture across detach and reattach, so the same
 * texture keeps being offered. setSnap must be called before the methods that read mSnap, since
 * none of them check it for null.
 */
package com.norvotro.alligator.view.feed;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.LayoutTimeLinePlayerBinding;
import com.norvotro.alligator.framework.story.video.ResizeTextureView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.utils.transform.TimeLineTransform;

public class TimeLinePlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private LayoutTimeLinePlayerBinding mBinding;
    private Snap mSnap;
    private SurfaceTexture mSurfaceTexture;
    private ResizeTextureView textureView;
    /**
     * Set by showVideoView and cleared only by setSnap; decides whether getDrawable grabs a frame
     * from the texture.
     */
    private boolean isPlaying = false;

    public TimeLinePlayerView(final Context context) {
        super(context);
        init();
    }

    public TimeLinePlayerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeLinePlayerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.layout_time_line_player, this, true);
        textureView = new ResizeTextureView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        textureView.setScreenScale(ResizeTextureView.SCREEN_SCALE_CENTER_CROP);
        // Index 0 places the texture beneath the inflated cover and progress views.
        addView(textureView, 0, params);
        textureView.setSurfaceTextureListener(this);

    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
        // After the first callback, the kept texture is attached again in place of the new one, so
        // whatever renders into it keeps working after reattach.
        if (mSurfaceTexture != null) {
            textureView.setSurfaceTexture(mSurfaceTexture);
        }else {
            mSurfaceTexture = surfaceTexture;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        // Returning false tells TextureView not to release the texture, so a kept texture outlives
        // the destruction of the view's surface.
        if (mSurfaceTexture != null) {
            return false;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {

    }

    /**
     * Resets the playing state and the overlay so the view can be reused for a new snap.
     */
    public void setSnap(final Snap snap) {
        isPlaying = false;
        mSnap = snap;
        mBinding.progress.setVisibility(View.GONE);

        Glide.with(AlligatorApplication.getApplication())
                .load(mSnap.getThumbnail())
                .apply(new RequestOptions().transform(new TimeLineTransform()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mBinding.coverView);
    }

    public void play() {
        // Video snaps load nothing here; image snaps request the full resource and show the
        // transformed thumbnail as a placeholder while it loads.
        if (!mSnap.isVideo()) {
            Glide.with(AlligatorApplication.getApplication())
                    .load(mSnap.getRes_url())
                    .thumbnail(Glide.with(getContext()).load(mSnap.getThumbnail()).apply(new RequestOptions().transform(new TimeLineTransform())))
                    .apply(new RequestOptions().transform(new TimeLineTransform()))
                    .into(mBinding.coverView);
        }
    }

    public void stop() {
        mBinding.progress.setVisibility(View.GONE);
        mBinding.coverView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the texture rotates; the cover and progress views keep their orientation.
     */
    @Override
    public void setRotation(float rotation) {
        textureView.setRotation(rotation);
    }

    public String getUrl() {
        return mSnap.getRes_url();
    }

    public void setVideoSize(int width, int height){
        // The scale mode is set again before the size.
        textureView.setScreenScale(ResizeTextureView.SCREEN_SCALE_CENTER_CROP);
        textureView.setVideoSize(width, height);
    }

    public void showProgress(){
        mBinding.progress.setVisibility(View.VISIBLE);
    }

    public SurfaceTexture getSurface() {
        return mSurfaceTexture;
    }

    public void showVideoView(){
        isPlaying = true;
        mBinding.progress.setVisibility(View.GONE);
        // INVISIBLE keeps the cover's layout space while letting the texture show through.
        mBinding.coverView.setVisibility(INVISIBLE);
    }

    /**
     * @return 视频播放中返回当前画面，否则返回封面图
     */
    public Drawable getDrawable() {
        if (mSnap.isImage()){
            return mBinding.coverView.getDrawable();
        } else {
            if (isPlaying) {
                // Falls back to the cover when the texture has no frame to copy.
                if (textureView.getBitmap() != null) {
                    return new BitmapDrawable(textureView.getBitmap());
                } else {
                    return mBinding.coverView.getDrawable();
                }
            }else {
                return mBinding.coverView.getDrawable();
            }
        }
    }

    public boolean isVideo() {
        return mSnap.isVideo();
    }
}
