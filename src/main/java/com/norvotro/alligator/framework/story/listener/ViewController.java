package com.norvotro.alligator.framework.story.listener;

/**
 * States a media view reports to the page around it.
 */
public interface ViewController {

    /**
     * Reports to no one: what a media view reports to while it has no controller.
     */
    ViewController NONE = new ViewController() {
        @Override public void showLoadingView() { }
        @Override public void showNormalView(boolean firstShow) { }
        @Override public void showPauseView() { }
        @Override public void initProgress(long max) { }
        @Override public void startProgress() { }
        @Override public void pauseProgress() { }
        @Override public void showCompletedView() { }
        @Override public void showErrorView() { }
        @Override public void hideLoadingView() { }
        @Override public void showRePlay() { }
    };

    void showLoadingView();

    /**
     * The media shows. {@code firstShow} is true for the first frame after a (re)start, false when
     * it goes on after a pause or a stall.
     */
    void showNormalView(boolean firstShow);

    void showPauseView();

    /**
     * The media lasts {@code max} milliseconds (0 while unknown).
     */
    void initProgress(long max);

    void startProgress();

    void pauseProgress();

    /**
     * The media came to its end (not when it loops).
     */
    void showCompletedView();

    void showErrorView();

    void hideLoadingView();

    /**
     * The media starts again from its start (a loop or a replay).
     */
    void showRePlay();
}
