/*
 * Watches global layout changes of an activity's content child to tell when the soft keyboard
 * shows or hides and reports this to a listener. Each change in visible window height compares the
 * root view height with the visible frame, minus status and navigation bar heights; a gap above a
 * quarter of the root height counts as a shown keyboard. When resizing is enabled it also sets the
 * content child's height, either to a remembered full size or to the space left above the
 * keyboard. The instance is kept alive only by the layout listener it registers.
 */
package com.norvotro.alligator.framework.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.norvotro.alligator.framework.base.BaseLayoutActivity;

public class ComposerKeyboardManager {
    private OnSoftKeyboardListener keyboardListener;
    private View mChildOfContent;
    private View contentView;
    private int usableHeightPrevious;
    private int statusHeight;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int contentHeight;
    /**
     * hasHide starts true so that onHide is not sent before any onShow.
     */
    private boolean hasHide = true;
    private boolean needResize;
    private boolean needOriginalSize;
    /**
     * -1 marks that no full size has been recorded yet; the first layout change fills it in.
     */
    private int originalSize = -1;

    /**
     * Last keyboard height sent to onShow; onHide reports the same value.
     */
    private int keyboardHeigth = 0;


    private int heightDifference;
    private int navigationHeight;

    /**
     * The new instance is not returned; the layout listener registered in the constructor keeps it
     * reachable.
     */
    public static void assistActivity(BaseLayoutActivity activity, OnSoftKeyboardListener keyboardListener, boolean needResize, boolean needOriginalSize) {
        new ComposerKeyboardManager(activity, keyboardListener, needResize, needOriginalSize);
    }

    public static void assistActivity(BaseLayoutActivity activity, OnSoftKeyboardListener keyboardListener, boolean needResize) {
        new ComposerKeyboardManager(activity, keyboardListener, needResize, false);
    }


    public static void assistActivity(BaseLayoutActivity activity, OnSoftKeyboardListener keyboardListener){
        new ComposerKeyboardManager(activity,keyboardListener,false,false);
    }



    private ComposerKeyboardManager(final BaseLayoutActivity baseActivity, OnSoftKeyboardListener keyboardListener, boolean needResize, boolean needOriginalSize) {
        // Below Lollipop navigationHeight is never set and stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusHeight = DisplayUtils.getStatusBarHeight(baseActivity);
            navigationHeight = DisplayUtils.getNavigationBarHeight(baseActivity);
        } else {
            statusHeight = DisplayUtils.getStatusBarHeight(baseActivity);
        }
        /*
         * 针对全屏需要特殊处理 虚拟键盘的兼容
         */
        if (baseActivity.isFullScreen()) {
            // A full-screen activity has no status bar inset, so none is subtracted in the height
            // calculation.
            statusHeight = 0;
        }
        this.needOriginalSize = needOriginalSize;
        this.keyboardListener = keyboardListener;
        this.needResize = needResize;
        contentView = baseActivity.getBaseView();
        FrameLayout contentFrameLayout = baseActivity.findViewById(android.R.id.content);
        mChildOfContent = contentFrameLayout.getChildAt(0);



        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Once a keyboard height is known, the full size is recomputed as the
                        // visible height plus the keyboard height on every layout pass.
                        if(keyboardHeigth>0){
                            originalSize = computeUsableHeight()+keyboardHeigth;
                        }
                        possiblyResizeChildOfContent();
                    }
                });

        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
                .getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView()
                    .getHeight();
            // Example: root 2000, visible 1100, status bar 60, navigation bar 120 gives 720, which
            // is above 2000 / 4 = 500 and so counts as a shown keyboard.
            int heightDifference = usableHeightSansKeyboard - usableHeightNow - statusHeight - navigationHeight;
            if (originalSize == -1) {
                originalSize = usableHeightNow + heightDifference;
            }
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                if (needResize) {
                    if (needOriginalSize) {
                        frameLayoutParams.height = originalSize;
                    } else {
                        frameLayoutParams.height = usableHeightSansKeyboard
                                - heightDifference-navigationHeight;
                    }
                }
                // The local heightDifference hides the field; comparing with the field sends
                // onShow only when the keyboard height changes.
                if (keyboardListener != null
                        && this.heightDifference != heightDifference) {
                    this.heightDifference = heightDifference;
                    keyboardHeigth = heightDifference;
                    keyboardListener.onShow(heightDifference);
                }

                hasHide = false;
            } else {
                // keyboard probably just became hidden
                this.heightDifference = 0;
                // contentHeight keeps the largest content height seen, which is restored as the
                // child height once the keyboard hides.
                if (contentHeight < contentView.getHeight()) {
                    contentHeight = contentView.getHeight();
                }
                if (keyboardListener != null && !hasHide) {
                    keyboardListener.onHide(keyboardHeigth);
                }
                if (needResize) {
                    frameLayoutParams.height = contentHeight;
                }
                hasHide = true;
            }
            // usableHeightPrevious is updated only here, so without resizing it stays 0 and the
            // check at the top passes whenever the visible height is nonzero.
            if (needResize) {
                mChildOfContent.requestLayout();
                usableHeightPrevious = usableHeightNow;
                mChildOfContent.setLayoutParams(frameLayoutParams);
            }
        }
    }

    /**
     * 键盘显示与隐藏监听
     */
    public interface OnSoftKeyboardListener {
        void onShow(int keyBoardHeight);

        void onHide(int keyBoardHeight);
    }

    /**
     * Height of the visible part of the window, which shrinks by the keyboard's height while the
     * keyboard is shown.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }


    private int getBottomSize(){
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
