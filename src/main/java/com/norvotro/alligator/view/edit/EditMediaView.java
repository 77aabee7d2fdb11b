/*
 * FrameLayout that shows one piece of media being edited: an ImageView for a photo or cover, and,
 * for video, an IjkVideoView added beneath it. It records the media's first frame and pixel size
 * from whichever source arrives, and notifies a MediaChangeListener once. In frame mode it gives
 * its children a height of maxHeight and shifts them with a top margin. cropTopStart and
 * cropBottomStart lock that margin during a crop, and cropEnd turns it back into the offset that
 * getCropTop reports. Video player events are passed on to an optional external ViewController.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.norvotro.alligator.framework.story.listener.ViewController;
import com.norvotro.alligator.framework.story.video.IjkVideoView;
import com.norvotro.alligator.framework.story.video.PlayerConfig;
import com.norvotro.alligator.utils.transform.EditBitmapPreViewTransform;

import java.io.File;

public class EditMediaView extends FrameLayout {

    private ImageView imageView;
    private IjkVideoView videoView;
    /**
     * Latest cover or frame, returned by getFirstBitmap. It is replaced by setCover, by each
     * finished photo load, and by the video's first shown frame.
     */
    private Bitmap firstFrame;
    private int mediaWidth, mediaHeight;
    /**
     * Margins held fixed while a crop is in progress, meaning while isCrop is true; setChildBounds
     * uses lockingTop instead of the centered margin.
     */
    private int lockingBottomSize, lockingTop;
    private int maxHeight;
    /**
     * Stays true until mediaChangeListener.onChange has fired once; setCover, initPhoto and the
     * video callback all share it.
     */
    private boolean first = true;
    MediaChangeListener mediaChangeListener;
    private boolean isCrop;
    /**
     * Vertical shift of the children away from the centered position, kept across layouts and read
     * through getCropTop.
     */
    private int cropTopOffset;
    private ViewController videoController;
    /**
     * False until openFrameMode is called; while it is false, setChildBounds leaves the children
     * untouched.
     */
    private boolean frameMode = false;

    public EditMediaView(@NonNull Context context) {
        this(context, null);
    }

    public EditMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoController(ViewController videoController) {
        this.videoController = videoController;
    }

    public void setCover(Bitmap cover) {
        if (cover == null) {
            return;
        }
        imageView.setImageBitmap(cover);
        firstFrame = cover;
        mediaWidth = firstFrame.getWidth();
        mediaHeight = firstFrame.getHeight();

        // onChange fires at most once, whether it comes from here, initPhoto or the first
        // video frame. If no listener is set yet, first stays true, so a later load can still fire
        // it.
        if (first && mediaChangeListener != null) {
            first = false;
            mediaChangeListener.onChange();
        }
    }

    void openFrameMode(int maxHeight) {
        frameMode = true;
        this.maxHeight = maxHeight;
    }

    public void setChildBounds(float dw, float dh) {
        // Both children get the same height-based bounds; the video view is included only once
        // initVideo has created it.
        setChildBounds(imageView, dh);

        if (videoView != null) {
            setChildBounds(videoView, dh);
        }
    }

    void setChildBounds(View child, float dh) {
        // When dh is at most maxHeight, the child keeps the height maxHeight and is moved with a
        // top margin. Otherwise it simply fills this view with a zero margin.
        if (!frameMode) {
            return;
        }
        if (dh <= maxHeight) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = maxHeight;

            if (isCrop) {
                lp.topMargin = lockingTop;

            } else {
                // Centers the child, then adds the saved offset. With maxHeight 1200, dh 800 and
                // an offset of 0, the margin is -200, so 200 px hang over each edge.
                lp.topMargin = (int) (-(maxHeight - dh) / 2F) + cropTopOffset;
            }

            // A positive margin would leave a gap at the top, so the excess is taken out of the
            // offset. With an offset of 300 the margin would be 100; the offset becomes 200 and
            // the margin becomes 0.
            if (lp.topMargin > 0) {
                cropTopOffset -= lp.topMargin;
                lp.topMargin = 0;
            }

            // Same clamp for a gap at the bottom: the child's bottom is pinned to dh, and the
            // offset grows by the amount moved.
            if (lp.topMargin + maxHeight < dh) {
                cropTopOffset += dh - maxHeight - lp.topMargin;
                lp.topMargin = (int) (dh - maxHeight);
            }
            child.setLayoutParams(lp);

        } else {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            lp.topMargin = 0;
            child.setLayoutParams(lp);
        }
    }


    /**
     * 向下移动裁剪
     */
    void cropTopStart(float height) {

        // On the first call of a crop, this records how far the child reaches below this view's
        // bottom. With a top margin of -200, maxHeight 1200 and a view height of 800, that is 200.
        if (!isCrop) {
            isCrop = true;
            LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
            lockingBottomSize = lp.topMargin + maxHeight - getHeight();
        }

        // Keeps the child's bottom lockingBottomSize below the new height. With height 600 it
        // gives -(1200 - 200 - 600) = -400, so the child's bottom sits at 800.
        lockingTop = -(int) (maxHeight - lockingBottomSize - height);
    }

    /**
     * 向上移动底部裁剪
     */
    void cropBottomStart() {

        // Locks the current top margin, so dragging the bottom edge leaves the media in place.
        if (!isCrop) {
            isCrop = true;
            LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
            lockingTop = lp.topMargin;
        }
    }

    void cropEnd() {
        if (!isCrop) {
            return;
        }
        isCrop = false;
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();

        // Turns the locked margin back into an offset from the centered position. With a margin of
        // -400, a height of 800 and maxHeight 1200, that is -400 - (-200) = -200. Integer division
        // truncates odd differences.
        if (getHeight() >= maxHeight) {
            cropTopOffset = 0;
        } else {
            cropTopOffset = lp.topMargin - (getHeight() - maxHeight) / 2;
        }
    }

    public void initPhoto(String dataSource) {

        // The current drawable is the placeholder, so the old image stays on screen until the new
        // bitmap arrives. The transformed result is what gets cached on disk and measured.
        Glide.with(getContext())
                .asBitmap()
                .load(new File(dataSource))
                .apply(new RequestOptions()
                        .placeholder(imageView.getDrawable())
                        .dontAnimate()
                        .transform(new EditBitmapPreViewTransform())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual; the size and
                        // first frame keep their previous values.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        // The size comes from the transformed bitmap, not from the original file.
                        firstFrame = resource;
                        mediaWidth = firstFrame.getWidth();
                        mediaHeight = firstFrame.getHeight();

                        if (first && mediaChangeListener != null) {
                            first = false;
                            mediaChangeListener.onChange();
                        }

                        // Returning false lets Glide still put the bitmap into imageView.
                        return false;
                    }
                })
                .into(imageView);
    }

    public void initVideo(String dataSource) {
        // The player is created only once. It is inserted at index 0 so it is drawn beneath
        // imageView, which keeps covering it until frames show.
        if (videoView == null) {
            videoView = new IjkVideoView(getContext());
            videoView.setPlayConfig(new PlayerConfig.Builder()
                    .setLooping()
                    .enableMediaCodec()
                    .build());

            videoView.setBackgroundColor(Color.TRANSPARENT);
            addView(videoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // Each call starts the given file and then installs a new callback bridge.
        videoView.setupAndStart(new File(dataSource).toURI().toString());

        videoView.setViewController(new ViewController() {
            @Override
            public void showLoadingView() {
                if (videoController != null) {
                    videoController.showLoadingView();
                }
            }

            @Override
            public void showNormalView(boolean firstShow) {
                // The size is refreshed from the video every time normal playback shows. The first
                // frame is captured from the drawing cache only on the first show.
                mediaWidth = videoView.getVideoWidth();
                mediaHeight = videoView.getVideoHeight();

                if (firstShow) {
                    firstFrame = videoView.getDrawingCache();
                    if (first && mediaChangeListener != null) {
                        first = false;
                        mediaChangeListener.onChange();
                    }
                }
                // The cover is hidden so the video underneath becomes visible; the external
                // controller always receives false for firstShow.
                imageView.setVisibility(INVISIBLE);
                if (videoController != null) {
                    videoController.showNormalView(false);
                }
            }

            @Override
            public void showErrorView() {
                if (videoController != null) {
                    videoController.showErrorView();
                }
            }

            @Override
            public void showPauseView() {
                if (videoController != null) {
                    videoController.showPauseView();
                }
            }

            @Override
            public void initProgress(long duration) {
                if (videoController != null) {
                    videoController.initProgress(duration);
                }
            }

            @Override
            public void startProgress() {
                if (videoController != null) {
                    videoController.startProgress();
                }
            }

            @Override
            public void pauseProgress() {
                if (videoController != null) {
                    videoController.pauseProgress();
                }
            }

            @Override
            public void showCompletedView() {
                if (videoController != null) {
                    videoController.showCompletedView();
                }
            }

            @Override
            public void hideLoadingView() {
                if (videoController != null) {
                    videoController.hideLoadingView();
                }
            }

            @Override
            public void showRePlay() {
                if (videoController != null) {
                    videoController.showRePlay();
                }
            }
        });

    }


    public void onResume() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    public void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void onRelease() {
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is released whenever this view leaves the window.
        onRelease();
    }

    public void mute(boolean isMute) {

        if (videoView != null) {
            videoView.setMute(isMute);
        }
    }

    public Bitmap getFirstBitmap() {
        return firstFrame;
    }

    public int getMediaWidth() {
        return mediaWidth;
    }

    public int getMediaHeight() {
        return mediaHeight;
    }

    void setMediaChangeListener(MediaChangeListener mediaChangeListener) {
        this.mediaChangeListener = mediaChangeListener;
    }

    public void showCover() {
        // Only for video: the player is hidden with GONE and the cover is shown again.
        if (videoView != null) {
            videoView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
        }
    }

    public int getCropTop() {
        return cropTopOffset;
    }

    public void rePlayVideo() {
        if (videoView != null) {
            // Playback restarts from the beginning.
            videoView.seekTo(0);
            videoView.start();
        }
    }


    /**
     * Notified at most once per view, when the first media size and frame become known.
     */
    interface MediaChangeListener {
        void onChange();
    }
}
