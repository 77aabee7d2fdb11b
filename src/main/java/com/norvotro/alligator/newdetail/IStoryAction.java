/*
 * Declares the calls a story page answers, so a container can pass on scroll, tap, long-press,
 * back and lifecycle events and ask whether it can move between snaps.
 */
package com.norvotro.alligator.newdetail;

public interface IStoryAction {

    void onScroll(float dy);

    void onStopScroll();

    boolean switchNextSnap();

    boolean switchPreSnap();

    boolean hasPreSnap();

    void startFinish();

    void onPause();

    void onResume();

    boolean needIntercept();

    void onLongPressStart();

    void onLongPressCancel();

    boolean isShowBottom();

    boolean onBackPress();

    void onTapLeftDown();

    void onTapLeftUp();
    void setFront(boolean isFront);

    void pullUpGesture();
}
