package com.norvotro.alligator.framework.story.listener;

import android.graphics.Bitmap;

/**
 * What a story page asks of its media view (a video or an image shown for a fixed time). The
 * view reports its states back through the {@link ViewController} it is given.
 */
public interface MediaController {

    /**
     * Takes the url and starts showing it at once.
     */
    default void setupAndStart(String url) {
        release();
        setUrl(url);
        start();
    }

    void setMute(boolean isMute);

    void setViewController(ViewController viewController);

    /**
     * The frame on screen, or null when there is none.
     */
    Bitmap doScreenShot();

    void seekTo(long progress);

    /**
     * In milliseconds; 0 while unknown.
     */
    long getDuration();

    void release();

    void stop();

    /**
     * Shows the media again from its start.
     */
    void replay();

    /**
     * Takes the url without starting; {@link #start()} shows it later.
     */
    void setUrl(String url);

    void start();

    void pause();

    void resume();
}
