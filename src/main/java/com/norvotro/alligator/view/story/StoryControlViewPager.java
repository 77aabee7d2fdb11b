/*
 * Implements a story pager that reads raw touches itself and turns them into story commands, page
 * changes and closing the screen. A tap in the left fifth or the right part steps the current
 * story's snaps or the pages. A held finger raises a long-press message through a Handler. A
 * vertical drag either pulls the pager down to close the activity or passes scroll deltas to the
 * story view when pulled up. Each gesture resolves the current story view on down, pauses it, and
 * clears it on up. It resumes the story unless a tap already moved it, and waits for the page
 * scroll to settle when a switch is animating. One-time guide overlays are shown one per call and
 * removed on first use.
 */
package com.norvotro.alligator.view.story;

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
import android.support.v4.view.ViewPager;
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

    private static final int SWITCH_DURATION = 300;

    //下拉关闭总距离
    private int maxPullDownSpace = DisplayUtils.getScreenHeight() / 5;

    private IStoryView storyView;

    /**
     * Left tap zone, sized in onSizeChanged; a tap here goes to the previous snap or page.
     */
    private Rect leftRect = new Rect();

    /**
     * When set, a downward pull past PULLDOWNCOUNSUME finishes the activity at once instead of
     * dragging and scaling the pager.
     */
    private boolean finishNoAnim;

    /**
     * Squared so the move check can compare squared distances without a square root.
     */
    private int mTouchSlopSquare;
    private float mDownFocusX;
    private float mDownFocusY;
    /**
     * Stays true while the finger has not left the slop circle and no second pointer went down;
     * only then does a release count as a tap.
     */
    private boolean mAlwaysInTapRegion;
    private boolean isLongPress;

    private static final int LONG_PRESS = 2;

    private boolean pullDownStart;

    /**
     * needResume and lastPos defer the resume of a paused story until the page scroll reaches
     * SCROLL_STATE_IDLE.
     */
    private boolean needResume = false;
    private int lastPos = -1;

    /**
     * Raw-pixel vertical distance a drag must pass before it counts as a pull up or pull down.
     */
    private static final int PULLUPCOUNSUME = 150;
    private static final int PULLDOWNCOUNSUME = 150;
    private float downX, downY, lastX, lastY;

    /**
     * Set on release when the pull went far enough; later releases then start the story view's
     * finish instead of normal tap handling.
     */
    private boolean needFinish = false;

    private boolean pullupStart = false;

    /**
     * Set once the pager starts a horizontal drag, and cleared on up or cancel; while set, no
     * vertical pull can start in the same gesture.
     */
    private boolean pullSwitchStart = false;

    private boolean isSwitchAnim;
    /**
     * True while the spring-back animation runs; onTouchEvent then swallows every event.
     */
    private boolean isResetAnim = false;
    private boolean isCanScroll = true;

    private Rect rightRect = new Rect();

    private View guidePreView;
    private View guideNextView;
    private View guideSwitchView;

    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();


    public StoryControlViewPager(Context context) {
        this(context, null);
    }

    public StoryControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private GestureHandler gestureHandler =  new GestureHandler();

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int touchSlop = configuration.getScaledTouchSlop();
        // Example: a touch slop of 8 px gives 64, so a move of (6, 6) with 72 leaves the tap
        // region.
        mTouchSlopSquare = touchSlop * touchSlop;
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // SCROLL_STATE_SETTLING falls to the default branch, so isSwitchAnim is true from
                // settling until idle.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        isSwitchAnim = false;
                        if (needResume) {
                            needResume = false;
                            // Still on the page the finger left from means no switch happened, so
                            // the paused story resumes; otherwise the newly shown story is marked
                            // front.
                            if (lastPos == getCurrentItem()) {
                                onResumeStory();
                                lastPos = -1;
                            } else {
                                setFontStory();
                            }
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // The first horizontal drag counts as having seen the switch guide, so it
                        // is removed and its flag saved for showGuide.
                        if (guideSwitchView != null) {
                            BaseLayoutActivity activity = null;
                            if (getContext() instanceof BaseLayoutActivity) {
                                activity = (BaseLayoutActivity) getContext();
                            }
                            if (activity != null) {
                                activity.removeView(guideSwitchView);
                                guideSwitchView = null;
                                Setting.getInstance().saveBoolean("GUIDE_STORY_SWITCH", true);
                            }
                        }

                        if (!pullSwitchStart) {
                            pullSwitchStart = true;
                        }
                        break;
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
        // While a long press holds, scrolling is off, so the pager never intercepts and child
        // views keep receiving events.
        if (isCanScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The story view asks for the events while its bottom part is shown, so the pager handles
        // none of them.
        if (storyView != null && storyView.isShowBottom() && storyView.needIntercept()) {
            return false;
        }

        if (isResetAnim) {
            return true;
        }

        final int action = ev.getAction();

        // The focal point averages all pointers, leaving out the one being lifted. Example: two
        // fingers at x 100 and 300 give 200; when the second lifts, div is 1 and the focus is 100.
        final boolean pointerUp =
                (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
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
            mAlwaysInTapRegion = true;
            // Down time and the Handler clock both use uptime, so the message fires one long-press
            // timeout after the finger touched, unless a move, extra pointer, up or cancel removes
            // it.
            gestureHandler.sendEmptyMessageAtTime(LONG_PRESS, ev.getDownTime() + LONGPRESS_TIMEOUT);
            mDownFocusX = focusX;
            mDownFocusY = focusY;
            downX = ev.getRawX();
            downY = ev.getRawY();
            lastX = downX;
            lastY = downY;
        } else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            mAlwaysInTapRegion = false;
            gestureHandler.removeMessages(LONG_PRESS);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            final int deltaX = (int) (focusX - mDownFocusX);
            final int deltaY = (int) (focusY - mDownFocusY);
            int distance = (deltaX * deltaX) + (deltaY * deltaY);
            // Leaving the slop circle ends any tap or long press and releases the left-zone
            // pressed state.
            if (distance > mTouchSlopSquare) {
                mAlwaysInTapRegion = false;
                gestureHandler.removeMessages(LONG_PRESS);
                if (storyView != null) {
                    storyView.onTapLeftUp();
                }
            }

            float rawX = ev.getRawX();
            float rawY = ev.getRawY();

            // Pull direction uses raw screen coordinates, because the pager itself moves and
            // scales during a pull-down and view coordinates would shift with it.
            float offsetX = rawX - downX;
            float offSetY = rawY - downY;


            // A pull down needs a mostly vertical downward drag past the threshold, with no pull
            // up or page drag already started in this gesture.
            if (isCanScroll && rawY > downY && Math.abs(offSetY) > Math.abs(offsetX)) {
                if (Math.abs(offSetY) > PULLDOWNCOUNSUME && !pullupStart && !pullSwitchStart) {
                    if (finishNoAnim) {
                        //finish
                        if (getContext() instanceof BaseLayoutActivity) {
                            BaseLayoutActivity activity = (BaseLayoutActivity) getContext();
                            activity.finish();
                        }
                    } else {
                        pullDownStart = true;
                        gestureHandler.removeMessages(LONG_PRESS);
                    }
                }
            } else if (isCanScroll && rawY < downY && Math.abs(offSetY) > Math.abs(offsetX)
                    && Math.abs(offSetY) > PULLUPCOUNSUME && !pullupStart && !pullSwitchStart && !isGuideMode() && !pullDownStart) {
                pullupStart = true;
                if (storyView != null) {
                    storyView.pullUpGesture();
                }
                consumeUp = true;
            }

            // The story view gets per-event deltas, rawY - lastY, not the total offset from down.
            if (pullupStart && storyView != null) {
                storyView.onScroll(rawY - lastY);
            }

            if (pullDownStart) {
                onPullClose(ev, rawX - lastX, rawY - lastY);
            }

            lastX = rawX;
            lastY = rawY;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Example: with maxPullDownSpace 400, a release at a top of 150 finishes, since 400 /
            // 3 is 133, while a top of 100 springs back.
            if (pullDownStart) {
                if (getTop() >= maxPullDownSpace / 3) {
                    needFinish = true;
                } else {
                    startResetAnim();
                }
                pullDownStart = false;
            }
            if (!needFinish) {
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


                // consumeUp is set by a snap or page switch on tap or by a pull up; in those cases
                // the paused story is not resumed here.
                if (!consumeUp) {
                    resumeAfterGesture();
                }
                consumeUp = false;

                if (pullupStart) {
                    if (storyView != null) {
                        storyView.onStopScroll();
                    }
                    pullupStart = false;
                }
                // Clearing storyView makes the next down resolve the story view again, so a page
                // change between gestures picks the new page.
                storyView = null;
                pullSwitchStart = false;
            } else {
                // Once a finish is pending, later releases start the story view's finish, unless
                // the spring-back is still running.
                if (!isResetAnim) {
                    if (storyView == null) {
                        setupCurrentView();
                    }
                    storyView.startFinish();
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mAlwaysInTapRegion = false;
            gestureHandler.removeMessages(LONG_PRESS);
            // A cancelled gesture ends like a release that closes nothing: the long press and a
            // pull-up end, and the story paused on down resumes.
            if (isLongPress) {
                onLongPressCancel();
                isLongPress = false;
                setCanScroll(true);
            }
            if (pullupStart && storyView != null) {
                storyView.onStopScroll();
            }
            if (!consumeUp && !(pullDownStart && getTop() >= maxPullDownSpace / 3)) {
                resumeAfterGesture();
            }
            consumeUp = false;
            pullupStart = false;
            storyView = null;
            pullSwitchStart = false;
            if (pullDownStart) {
                if (getTop() >= maxPullDownSpace / 3) {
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

        // Vertical pulls and long presses do not reach ViewPager, so they never drag pages
        // sideways.
        if (isCanScroll && !pullupStart && !pullDownStart) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    private void startResetAnim() {
        isResetAnim = true;
        // Animates a factor from 1 to 0 that scales the captured left and top toward 0 and moves
        // the scale back to 1. Example: a captured top of 120 at factor 0.5 moves the view by 60
        // minus its current top.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        //回弹
        final int scaledLeft = getLeft();
        final int scaledTop = getTop();
        final float scaled = getScaleX();
        animator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            // Each frame offsets by the difference between the target and the current position,
            // because offsetLeftAndRight and offsetTopAndBottom move relative to where the view is
            // now.
            StoryControlViewPager.this.offsetLeftAndRight((int) (scaledLeft * value - StoryControlViewPager.this.getLeft()));
            StoryControlViewPager.this.offsetTopAndBottom((int) (scaledTop * value - StoryControlViewPager.this.getTop()));
            float scale = scaled + (1 - scaled) * (1 - value);
            StoryControlViewPager.this.setScaleX(scale);
            StoryControlViewPager.this.setScaleY(scale);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isResetAnim = false;
                // Restores full opacity to the window background that onPullClose had faded.
                if (getContext() instanceof BaseLayoutActivity) {
                    ((BaseLayoutActivity) getContext()).getWindow().getDecorView().getBackground().setAlpha(255);
                }
            }
        });
        animator.setDuration(SWITCH_DURATION);
        animator.start();

    }


    /**
     * Moves the pager by vertical deltas and shrinks it as it goes down, with precent = top /
     * (maxPullDownSpace / 2) using integer division in the divisor. Horizontal delta and the event
     * are not used.
     */
    private void onPullClose(MotionEvent event, float offsetX, float offsetY) {
        int top = getTop();
        int bottom = maxPullDownSpace;
        Activity activity = null;
        if (offsetY > 0) {
            if (top > bottom) {
                return;
            }
            // Example: with bottom 400 and top 100, precent is 0.5, so a 20 px drag moves 10 px,
            // each side shrinks by half of dip2px(12), and the background alpha becomes 222. The
            // factor 1 - precent reaches zero at top 200 and turns negative past it, so downward
            // moves settle around that point.
            float precent = top * 1.0f / (bottom / 2);
            float offsetSpace = STools.dip2px(12) * precent;
            offsetTopAndBottom((int) (offsetY * (1 - precent)));
            setScaleX((getWidth() - offsetSpace * 2) / (getWidth()));
            setScaleY((getWidth() - offsetSpace * 2) / (getWidth()));
            if (getContext() instanceof BaseLayoutActivity) {
                activity = (BaseLayoutActivity) getContext();
                activity.getWindow().getDecorView().getBackground().setAlpha((int) (255 - precent * 65));
            }
        } else if (offsetY < 0) {

            // Moving up stops at a top of 0, and precent is clamped to 0..1 so the scale and alpha
            // stay in range.
            if (top + offsetY < 0) {
                offsetY = -top;
            }
            float precent = top * 1.0f / (bottom / 2);
            if (precent < 0) {
                precent = 0;
            }
            if (precent > 1) {
                precent = 1;
            }
            float offsetSpace = STools.dip2px(12) * precent;
            offsetTopAndBottom((int) (offsetY));
            setScaleX((getWidth() - offsetSpace * 2) / (getWidth()));
            setScaleY((getWidth() - offsetSpace * 2) / (getWidth()));
            if (getContext() instanceof BaseLayoutActivity) {
                activity = (BaseLayoutActivity) getContext();
                activity.getWindow().getDecorView().getBackground().setAlpha((int) (255 - precent * 65));
            }
        }

    }

    /**
     * Every gesture starts by resolving the current story view and pausing it. A down in the left
     * zone is passed on only if there is a previous snap or page to go back to.
     */
    public void onDown(MotionEvent e) {
        setupCurrentView();
        onPauseStory();
        if (leftRect.contains((int) e.getX(), (int) e.getY())) {
            if (storyView != null && (storyView.hasPreSnap() || getCurrentItem() > 0)) {
                if (storyView != null) {
                    storyView.onTapLeftDown();
                }
            }
        }
    }

    /**
     * True when the current gesture already moved the story, through a snap or page switch or a
     * pull up, so the release must not resume it.
     */
    boolean consumeUp = false;

    private void onTap(MotionEvent e) {
        // Taps are ignored while a page switch is animating.
        if (!isSwitchAnim) {
            onSingleClickCheck(e);
        }
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a width of 1080 gives a left zone of x 0 to 215 and a right zone from 216.
        // Rect.contains excludes the right edge, so x 216 counts as a right tap.
        int pos = (int) (w * 0.2);
        leftRect.set(0, 0, pos, h);
        rightRect.set(pos, 0, w, h);
    }

    private void onSingleClickCheck(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (leftRect.contains(x, y)) {
            switchPreSnap();
        } else if (rightRect.contains(x, y)) {
            switchNextSnap();
        }
    }

    private void switchPreSnap() {
        if (storyView == null) {
            return;
        }

        if (guidePreView != null) {
            BaseLayoutActivity activity = null;
            if (getContext() instanceof BaseLayoutActivity) {
                activity = (BaseLayoutActivity) getContext();
            }
            if (activity != null) {
                activity.removeView(guidePreView);
                guidePreView = null;
                Setting.getInstance().saveBoolean("GUIDE_STORY_PRE", true);
            }
        }

        // The story view handles the step inside its own snaps first; only when it reports false
        // does the pager go back a page. On the first page the tap does nothing and the story
        // resumes.
        consumeUp = storyView.switchPreSnap();

        if (!consumeUp) {
            if (getCurrentItem() > 0) {
                setCurrentItem(getCurrentItem() - 1, true, SWITCH_DURATION);
                consumeUp = true;
            }
        }
    }

    private void switchNextSnap() {
        if (storyView == null) {
            return;
        }

        if (guideNextView != null) {
            BaseLayoutActivity activity = null;
            if (getContext() instanceof BaseLayoutActivity) {
                activity = (BaseLayoutActivity) getContext();
            }
            if (activity != null) {
                activity.removeView(guideNextView);
                guideNextView = null;
                Setting.getInstance().saveBoolean("GUIDE_STORY_NEXT", true);
            }
        }

        // When the story has no next snap, onNext moves to the next page or closes the activity on
        // the last one. Either way the release does not resume the story.
        consumeUp = storyView.switchNextSnap();
        if (!consumeUp) {
            onNext();
            consumeUp = true;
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

    private void onResumeStory() {
        if (storyView != null) {
            storyView.onResume();
        } else {
            setupCurrentView();
            storyView.onResume();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void setupCurrentView() {
        // Asks the adapter for the item at the current index and uses the fragment's root view if
        // it implements IStoryView; otherwise storyView keeps its previous value.
        Fragment f = (Fragment) getAdapter().instantiateItem(this, getCurrentItem());

        View view = f.getView();
        if (view instanceof IStoryView) {
            storyView = (IStoryView) view;
        }
    }

    public void onNext() {
        // Example: with 3 pages, items 0 and 1 advance and item 2 finishes the activity.
        if (getCurrentItem() < getAdapter().getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, true, SWITCH_DURATION);
        } else {
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Returns false when no story view can be resolved, so the caller handles back itself;
     * otherwise the story view decides.
     */
    public boolean onBackPress() {
        if (storyView == null && getChildCount() > 0) {
            setupCurrentView();
        }

        if (storyView == null) {
            return false;
        } else {
            return storyView.onBackPress();
        }
    }

    public void setFinishNoAnim() {
        finishNoAnim = true;
    }

    private void dispatchLongPress() {
        // Turning scrolling off makes the pager stop intercepting and stop passing events to
        // ViewPager until the release or cancel turns it back on.
        isLongPress = true;
        onLongPressStart();
        setCanScroll(false);
        if (storyView != null) {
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
                    // LONG_PRESS is the only message this handler expects.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * While any guide is shown, a pull up cannot start.
     */
    private boolean isGuideMode() {
        return guideNextView != null || guidePreView != null || guideSwitchView != null;
    }

    public void showGuide(boolean hasNextSnap, boolean hasPreSnap) {
        // At most one guide is shown at a time. Each call shows the first unseen guide in the
        // order next, previous, switch, and then returns. An unseen guide whose snap is absent
        // blocks the later guides for that call.
        if (guideNextView != null || guidePreView != null || guideSwitchView != null) {
            return;
        }

        BaseLayoutActivity activity = null;
        if (getContext() instanceof BaseLayoutActivity) {
            activity = (BaseLayoutActivity) getContext();
        }

        if (activity == null) {
            return;
        }


        if (!Setting.getInstance().loadBoolean("GUIDE_STORY_NEXT", false)) {
            if (hasNextSnap) {
                guideNextView = LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_story_next, null);
                guideNextView.setAlpha(0);
                activity.addView(guideNextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Guides fade in from alpha 0 over 300 ms; the matching switch method or page drag
                // removes them and saves their flag.
                guideNextView.animate().alpha(1).setDuration(300).start();
            }
            return;
        }

        if (!Setting.getInstance().loadBoolean("GUIDE_STORY_PRE", false)) {
            if (hasPreSnap) {
                guidePreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_story_pre, null);
                guidePreView.setAlpha(0);
                activity.addView(guidePreView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                guidePreView.animate().alpha(1).setDuration(300).start();
            }
            return;
        }

        if (getAdapter() != null && getAdapter().getCount() > 1) {
            if (!Setting.getInstance().loadBoolean("GUIDE_STORY_SWITCH", false)) {
                guideSwitchView = LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_story_switch, null);
                guideSwitchView.setAlpha(0);
                activity.addView(guideSwitchView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                guideSwitchView.animate().alpha(1).setDuration(300).start();
            }
            return;
        }
    }
}
