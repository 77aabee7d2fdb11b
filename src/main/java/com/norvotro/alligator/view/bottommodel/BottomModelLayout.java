/*
 * Manages a stack of bottom sheets inside a CoordinatorLayout. Each entry pairs a
 * BottomModelFragment with its view and its own BottomModelBehavior, and the last entry in the
 * list is the sheet the user sees. Starting a fragment builds an entry, pushes it and collapses it
 * on its first pre-draw, while the previous sheet is pushed aside with a stop animation; going
 * back hides the top sheet and restores the one below it with an optional result. One shared
 * callback keeps the showing flags, fans state and offset out to registered listeners and fades a
 * dim outside view. Touches on that view turn a tap into hide and a vertical drag into a scroll of
 * the top sheet.
 */
package com.norvotro.alligator.view.bottommodel;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.norvotro.alligator.R;
import com.norvotro.core.utils.ResUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class BottomModelLayout extends CoordinatorLayout {

    /**
     * Fraction of the screen height used for defaultHeight; on a 2000 px tall display this gives
     * 1600 px.
     */
    private static final float DEFAULT_HEIGHT_PERCENT = 0.8f;
    /**
     * Full-size dim layer, added in init before any sheet; its alpha follows the slide offset of
     * the shared callback.
     */
    private View outSideView;
    /**
     * Sheet stack, with the last element always treated as the top, visible sheet.
     */
    private List<StackInfo> stacks = new ArrayList<>();
    private int defaultHeight;
    private final List<BottomModelStateCallback> stateCallbackList = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * True while index 0 holds a sheet set by setDefaultBottomFragment, which is hidden rather
     * than removed when the stack is closed with animation.
     */
    private boolean hasDefaultFragment;
    /**
     * isShowing is read by the outside touch listener and isShow(); isStart makes the shared
     * callback call fragment.show() only once per showing.
     */
    private boolean isShowing = false;
    private boolean isStart = false;
    OnBottomFragmentRequestCallback bottomFragmentRequestCallback;

    public BottomModelLayout(@NonNull Context context) {
        this(context, null);
    }

    public BottomModelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomModelLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * When this stays null, StackInfo falls back to the support FragmentManager of the context,
     * which works only if the context is a FragmentActivity.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private void init() {
        // Fragment transactions in StackInfo use this layout's id as their container, so an id
        // must exist.
        if (getId() == View.NO_ID) {
            setId(R.id.bottom_model_layout);
        }
        // Computed once from the display height at construction, e.g. 1000 px tall gives 800 px.
        defaultHeight = (int) (getResources().getDisplayMetrics().heightPixels * DEFAULT_HEIGHT_PERCENT);
        outSideView = new View(getContext());
        outSideView.setBackgroundColor(ResUtils.getColor(R.color.color_dark_p50));
        // Starts fully transparent and only becomes visible as onSlide reports offsets at or below
        // zero.
        outSideView.setAlpha(0);
        addView(outSideView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // onDown returns true so the detector keeps getting the rest of the gesture; a tap hides
        // the top sheet, a scroll passes distanceY to it, and a fling is consumed without action.
        final GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                hide();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scroll(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }
        });
        outSideView.setOnTouchListener(new OnTouchListener() {
            // Decided at ACTION_DOWN and kept for the whole gesture, so a drag that begins on the
            // sheet is never handled here.
            boolean needProcess;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowing) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        View currentView = getCurrentView();
                        needProcess = true;
                        if (currentView != null) {
                            // only touches above the current sheet are handled here
                            needProcess = event.getY() < currentView.getTop();
                        }
                    } else if (needProcess && event.getAction() == MotionEvent.ACTION_UP) {
                        // ACTION_UP settles the drag on the behavior before the detector also
                        // receives the event.
                        stopScroll();
                    }
                    if (needProcess) {
                        return gestureDetectorCompat.onTouchEvent(event);
                    }
                }
                // Returning false when nothing is showing lets touches pass through to views
                // underneath.
                return false;
            }
        });
    }

    /**
     * Only the colour changes; the alpha still comes from the slide offset.
     */
    public void enableBackground(boolean enable) {
        if (!enable) {
            outSideView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            outSideView.setBackgroundColor(ResUtils.getColor(R.color.color_dark_p50));
        }
    }

    /**
     * Returns the top sheet's view, or null on an empty stack.
     */
    View getCurrentView() {
        if (stacks.size() > 0) {
            return stacks.get(stacks.size() - 1).view;
        }
        return null;
    }

    /**
     * Set by scroll and cancel, cleared by stopScroll, so stopScroll reaches the behavior only
     * after one of those calls.
     */
    private boolean isScrolling = false;

    public void scroll(float dy) {
        if (stacks.size() > 0) {
            isScrolling = true;
            stacks.get(stacks.size() - 1).behavior.scroll((int) dy);
        }
    }

    public void stopScroll() {
        if (isScrolling && stacks.size() > 0) {
            isScrolling = false;
            stacks.get(stacks.size() - 1).behavior.stopScroll();
        }
    }


    /**
     * Drops every current entry without animation, including any earlier default, then adds the
     * fragment as the single hidden bottom entry wired straight to the shared callback; it appears
     * only after show().
     */
    public void setDefaultBottomFragment(final BottomModelFragment fragment) {
        backAllStack(false);
        StackInfo stackInfo = StackInfo.newStack(fragment, getContext(), fragmentManager, BottomModelLayout.this);
        stackInfo.behavior.setBottomSheetCallback(callback);
        stacks.add(stackInfo);
        hasDefaultFragment = true;
    }

    public void startBottomFragment(Class<?> clazz, Bundle arguments) {
        try {
            // Needs a public no-argument constructor; on a reflection failure the stack trace is
            // printed and nothing is started.
            BottomModelFragment fragment = (BottomModelFragment) clazz.getConstructor().newInstance();
            fragment.setArguments(arguments);
            startBottomFragment(fragment);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void startBottomFragment(final BottomModelFragment fragment) {
        final StackInfo info = StackInfo.newStack(fragment, getContext(), fragmentManager, BottomModelLayout.this);
        // A sheet opened onto an empty or hidden stack also drives the shared callback, so the dim
        // layer and listeners follow its first slide in.
        final boolean isFirst = stacks.size() == 0 || !isShow();
        info.behavior.setBottomSheetCallback(new SimpleBottomCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Once collapsed, the sheet switches to the shared callback and its fragment is
                // told it is shown.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    isShowing = true;
                    info.behavior.setBottomSheetCallback(callback);
                    fragment.show();
                }
                if (isFirst) {
                    callback.onStateChanged(bottomSheet, newState);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (isFirst) {
                    callback.onSlide(bottomSheet, slideOffset);
                }
                // The fragment gets every offset during the opening, whether or not it is the
                // first sheet.
                fragment.onBottomScrollOffset(slideOffset);
            }
        });
        stacks.add(info);
        // Waits until the new view is laid out before collapsing it, so the behavior has measured
        // sizes to animate with.
        info.view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                info.behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (stacks.size() >= 2) {
                    final StackInfo pre = stacks.get(stacks.size() - 2);
                    // A sheet below that is already hidden is left alone; otherwise its callback
                    // is replaced so its offsets reach only its own fragment and no longer move
                    // the dim layer.
                    if (pre.behavior.mState != BottomSheetBehavior.STATE_HIDDEN) {
                        pre.behavior.setBottomSheetCallback(new SimpleBottomCallback() {
                            @Override
                            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                                pre.fragment.onBottomScrollOffset(slideOffset);
                            }
                        });
                        pre.fragment.hide();
                        // The sheet below animates relative to the new sheet's mMaxOffset.
                        pre.behavior.startStopAnim(info.behavior.mMaxOffset);
                    }
                }
                // The listener is one-shot; returning false skips drawing this frame.
                info.view.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * The top fragment is popped with animation and its result goes to the sheet below; a fragment
     * deeper in the stack is removed at once and its result is dropped.
     */
    void finishBottomFragment(BottomModelFragment fragment, Bundle result) {
        if (stacks.size() > 0) {
            if (stacks.get(stacks.size() - 1).fragment == fragment) {
                backStack(result);
            } else {
                StackInfo stackInfo = findStackInfo(fragment);
                if (stackInfo != null) {
                    stacks.remove(stackInfo);
                    StackInfo.removeStack(stackInfo, getContext(), fragmentManager);
                }
            }
        }
    }

    StackInfo findStackInfo(BottomModelFragment fragment) {
        for (StackInfo s : stacks) {
            if (s.fragment == fragment) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns true when the back press was consumed. With only the default sheet left, it is
     * hidden if showing, otherwise false lets the caller handle back.
     */
    public boolean onBackStack() {
        if (stacks.size() > 0) {
            if (stacks.size() == 1 && hasDefaultFragment) {
                if (isShow()) {
                    hide();
                    return true;
                } else {
                    return false;
                }
            }
            backStack(null);
            return true;
        } else {
            return false;
        }
    }

    private void backStack(Bundle result) {
        boolean needTrigger = false;
        // Popping the default entry clears the flag so later logic no longer protects index 0.
        if (stacks.size() == 1 && hasDefaultFragment) {
            hasDefaultFragment = false;
        }
        final StackInfo old = stacks.remove(stacks.size() - 1);
        if (stacks.size() == 0) {
            needTrigger = true;
        }
        // If the new top was pushed aside (isStop), it receives the result, gets the shared
        // callback back and plays its start animation; then the old sheet hides silently. If it
        // was not stopped, or the stack is now empty, the old sheet's hiding drives the shared
        // callback, whose HIDDEN handling closes the rest.
        if (stacks.size() > 0) {
            StackInfo p = stacks.get(stacks.size() - 1);
            needTrigger = !p.behavior.isStop();
            if (!needTrigger) {
                if (result != null) p.fragment.onFragmentResult(result);
                p.behavior.setBottomSheetCallback(callback);
                p.fragment.show();
                p.behavior.startStartAnim();
            }
        }
        final boolean finalNeed = needTrigger;
        old.behavior.setBottomSheetCallback(new SimpleBottomCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The fragment is removed only once the hide animation reaches HIDDEN.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    StackInfo.removeStack(old, getContext(), fragmentManager);
                }
                if (finalNeed) {
                    callback.onStateChanged(bottomSheet, newState);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (finalNeed) {
                    callback.onSlide(bottomSheet, slideOffset);
                }
            }
        });
        old.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Walks from top to bottom, removing each entry through the fragment manager. With animation
     * the default entry at index 0 is kept, reset and hidden, and the method returns; without it,
     * the default is removed like any other entry.
     */
    private void backAllStack(boolean animated) {
        for (int i = stacks.size() - 1; i >= 0; i--) {
            if (i == 0 && hasDefaultFragment) {
                if (animated) {
                    final StackInfo info = stacks.get(0);
                    info.behavior.setStateInternal(BottomSheetBehavior.STATE_HIDDEN);
                    info.behavior.setBottomSheetCallback(callback);
                    info.behavior.resetPauseState();
                    info.fragment.hide();
                    return;
                } else {
                    hasDefaultFragment = false;
                }
            }
            StackInfo.removeStack(stacks.remove(i), getContext(), fragmentManager);
        }
    }

    public void hide() {
        hide(true);
    }

    public boolean isShow() {
        return isShowing;
    }

    public void addBottomModelStateCallback(BottomModelStateCallback callback) {
        stateCallbackList.add(callback);
    }

    /**
     * Collapses the top sheet and sets isShowing at once, before any state callback; does nothing
     * on an empty stack.
     */
    public void show() {
        if (stacks.size() > 0) {
            stacks.get(stacks.size() - 1).behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            isShowing = true;
        }
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    void onBottomRequest(BottomModelFragment fragment, Bundle request) {
        onBottomRequest(fragment, request, null);
    }

    /**
     * Requests are dropped when no listener is registered.
     */
    void onBottomRequest(BottomModelFragment fragment, Bundle request, Object data) {
        if (bottomFragmentRequestCallback != null) {
            bottomFragmentRequestCallback.onBottomRequest(fragment, request, data);
        }
    }

    /**
     * Hides the top sheet either through its animated HIDDEN state or through directHide.
     */
    public void hide(boolean animated) {
        if (animated) {
            if (stacks.size() > 0) {
                stacks.get(stacks.size() - 1).behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } else {
            if (stacks.size() > 0) {
                stacks.get(stacks.size() - 1).behavior.directHide();
            }
        }
    }

    /**
     * Marks isScrolling so that a following stopScroll still reaches the top behavior while it
     * hides.
     */
    public void cancel() {
        if (stacks.size() > 0) {
            isScrolling = true;
            stacks.get(stacks.size() - 1).behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Holds a single listener; a new registration replaces the previous one.
     */
    public void registerBottomFragmentRequestCallback(OnBottomFragmentRequestCallback bottomFragmentRequestCallback) {
        this.bottomFragmentRequestCallback = bottomFragmentRequestCallback;
    }

    /**
     * Listeners receive every state and offset seen by the shared callback.
     */
    public interface BottomModelStateCallback {
        void onStateChange(int newState);

        void onOffset(float offset);
    }

    public interface OnBottomFragmentRequestCallback {
        void onBottomRequest(BottomModelFragment from, Bundle request, Object data);
    }

    /**
     * Shared callback used by the visible sheet and by a first or last sheet while it animates.
     */
    private BottomModelBehavior.BottomSheetCallback callback = new BottomModelBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Reaching HIDDEN closes the stack with animation and resets both flags, so the next
            // COLLAPSED or EXPANDED shows the top fragment again.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                backAllStack(true);
                isShowing = false;
                isStart = false;
            }
            if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_EXPANDED) {
                isShowing = true;
                if (!isStart) {
                    isStart = true;
                    if (stacks.size() > 0) {
                        stacks.get(stacks.size() - 1).fragment.show();
                    }
                }
            }
            for (BottomModelStateCallback s : stateCallbackList) {
                s.onStateChange(newState);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            for (BottomModelStateCallback s : stateCallbackList) {
                s.onOffset(slideOffset);
            }
            // Offsets at or below zero map straight to alpha, e.g. -0.25 gives 0.75; positive
            // offsets leave the alpha unchanged.
            if (slideOffset <= 0) {
                outSideView.setAlpha(1 + slideOffset);
            }
            if (stacks.size() > 0) {
                stacks.get(stacks.size() - 1).fragment.onBottomScrollOffset(slideOffset);
            }
        }
    };

    /**
     * One stack entry: the fragment, the view it created, and the behavior attached to that view.
     */
    static class StackInfo {
        BottomModelFragment fragment;
        BottomModelBehavior behavior;
        View view;

        /**
         * Links the fragment to the layout, builds its view by calling onCreateView directly with
         * this layout as parent, and attaches a new behavior that starts hidden with the
         * fragment's default height as peek height.
         */
        static StackInfo newStack(final BottomModelFragment fragment, final Context context, FragmentManager fragmentManager, BottomModelLayout layout) {
            fragment.setBottomModelLayout(layout);
            StackInfo info = new StackInfo();
            info.fragment = fragment;
            info.fragment.setContext(context);
            final View view = fragment.onCreateView(LayoutInflater.from(context), layout, null);
            info.view = view;
            // A view tagged with the need_min_height string is given the fragment's default height
            // as its minimum height.
            if (ResUtils.getString(R.string.need_min_height).equals(view.getTag())) {
                view.setMinimumHeight(fragment.getDefaultHeight());
            }
            LayoutParams p;
            // Only width and height are copied into new CoordinatorLayout params so a behavior can
            // be set on them.
            if (view.getLayoutParams() != null) {
                p = new LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
            } else {
                p = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
            }
            BottomModelBehavior b = new BottomModelBehavior(context);
            info.behavior = b;
            b.setPeekHeight(fragment.getDefaultHeight());
            b.setState(BottomSheetBehavior.STATE_HIDDEN);
            p.setBehavior(b);
            view.setLayoutParams(p);
            FragmentManager manager = fragmentManager;
            if (fragmentManager == null && context instanceof FragmentActivity) {
                manager = ((FragmentActivity) context).getSupportFragmentManager();
            }
            // commitNow adds the fragment before this returns, so the entry is complete when
            // pushed.
            manager.beginTransaction().add(layout.getId(), fragment).commitNow();
            return info;
        }

        /**
         * The callback is cleared first so the removed sheet sends no further events; taking the
         * entry out of the stack list is the caller's job.
         */
        static void removeStack(final StackInfo stack, final Context context, FragmentManager fragmentManager) {
            stack.behavior.setBottomSheetCallback(null);
            FragmentManager manager = fragmentManager;
            if (fragmentManager == null && context instanceof FragmentActivity) {
                manager = ((FragmentActivity) context).getSupportFragmentManager();
            }
            manager.beginTransaction().remove(stack.fragment).commitNow();
        }
    }

    /**
     * Empty base callback so anonymous callbacks override only the events they need.
     */
    private static class SimpleBottomCallback extends BottomModelBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    }
}
