/*
 * Turns touches on a story page into story controls. A tap on the left fifth of the width steps
 * back and a tap elsewhere steps forward. A held finger triggers long-press callbacks through a
 * delayed handler message. A vertical drag downward shrinks and moves the pager to close the
 * screen, while an upward drag streams scroll deltas to the page. onTouchEvent drives all of it:
 * each ACTION_DOWN resolves the current page's view as an IStoryAction and pauses it, and
 * ACTION_UP or ACTION_CANCEL usually clears that reference again. The page-change listener
 * completes resumes that were deferred while a page switch settled.
 */
package com.norvotro.alligator.newdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.CusViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.core.utils.STools;

public class StoryControlViewPager extends CusViewPager {

    /**
     * Posts the delayed LONG_PRESS message; the no-argument Handler constructor binds it to the
     * looper of the thread that constructs this view.
     */
    private final GestureHandler gestureHandler = new GestureHandler();
    /**
     * Raw-pixel distance a downward drag must exceed before it becomes a pull-to-close; the drag
     * must also be more vertical than horizontal.
     */
    private static final int PULLDOWNCOUNSUME = 150;

    /**
     * The current page's view, re-resolved by setupCurrentView on every ACTION_DOWN and set to
     * null at the end of a normal ACTION_UP or any ACTION_CANCEL, so most callers must null-check
     * it.
     */
    private IStoryAction storyView;
    /** 判断当前是否是长按事件 */
    private boolean isLongPress;

    /**
     * True from ACTION_DOWN until a second pointer lands, the focus leaves touch slop, or the
     * gesture is cancelled; ACTION_UP treats the gesture as a tap only while it is still true.
     */
    private boolean mAlwaysInTapRegion;

    /**
     * Filled in onSizeChanged: leftRect spans the left 20% of the width and rightRect the rest,
     * both at full height.
     */
    private final Rect leftRect = new Rect();
    private final Rect rightRect = new Rect();

    /**
     * The only message code GestureHandler accepts.
     */
    private static final int LONG_PRESS = 2;

    private final static int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    /** 记录下每次 ACTION_DOWN 下来的焦点 */
    private float mDownFocusX, mDownFocusY;

    /**
     * Touch slop squared, so the move check can compare squared distances without a square root.
     */
    private int mTouchSlopSquare;

    /**
     * Raw coordinates from the previous move, used to pass per-move deltas to onScroll and
     * onPullClose.
     */
    private float lastX;

    private float lastY;
    /**
     * Raw position at ACTION_DOWN, used to judge the overall drag direction.
     */
    private float downX;
    private float downY;

    /**
     * Drag range for pull-to-close; the close threshold is a third of it. For a 1920-pixel screen
     * this gives 384, so releasing with top at 128 or more closes.
     */
    private final int maxPullDownSpace = DisplayUtils.getScreenHeight() / 5;

    /**
     * Set on ACTION_UP by a far-enough pull; nothing in this class sets it back to false, so every
     * later ACTION_UP takes the finishing branch.
     */
    private boolean needFinish = false;

    /**
     * A pull-down can start only while neither pullUpStart nor pullSwitchStart is set, and a
     * pull-up only while this flag is false, so one gesture drives at most one of these modes at a
     * time.
     */
    private boolean pullDownStart;

    private boolean pullUpStart=false;

    /**
     * Set once the pager reports SCROLL_STATE_DRAGGING; it blocks vertical pulls for the rest of
     * the gesture and is cleared on up or cancel.
     */
    private boolean pullSwitchStart = false;

    private static final int PULL_UP_COUNSUME = 150;

    private static final int SWITCH_DURATION = 300;

    /**
     * True while the pager settles between pages; taps are ignored and resumes are deferred until
     * SCROLL_STATE_IDLE.
     */
    private boolean isSwitchAnim;

    private boolean needResume=false;

    /**
     * Page the finger left from when a resume was deferred; -1 means none.
     */
    private int lastPos=-1;
    /**
     * While true, onTouchEvent swallows every event so the snap-back animation is not disturbed.
     */
    private boolean isResetAnim = false;

    /**
     * Cleared during a long press; turns off interception, paging and vertical pulls.
     */
    private boolean isCanScroll = true;

    private View guideSwitchView;

    private View guidePreView;

    private View guideNextView;

    /**
     * True when the current gesture has already acted, through a tap that switched snap or page or
     * through a pull-up, so ACTION_UP and ACTION_CANCEL skip the resume.
     */
    boolean consumeUp = false;

    public StoryControlViewPager(Context context) {
        this(context, null);
    }

