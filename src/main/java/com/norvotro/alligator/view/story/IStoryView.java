/*
 * Declares the calls a story page accepts: touch, long-press and scroll gestures, moving between
 * snaps, back handling, foreground state, and resume and pause.
 */
package com.norvotro.alligator.view.story;

public interface IStoryView {

    boolean needIntercept();

    boolean onBackPress();

    boolean isShowBottom();

    void startFinish();

    void onLongPressStart();

    void onLongPressCancel();

    boolean switchNextSnap();

    boolean hasPreSnap();

    boolean switchPreSnap();

    void onTapLeftDown();

    void onTapLeftUp();

    void onScroll(float dy);

    void onStopScroll();

    void pullUpGesture();

    void setFront(boolean front);

    void onResume();

    void onPause();
}
