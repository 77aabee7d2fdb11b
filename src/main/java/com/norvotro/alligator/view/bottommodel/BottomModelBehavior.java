package com.norvotro.alligator.view.bottommodel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import static android.support.design.widget.BottomSheetBehavior.STATE_COLLAPSED;
import static android.support.design.widget.BottomSheetBehavior.STATE_DRAGGING;
import static android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED;
import static android.support.design.widget.BottomSheetBehavior.STATE_HIDDEN;
import static android.support.design.widget.BottomSheetBehavior.STATE_SETTLING;

/**
 * Bottom sheet behaviour for one sheet of a BottomModelLayout, with BottomSheetBehavior's states:
 * hidden below the layout, collapsed at the peek height, expanded to the sheet's full height.
 * The sheet is dragged by touch and by the nested scrolling of its list, and the layout can
 * also move it (scroll/stopScroll). A sheet covered by a newer one is stopped: it slides down
 * behind the newer sheet and stays there until startStartAnim brings it back.
 * <p>
 * Slide offsets run from -1 (hidden) through 0 (collapsed) to 1 (expanded).
 */
public class BottomModelBehavior extends CoordinatorLayout.Behavior<View> {

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    int mState = STATE_COLLAPSED;
    /**
     * The sheet's top when collapsed.
     */
    int mMaxOffset;
    /**
     * The sheet's top when expanded.
     */
    private int mMinOffset;
    private int mParentHeight;
    private int mPeekHeight;

    private boolean stopped;
    private int stateBeforeStop;
    private int lastScrollDy;
    private boolean nestedScrolled;

    private boolean ignoreEvents;
    private boolean touchingScrollingChild;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int initialY;

    private ViewDragHelper dragHelper;
    private WeakReference<View> viewRef;
    private WeakReference<View> scrollingChildRef;
    private BottomSheetCallback callback;
    private SettleRunnable settleRunnable;

    public BottomModelBehavior(Context context) {
        super();
    }

