/*
 * FrameLayout tile that shows one MediaWrapInfo: an ImageView for its thumbnail or photo, with an
 * IjkVideoView created beneath it when the item is a video. into must be called first. It stores
 * info, shows the thumbnail, creates the player for videos, and then calls setDataPath to load the
 * photo or start the looping video. Player events are passed on to an optional ViewController, and
 * showRePlay also runs the finish listener. The lifecycle methods pass through to the player when
 * one exists.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.edit.MediaWrapInfo;
import com.norvotro.alligator.framework.story.listener.ViewController;
import com.norvotro.alligator.framework.story.video.IjkVideoView;
import com.norvotro.alligator.framework.story.video.PlayerConfig;
import com.norvotro.core.utils.Func;

import java.io.File;

public class PuzzleItemView extends FrameLayout {
    private ImageView imageView;
    private IjkVideoView videoView;
    /**
     * Set by into; setDataPath reads it, so into must run before setDataPath.
     */
    MediaWrapInfo info;
    private Func<String> finishListener;
    private ViewController videoController;
    /**
     * Starts true, so videos begin muted. mute stores the choice so that setDataPath applies it to
     * playback started later.
     */
    boolean isMute = true;

    public PuzzleItemView(@NonNull Context context) {
        super(context);

        initView();
    }

    public PuzzleItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PuzzleItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void into(MediaWrapInfo info) {
        this.info = info;
        Bitmap thumb = info.getThumb();

        // The thumbnail is shown first, so the tile has an image while the photo loads or the
        // video starts.
        if (thumb != null) {
            setCover(thumb);
        }

        // The player has to exist before setDataPath, which uses videoView directly for video
        // items.
        if (info.isVideo()) {
            initVideo();
        }

        setDataPath(info.mediaPath);
    }

    public void setCover(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    public void setDataPath(String path) {
        // Video items play info.mediaPath. Photos load path through Glide, with the current
        // drawable as placeholder so the thumbnail stays until the bitmap arrives.
        if (info.isVideo()) {
            videoView.setupAndStart(new File(info.mediaPath).toURI().toString());
            // Mute is applied after setupAndStart so the new playback follows isMute.
            videoView.setMute(isMute);
        } else {

            Glide.with(getContext()).asBitmap().load(new File(path))
                    .apply(new RequestOptions().placeholder(imageView.getDrawable()).dontAnimate())
                    .into(imageView);
        }
    }

    void mute(boolean isMute) {
        this.isMute = isMute;
        if (videoView != null) {
            videoView.setMute(isMute);
        }
    }

    private void initVideo() {
        videoView = new IjkVideoView(getContext());
        videoView.setPlayConfig(new PlayerConfig.Builder()
                .setLooping()
                .enableMediaCodec()
                .build());

        videoView.setBackgroundColor(Color.TRANSPARENT);
        // Index 0 puts the player beneath the image in drawing order; the image is hidden once
        // video shows.
        addView(videoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setViewController(new ViewController() {
            @Override
            public void showLoadingView() {
                if (videoController != null) {
                    videoController.showLoadingView();
                }
            }

            @Override
            public void showNormalView(boolean firstShow) {
                // The cover is hidden once video shows. Unlike EditMediaView, no size or frame is
                // recorded, and the controller always receives false for firstShow.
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
                // The finish listener runs with null before the external controller is told.
                if (finishListener != null) {
                    finishListener.run(null);
                }
                if (videoController != null) {
                    videoController.showRePlay();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching only pauses the player; in this class, release happens only through onRelease.
        onPause();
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

    public void addOnFinishListener(Func<String> finishListener) {
        this.finishListener = finishListener;
    }

    public void rePlayer() {
        if (videoView != null) {
            // Only seeks to the start; no start call is made here.
            videoView.seekTo(0);
        }
    }

    public void onRelease() {
        if (videoView != null) {
            videoView.release();
        }
    }

    public void showCover() {
        // The video view keeps its visibility; the image sits above it in child order.
        imageView.setVisibility(VISIBLE);

    }

    public void setVideoController(ViewController videoController) {
        this.videoController = videoController;
    }
}
