/*
 * Loads one image url into the view with Glide, then counts DURATION ms down by posting a single
 * completion Runnable, which pause() cancels and resume() or seekTo() reposts for the time left.
 * The flags started, playing, autoPlay and pausedWhileLoading, with elapsed and playingSince, hold
 * where the show is, and each change is reported to the ViewController, which is NONE when none is
 * set.
 */
package com.norvotro.alligator.framework.story.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norvotro.alligator.framework.story.listener.MediaController;
import com.norvotro.alligator.framework.story.listener.ViewController;

/**
 * Shows an image snap as if it were a short video: once the image is in, it "plays" for
 * {@link #DURATION} ms (pausable), then reports completion to its {@link ViewController}.
 */
public class StorySnapImageView extends ImageView implements MediaController {

    /** How long one image snap shows. */
    private static final long DURATION = 5000;

    /**
     * NONE by default, so every report can go out without a null check.
     */
    private ViewController viewController = ViewController.NONE;
    private String url;
    /**
     * The url whose image last arrived; start() loads only when the current url differs from it.
     */
    private String loadedUrl;
    private boolean playing;
    private boolean started;
    /**
     * Set by start(); a late load plays the image only while this is still set, so a pause during
     * loading holds the show back.
     */
    private boolean autoPlay;
    private boolean pausedWhileLoading;
    /**
     * Milliseconds already shown before playingSince; pause() adds the time since then to find how
     * far the show got.
     */
    private long elapsed;
    private long playingSince;
    /**
     * One instance, so removeCallbacks(completion) cancels exactly the posted countdown.
     */
    private final Runnable completion = this::onCompletion;

    public StorySnapImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void setViewController(ViewController viewController) {
        this.viewController = viewController == null ? ViewController.NONE : viewController;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void start() {
        if (url == null) {
            return;
        }
        autoPlay = true;
        // A new url is loaded first; the same url already in starts, or goes on after a pause,
        // without loading again.
        if (!url.equals(loadedUrl)) {
            load();
        } else if (!started) {
            play(true);
        } else if (!playing) {
            resume();
        }
    }

    private void load() {
        final String target = url;
        viewController.showLoadingView();
        Glide.with(getContext().getApplicationContext())
                .load(Uri.parse(target))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> t, boolean isFirstResource) {
                        // Results for a url that was replaced since are ignored, so a stale
                        // failure shows no error.
                        if (target.equals(url)) {
                            viewController.showErrorView();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide still put the drawable into this view; it
                        // plays only if this load is still wanted and the show has not begun.
                        loadedUrl = target;
                        if (target.equals(url) && autoPlay && !started) {
                            play(true);
                        }
                        return false;
                    }
                })
                .into(this);
    }

    private void play(boolean firstShow) {
        started = true;
        runFrom(0);
        viewController.hideLoadingView();
        viewController.showNormalView(firstShow);
        viewController.initProgress(DURATION);
        viewController.startProgress();
    }

    private void onCompletion() {
        playing = false;
        elapsed = DURATION;
        viewController.pauseProgress();
        viewController.showCompletedView();
    }

    @Override
    public void pause() {
        // When paused before the image came in, autoPlay goes off so the load does not start the
        // show, and resume() will call start() again.
        if (!started && autoPlay) {
            autoPlay = false;
            pausedWhileLoading = true;
        }
        if (playing) {
            removeCallbacks(completion);
            // Adds the time played since runFrom(): elapsed 1000 plus 1500 ms more gives 2500, so
            // resume() posts completion after the remaining 2500 ms.
            elapsed += SystemClock.uptimeMillis() - playingSince;
            playing = false;
            viewController.pauseProgress();
            viewController.showPauseView();
        }
    }

    @Override
    public void resume() {
        if (pausedWhileLoading) {
            pausedWhileLoading = false;
            start();
            return;
        }
        // Nothing is left to show once elapsed has reached DURATION.
        if (started && !playing && elapsed < DURATION) {
            runFrom(elapsed);
            viewController.showNormalView(false);
            viewController.startProgress();
        }
    }

    @Override
    public void replay() {
        if (!started) {
            start();
            return;
        }
        play(false);
        viewController.showRePlay();
    }

    @Override
    public void seekTo(long progress) {
        // Clamped to 0..DURATION: seekTo(7000) keeps 5000 and seekTo(-3) keeps 0; while paused,
        // the value waits for resume().
        elapsed = Math.max(0, Math.min(progress, DURATION));
        if (playing) {
            runFrom(elapsed);
        }
    }

    /** Plays on from {@code from} ms: completion comes after the rest of {@link #DURATION}. */
    private void runFrom(long from) {
        elapsed = from;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        removeCallbacks(completion);
        // The countdown covers only the rest, so a run from 2000 fires after 3000 ms.
        postDelayed(completion, DURATION - from);
    }

    @Override
    public long getDuration() {
        return DURATION;
    }

    @Override
    public void stop() {
        removeCallbacks(completion);
        playing = false;
        started = false;
        autoPlay = false;
        pausedWhileLoading = false;
        elapsed = 0;
    }

    @Override
    public void release() {
        stop();
    }

    /**
     * Stops and clears the image; the url stays for a later {@link #start()}.
     */
    public void reset() {
        release();
        // Cleared so the next start() loads the url again rather than playing an emptied view.
        loadedUrl = null;
        Glide.with(getContext().getApplicationContext()).clear(this);
        setImageDrawable(null);
    }

    @Override
    public void setMute(boolean isMute) {
    }

    @Override
    public Bitmap doScreenShot() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