    public StoryControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Touch slop is read once here; the squared value is what onTouchEvent compares against.
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.mTouchSlopSquare = touchSlop * touchSlop;
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On idle, a deferred resume happens only if the page did not change; otherwise the
                // new page is told it is in front.
                switch (state) {
                    case SCROLL_STATE_IDLE:
                        isSwitchAnim=false;
                        if (needResume) {
                            needResume = false;
                            if(lastPos==getCurrentItem()) {
                                onResumeStory();
                                // lastPos is only cleared on this branch; after a page change it
                                // keeps the old page until the next deferred resume overwrites it.
                                lastPos=-1;
                            } else {
                                setupCurrentView();
                                setFontStory();
                            }
                        }
                        break;
                    case SCROLL_STATE_DRAGGING:
                        // The first real drag of the pager dismisses the swipe guide and stores
                        // that it was seen; if the context is not a BaseLayoutActivity, the guide
                        // reference stays set.
                        if (guideSwitchView != null) {
                            BaseLayoutActivity baseLayoutActivity = null;
                            if (getContext() instanceof BaseLayoutActivity) {
                                baseLayoutActivity = (BaseLayoutActivity)getContext();
                            }
                            if (baseLayoutActivity != null) {
                                baseLayoutActivity.removeView(guideSwitchView);
                                guideSwitchView = null;
                                Setting.getInstance().saveBoolean("GUIDE_STORY_SWITCH", true);
                            }
                        }
                        if (!pullSwitchStart) {
                            pullSwitchStart = true;
                        }
                        break;
                    // Any other state, such as settling, marks a page-switch animation in
                    // progress.
                    default:
                        isSwitchAnim = true;
                        break;

                }
            }
        });
    }

    private void setFontStory() {
        if (storyView != null) {
            storyView.setFront(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling disabled the pager never steals events from its children.
        if (!isCanScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the page shows its bottom part and asks for the events, they are left unprocessed
        // here: no pause, long press or pull is started.
        if (storyView != null && storyView.isShowBottom() && storyView.needIntercept()) {
            return false;
        }

        if (isResetAnim) {
            return true;
        }

        // The focus is the average of all pointers, leaving out one that is lifting. With pointers
        // at x 100 and 300 the focus is 200; on that POINTER_UP, div drops to 1.
        final boolean pointerUp =
                (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
            this.mAlwaysInTapRegion = true;
            // Down time and sendEmptyMessageAtTime both use the uptime clock, so the message fires
            // one long-press timeout after the finger landed unless it is removed first.
            gestureHandler.sendEmptyMessageAtTime(LONG_PRESS, ev.getDownTime() + LONG_PRESS_TIMEOUT);

            this.mDownFocusX = focusX;
            this.mDownFocusY = focusY;

            // Raw screen coordinates are used for pulls because the view itself moves while being
            // dragged, which would shift coordinates local to the view.
            downX = ev.getRawX();
            downY = ev.getRawY();
            lastX = this.downX;
            lastY = this.downY;
        } else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            this.mAlwaysInTapRegion = false;
            gestureHandler.removeMessages(LONG_PRESS);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int deltaX = (int)(focusX - mDownFocusX);
            int deltaY = (int)(focusY - mDownFocusY);
            int distance = (deltaX * deltaX) + (deltaY * deltaY);
            // Leaving the slop circle ends the tap and the long press, and releases any left-tap
            // highlight on the page.
            if (distance > mTouchSlopSquare) {
                this.mAlwaysInTapRegion = false;
                gestureHandler.removeMessages(LONG_PRESS);

                if (storyView != null) {
                    storyView.onTapLeftUp();
                }
            }

            float currentX = ev.getRawX();
            float currentY = ev.getRawY();

            float dx = currentX - this.downX;
            float dy = currentY - this.downY;
            // Direction comes from total travel since the down event. For example, down at y 500
            // and now y 680 with 40 pixels of sideways travel gives dy 180 > 150, so a pull-down
            // starts.
            if (isCanScroll && currentY > this.downY && Math.abs(dy) > Math.abs(dx)) {
                // 往下滑动
                if (Math.abs(dy)> PULLDOWNCOUNSUME && !pullUpStart && !pullSwitchStart) {
                    pullDownStart = true;
                    gestureHandler.removeMessages(LONG_PRESS);
                }
            } else if (isCanScroll && currentY < downY && Math.abs(dy) > Math.abs(dx)) {
                // 往上滑动
                if (Math.abs(dy)> PULL_UP_COUNSUME && !pullUpStart && !pullSwitchStart && !isGuideMode()) {
                    if (!pullDownStart) {
                        pullUpStart = true;
                        if (storyView != null) {
                            storyView.pullUpGesture();
                        }
                        consumeUp=true;
                    }
                }
            }

            if (pullUpStart && storyView != null) {
                // Per-move delta, negative while the finger moves up.
                storyView.onScroll(currentY - lastY);
            }

            if (pullDownStart) {
                onPullClose(ev, currentX - lastX, currentY - lastY);
            }

            lastX = currentX;
            lastY = currentY;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (pullDownStart) {
                // A release far enough down closes the screen; otherwise the pager animates back
                // into place.
                int top = getTop();
                if (top >= maxPullDownSpace / 3) {
                    needFinish = true;
                } else {
                    startResetAnim();
                }
                pullDownStart = false;
            }

            if (!needFinish) {

                // The page gets onTapLeftUp on every normal release, whether or not onTapLeftDown
                // was sent.
                if (storyView != null) {
                    storyView.onTapLeftUp();
                }

                if (isLongPress) {
                    onLongPressCancel();
                    isLongPress = false;
                    setCanScroll(true);
                } else if (mAlwaysInTapRegion) {
                    onTap(ev);
                    gestureHandler.removeMessages(LONG_PRESS);
                }

                // Skipped when a tap already switched snap or page, or a pull-up handled the
                // gesture.
                if (!consumeUp) {
                    resumeAfterGesture();
                }
                
                consumeUp = false;

                if (pullUpStart) {
                    if (storyView != null) {
                        storyView.onStopScroll();
                    }
                    pullUpStart = false;
                }
                // Clearing the view makes the next ACTION_DOWN re-resolve the page, which may have
                // changed.
                storyView = null;
                pullSwitchStart = false;
            }else {
                // Closing path: the page starts its finish; the flags and storyView are left as
                // they are.
                if (!isResetAnim) {
                    if (storyView == null) {
                        setupCurrentView();
                    }
                    storyView.startFinish();
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            this.mAlwaysInTapRegion = false;
            gestureHandler.removeMessages(LONG_PRESS);

            if (isLongPress) {
                onLongPressCancel();
                isLongPress = false;
                setCanScroll(true);
            }
            if (pullUpStart && storyView != null) {
                storyView.onStopScroll();
            }
            // Computed before pullDownStart is cleared below, so no resume is issued for a cancel
            // that is about to finish the screen.
            boolean closing = pullDownStart && getTop() >= maxPullDownSpace / 3;
            if (!consumeUp && !closing) {
                resumeAfterGesture();
            }
            consumeUp = false;

            pullUpStart = false;
            storyView =null;
            pullSwitchStart=false;

            if (pullDownStart) {
                int top = getTop();
                if (top >= maxPullDownSpace / 3) {
                    // storyView was set to null a few lines up, so it is resolved again here.
                    if (storyView == null) {
                        setupCurrentView();
                    }
                    storyView.startFinish();
                } else {
                    startResetAnim();
                }
                pullDownStart = false;
            }
        }

        // During pulls or a long press the event is kept from ViewPager so the page does not also
        // scroll sideways.
        if (!isCanScroll || pullUpStart || pullDownStart) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Animates a factor from 1 to 0 over 300 ms, moving the view from its captured left and top
     * back to 0 and its scale from the captured value back to 1. Top 90 at factor 0.5 gives a
     * target of 45. The window background is made fully opaque at the end.
     */
    private void startResetAnim() {
        isResetAnim = true;
        int left = this.getLeft();
        int top = this.getTop();
        float scale = getScaleX();
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(animation -> {
            float curValue = (float)animation.getAnimatedValue();
            // The offset calls take relative amounts, so the current position is subtracted from
            // the target.
            offsetLeftAndRight((int)(left * curValue- getLeft()));
            offsetTopAndBottom((int)(top * curValue - getTop()));

            float curScale = scale + (1 - scale) * (1- curValue);

            setScaleX(curScale);
            setScaleY(curScale);
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isResetAnim = false;
                if (getContext() instanceof BaseLayoutActivity) {
                    ((BaseLayoutActivity)getContext()).getWindow().getDecorView().getBackground()
                            .setAlpha(255);
                }
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Applies one move of a pull-down. percent is top over half of maxPullDownSpace: with 384 and
     * top 96 it is 0.5, so a downward move travels only half of dy, each side shrinks by 12dp
     * times 0.5, and background alpha becomes 222.
     */
    private void onPullClose(MotionEvent ev, float dx, float dy) {
        final int top = this.getTop();
        final int maxTop = maxPullDownSpace;

        if (dy > 0) { // 下拉手势回弹
            if (top <= maxTop) {

                float percent = top * 1.0F / (maxTop/2);

                float scale = STools.dip2px(12) * percent;

                this.offsetTopAndBottom((int)((1 - percent) * dy));

                float widthPercent1 = ((this.getWidth() - scale * 2) / (float)this.getWidth());
                this.setScaleX(widthPercent1);
                this.setScaleY(widthPercent1);
                if (this.getContext() instanceof BaseLayoutActivity) {
                    //回弹背景色渐变
                    ((BaseLayoutActivity)this.getContext()).getWindow().getDecorView().getBackground()
                            .setAlpha((int)(255 - 65 * percent));
                }
            }
        } else if (dy < 0) {
            // Upward moves are clamped so the top never goes above 0: top 20 with dy -50 becomes
            // dy -20.
            if ((top + dy) < 0) {
                dy = -top;
            }

            float percent = top * 1.0F / (maxTop/2);

            // Unlike the downward branch, percent is clamped to 0..1 here before scale and alpha
            // are derived.
            if (percent < 0) {
                percent = 0;
            }

            if (percent > 1) {
                percent = 1;
            }
            float scale = STools.dip2px(12) * percent;

            this.offsetTopAndBottom((int)dy);

            float widthPercent1 = ((this.getWidth() - scale * 2) / (float)this.getWidth());
            this.setScaleX(widthPercent1);
            this.setScaleY(widthPercent1);
            if (this.getContext() instanceof BaseLayoutActivity) {
                ((BaseLayoutActivity)this.getContext()).getWindow().getDecorView().getBackground()
                        .setAlpha((int)(255 - 65 * percent));
            }
        }
    }

    /**
     * Pauses the page on every ACTION_DOWN. A down in the left zone also signals onTapLeftDown,
     * but only when there is somewhere to go back to: an earlier snap or an earlier page.
     */
    public void onDown(MotionEvent ev) {
        setupCurrentView();
        onPauseStory();
        if (leftRect.contains((int)ev.getX(), (int)ev.getY())) {
            if (storyView != null
                    && (storyView.hasPreSnap() || getCurrentItem() > 0)) {
                if (storyView != null) {
                    storyView.onTapLeftDown();
                }
            }
        }
    }

    private void onTap(MotionEvent ev) {
         // Taps during a page-switch animation do nothing.
         if (!isSwitchAnim) {
             onSingleClickCheck(ev);
         }
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width of 1080 gives a left zone of 0..216 and a right zone of 216..1080.
        int dx = (int)(w * 0.2);
        leftRect.set(0, 0, dx, h);
        rightRect.set(dx , 0, w, h);
    }
    
    /**
     * Both zones span the full height, so any point inside the view falls into one of them.
     */
    private void onSingleClickCheck(MotionEvent e) {
        int x = (int)e.getX();
        int y = (int)e.getY();
        if (leftRect.contains(x, y)) {
            switchPreSnap();
        } else if (rightRect.contains(x, y)) {
            switchNextSnap();
        }
    }
    
    /**
     * Removes the back guide if shown. The page first tries to step back within its own snaps; if
     * it cannot, the pager moves to the previous page when there is one. consumeUp stays false
     * only when neither happened, so the release then resumes the story.
     */
    private void switchPreSnap() {
        if (storyView == null) return;
        if (guidePreView != null) {
            BaseLayoutActivity baseLayoutActivity = null;
            if (getContext() instanceof BaseLayoutActivity) {
                baseLayoutActivity = (BaseLayoutActivity)getContext();
            }
            if (baseLayoutActivity != null) {
                baseLayoutActivity.removeView(guidePreView);
                guidePreView = null;
                Setting.getInstance().saveBoolean("GUIDE_STORY_PRE", true);
            }
        }
        if (!(consumeUp=storyView.switchPreSnap())){
            //将消费值设为true,不然会有监听抬起状态
            if (getCurrentItem() > 0) {
                setCurrentItem(getCurrentItem() - 1, true, SWITCH_DURATION);
                consumeUp= true;
            }
        }
    }
    
    /**
     * Like switchPreSnap, but a failed in-page step always calls onNext and always marks the
     * release consumed.
     */
    private void switchNextSnap() {
        if (storyView == null) return;
        if (guideNextView != null) {
            BaseLayoutActivity baseLayoutActivity = null;
            if (getContext() instanceof BaseLayoutActivity) {
                baseLayoutActivity = (BaseLayoutActivity)getContext();
            }
            if (baseLayoutActivity != null) {
                baseLayoutActivity.removeView(guideNextView);
                guideNextView = null;
                Setting.getInstance().saveBoolean("GUIDE_STORY_NEXT", true);
            }
        }
        if (!(consumeUp=storyView.switchNextSnap())){
            onNext();
            consumeUp= true;
        }
    }

    protected void onLongPressStart() {
        if (storyView != null) {
            storyView.onLongPressStart();
        }
    }

    protected void onLongPressCancel() {
        if (storyView != null) {
            storyView.onLongPressCancel();
        }
    }
    
    private void onPauseStory() {
        if (storyView != null) {
            storyView.onPause();
        }
    }
    
    /**
     * Resumes the story a gesture paused; during a page-switch animation the resume waits for
     * SCROLL_STATE_IDLE, and lastPos records the page the finger left from.
     */
    private void resumeAfterGesture() {
        if (!isSwitchAnim) {
            if (storyView != null && !storyView.isShowBottom()) {
                onResumeStory();
            }
        } else {
            needResume = true;
            lastPos = getCurrentItem();
        }
    }

    /**
     * Resolves the view first when the reference has been cleared, as happens for a resume
     * deferred past ACTION_UP.
     */
    private void onResumeStory() {
        if (storyView != null) {
            storyView.onResume();
        }else {
            setupCurrentView();
            storyView.onResume();
        }
    }

    private void setupCurrentView() {
        // When the page's view does not implement IStoryAction, storyView keeps its previous
        // value.
        View view = ((Fragment)getAdapter().instantiateItem(this, getCurrentItem())).getView();// 获取当前page的View
        if( view instanceof  IStoryAction){
            storyView = (IStoryAction)view;
        }

    }
    
    /**
     * On the last page, moving forward finishes the hosting activity instead.
     */
    public void onNext() {
        if (getCurrentItem() < getAdapter().getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, true, SWITCH_DURATION);
        } else {
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).finish();
            }
        }
    }

    /**
     * Returns false when no page view can be resolved, letting the caller handle back itself.
     */
    public boolean onBackPress() {
        if (storyView == null && getChildCount() > 0) {
            setupCurrentView();
        }
        if (storyView == null) return false;
        return storyView.onBackPress();
    }

    /**
     * Runs when LONG_PRESS fires; disabling scroll stops paging and pulls until the matching
     * release or cancel sets it back.
     */
    private void dispatchLongPress() {
        isLongPress = true;
        onLongPressStart();
        setCanScroll(false);
        if(storyView != null) {
            storyView.onTapLeftUp();
        }
    }

    private class GestureHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    dispatchLongPress();
                    break;
                default:
                    // Only LONG_PRESS is ever posted to this handler.
                    throw new RuntimeException("Unknown message "
                            + msg); //never
            }
        }
    }

    private boolean isGuideMode() {
        return guideNextView != null || guidePreView != null || guideSwitchView != null;
    }

    /**
     * Shows at most one guide, trying next, then back, then swipe; each one only if its Setting
     * flag is unset. If the next-guide flag is unset, that branch is taken even when showGuideNext
     * is false, and then nothing is shown. The swipe guide needs more than one page. Each guide
     * covers the activity and fades in over 300 ms.
     */
    public void showGuide(boolean showGuideNext, boolean showGuidePre) {
        if (guideNextView != null || guidePreView != null || guideSwitchView != null) {
            return;
        }
        BaseLayoutActivity baseLayoutActivity = null;
        if (getContext() instanceof BaseLayoutActivity) {
            baseLayoutActivity = (BaseLayoutActivity)getContext();
        }
        if (baseLayoutActivity == null) {
            return;
        }
        if (!Setting.getInstance().loadBoolean("GUIDE_STORY_NEXT", false)) {
            if (showGuideNext) {
                guideNextView =  LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_story_next, null);
                guideNextView.setAlpha(0);
                baseLayoutActivity.addView(guideNextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                guideNextView.animate().alpha(1).setDuration(300).start();
            }
        } else if (!Setting.getInstance().loadBoolean("GUIDE_STORY_PRE", false)) {
            if (showGuidePre) {
                guidePreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_story_pre, null);
                guidePreView.setAlpha(0);
                baseLayoutActivity.addView(guidePreView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                guidePreView.animate().alpha(1).setDuration(300).start();
            }
        } else {
            if (getAdapter() != null && getAdapter().getCount() > 1)
                if (!Setting.getInstance().loadBoolean("GUIDE_STORY_SWITCH", false)) {
                    guideSwitchView =  LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_story_switch, null);
                    guideSwitchView.setAlpha(0);
                    baseLayoutActivity.addView(guideSwitchView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    guideSwitchView.animate().alpha(1).setDuration(300).start();
                }
        }
    }
}