    public void setPeekHeight(int peekHeight) {
        mPeekHeight = peekHeight;
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    /**
     * Moves the sheet to the state's place (animated once laid out) and then reports the state.
     */
    public void setState(int state) {
        View child = sheet();
        if (child == null) {
            mState = state;
            return;
        }
        settle(child, topOf(state), state, true);
    }

    /**
     * Takes the state without moving the sheet; the next layout puts the sheet there.
     */
    void setStateInternal(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        View child = sheet();
        if (child != null && callback != null) {
            callback.onStateChanged(child, state);
        }
    }

    /**
     * Hides at once, with no animation.
     */
    public void directHide() {
        View child = sheet();
        if (child != null) {
            stopSettling();
            ViewCompat.offsetTopAndBottom(child, mParentHeight - child.getTop());
            dispatchOnSlide(child.getTop());
        }
        setStateInternal(STATE_HIDDEN);
    }

    /**
     * Drags the sheet by dy pixels, upwards for a positive dy.
     */
    public void scroll(int dy) {
        View child = sheet();
        if (child == null || dy == 0) {
            return;
        }
        stopSettling();
        int top = clamp(child.getTop() - dy);
        ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        lastScrollDy = dy;
        setStateInternal(STATE_DRAGGING);
        dispatchOnSlide(top);
    }

    /**
     * Ends a drag made with scroll: the sheet settles the way it was last moving.
     */
    public void stopScroll() {
        View child = sheet();
        if (child != null) {
            settleTowards(child, lastScrollDy);
        }
        lastScrollDy = 0;
    }

    public boolean isStop() {
        return stopped;
    }

    public void resetPauseState() {
        stopped = false;
    }

    /**
     * Slides a sheet that a newer one now covers down to top (the newer sheet's collapsed top),
     * if it stands higher, and keeps it there.
     */
    public void startStopAnim(int top) {
        stopped = true;
        stateBeforeStop = mState == STATE_EXPANDED ? STATE_EXPANDED : STATE_COLLAPSED;
        View child = sheet();
        if (child != null && child.getTop() < top) {
            settle(child, top, stateBeforeStop, false);
        }
    }

    /**
     * Brings a stopped sheet back to the state it had when it was stopped.
     */
    public void startStartAnim() {
        stopped = false;
        setState(stateBeforeStop);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        int savedTop = child.getTop();
        parent.onLayoutChild(child, layoutDirection);
        mParentHeight = parent.getHeight();
        mMinOffset = Math.max(0, mParentHeight - child.getHeight());
        mMaxOffset = Math.max(mParentHeight - mPeekHeight, mMinOffset);
        int top;
        if (stopped || mState == STATE_DRAGGING || mState == STATE_SETTLING) {
            top = savedTop;
        } else {
            top = topOf(mState);
        }
        ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        if (dragHelper == null) {
            dragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        viewRef = new WeakReference<>(child);
        updateScrollingChild();
        return true;
    }

    /**
     * Finds again the list whose nested scrolling drags the sheet, as when a pager inside the
     * sheet has turned to another page.
     */
    void updateScrollingChild() {
        View child = sheet();
        scrollingChildRef = new WeakReference<>(child == null ? null : findScrollingChild(child));
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event) {
        if (!child.isShown() || dragHelper == null) {
            ignoreEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchingScrollingChild = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (ignoreEvents) {
                    ignoreEvents = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                initialY = y;
                View scroll = scrollingChild();
                if (scroll != null && parent.isPointInChildBounds(scroll, x, y)) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    touchingScrollingChild = true;
                }
                ignoreEvents = activePointerId == MotionEvent.INVALID_POINTER_ID
                        && !parent.isPointInChildBounds(child, x, y);
                break;
            default:
                break;
        }
        if (!ignoreEvents && dragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        // A drag that starts on the sheet beside its list moves the sheet.
        View scroll = scrollingChild();
        return action == MotionEvent.ACTION_MOVE && scroll != null && !ignoreEvents && mState != STATE_DRAGGING
                && !parent.isPointInChildBounds(scroll, x, y)
                && Math.abs(initialY - y) > dragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event) {
        if (!child.isShown() || dragHelper == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (mState == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        dragHelper.processTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN) {
            initialY = (int) event.getY();
        }
        if (action == MotionEvent.ACTION_MOVE && !ignoreEvents && !stopped
                && Math.abs(initialY - event.getY()) > dragHelper.getTouchSlop()) {
            dragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
        }
        return !ignoreEvents;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        lastScrollDy = 0;
        nestedScrolled = false;
        return !stopped && directTargetChild == child && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0
                && type == ViewCompat.TYPE_TOUCH;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        if (type != ViewCompat.TYPE_TOUCH || target != scrollingChild() || dy == 0) {
            return;
        }
        int top = child.getTop();
        int newTop = top - dy;
        if (dy > 0) {
            // Up: the sheet rises to expanded before the list scrolls.
            if (newTop < mMinOffset) {
                consumed[1] = top - mMinOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_EXPANDED);
            } else {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            }
        } else if (!target.canScrollVertically(-1)) {
            // Down, with the list at its top: the sheet follows.
            consumed[1] = newTop > mParentHeight ? top - mParentHeight : dy;
            ViewCompat.offsetTopAndBottom(child, -consumed[1]);
            setStateInternal(STATE_DRAGGING);
        }
        dispatchOnSlide(child.getTop());
        lastScrollDy = dy;
        nestedScrolled = true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target, int type) {
        if (type != ViewCompat.TYPE_TOUCH) {
            return;
        }
        if (child.getTop() == mMinOffset) {
            setStateInternal(STATE_EXPANDED);
        } else if (target == scrollingChild() && nestedScrolled) {
            settleTowards(child, lastScrollDy);
        }
        nestedScrolled = false;
        lastScrollDy = 0;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                                    float velocityX, float velocityY) {
        // While the sheet is not expanded, a fling moves the sheet rather than the list.
        return target == scrollingChild() && (mState != STATE_EXPANDED
                || super.onNestedPreFling(parent, child, target, velocityX, velocityY));
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            if (stopped || mState == STATE_DRAGGING || touchingScrollingChild) {
                return false;
            }
            if (mState == STATE_EXPANDED && activePointerId == pointerId) {
                View scroll = scrollingChild();
                if (scroll != null && scroll.canScrollVertically(-1)) {
                    return false;
                }
            }
            return child == sheet();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchOnSlide(top);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // A negative yvel moves up, the same sense as a positive scroll dy.
            settleTowards(releasedChild, (int) -yvel);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return clamp(top);
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return mParentHeight - mMinOffset;
        }
    };

    /**
     * Settles after a drag: moving up (direction above 0) the sheet goes on to the next state
     * up, moving down to the next state down; with no direction to the nearest.
     */
    private void settleTowards(View child, int direction) {
        int top = child.getTop();
        int state;
        if (direction > 0) {
            state = top < mMaxOffset ? STATE_EXPANDED : STATE_COLLAPSED;
        } else if (direction < 0) {
            state = top > mMaxOffset ? STATE_HIDDEN : STATE_COLLAPSED;
        } else if (top < mMaxOffset) {
            state = top - mMinOffset < mMaxOffset - top ? STATE_EXPANDED : STATE_COLLAPSED;
        } else {
            state = top - mMaxOffset < mParentHeight - top ? STATE_COLLAPSED : STATE_HIDDEN;
        }
        settle(child, topOf(state), state, true);
    }

    /**
     * Animates the sheet's top to top and then takes state; announce reports SETTLING meanwhile.
     */
    private void settle(View child, int top, int state, boolean announce) {
        if (dragHelper != null && dragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            if (announce) {
                setStateInternal(STATE_SETTLING);
            }
            if (settleRunnable == null) {
                settleRunnable = new SettleRunnable();
            }
            settleRunnable.start(child, state);
        } else {
            ViewCompat.offsetTopAndBottom(child, top - child.getTop());
            dispatchOnSlide(top);
            setStateInternal(state);
        }
    }

    private void stopSettling() {
        if (settleRunnable != null) {
            settleRunnable.running = false;
        }
    }

    private class SettleRunnable implements Runnable {
        private View view;
        private int targetState;
        private boolean running;
        private boolean posted;

        void start(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
            running = true;
            if (!posted) {
                posted = true;
                ViewCompat.postOnAnimation(view, this);
            }
        }

        @Override
        public void run() {
            posted = false;
            if (!running) {
                return;
            }
            if (dragHelper.continueSettling(true)) {
                posted = true;
                ViewCompat.postOnAnimation(view, this);
            } else {
                running = false;
                setStateInternal(targetState);
            }
        }
    }

    private void dispatchOnSlide(int top) {
        View child = sheet();
        if (child == null || callback == null) {
            return;
        }
        float offset;
        if (top > mMaxOffset) {
            offset = (float) (mMaxOffset - top) / (mParentHeight - mMaxOffset);
        } else if (mMaxOffset > mMinOffset) {
            offset = (float) (mMaxOffset - top) / (mMaxOffset - mMinOffset);
        } else {
            offset = 0f;
        }
        callback.onSlide(child, offset);
    }

    private int topOf(int state) {
        if (state == STATE_EXPANDED) {
            return mMinOffset;
        } else if (state == STATE_HIDDEN) {
            return mParentHeight;
        }
        return mMaxOffset;
    }

    private int clamp(int top) {
        return Math.max(mMinOffset, Math.min(top, mParentHeight));
    }

    private View sheet() {
        return viewRef == null ? null : viewRef.get();
    }

    private View scrollingChild() {
        return scrollingChildRef == null ? null : scrollingChildRef.get();
    }

    /**
     * The first visible nested-scrolling view, looking in a pager only at the page it shows.
     */
    private static View findScrollingChild(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            int center = pager.getScrollX() + pager.getWidth() / 2;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLeft() <= center && center < page.getRight()) {
                    return findScrollingChild(page);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollingChild(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
