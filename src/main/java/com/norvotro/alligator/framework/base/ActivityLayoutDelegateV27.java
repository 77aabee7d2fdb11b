/*
 * Measures the notch from the display cutout on Android 9 (API 28) and later, and lets the window
 * draw into it. getNotchSize defers its lookup with decorView.post because root insets are null
 * until the decor view is attached. The result therefore reaches notchSizeCall on the main thread
 * after getNotchSize has returned.
 */
package com.norvotro.alligator.framework.base;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.norvotro.core.utils.Func;

/**
 * Android 9 and up: the notch comes from the window's display cutout, known once the window is
 * attached.
 */
@RequiresApi(Build.VERSION_CODES.P)
class ActivityLayoutDelegateV27 extends ActivityLayoutDelegate {

    ActivityLayoutDelegateV27(BaseLayoutActivity activity) {
        super(activity);
    }

    @Override
    protected void getNotchSize(final Func<int[]> notchSizeCall) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(() -> {
            WindowInsets insets = decorView.getRootWindowInsets();
            // Missing insets and a missing cutout both report {0, 0}.
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout == null) {
                notchSizeCall.run(new int[]{0, 0});
                return;
            }
            // The width is the widest cutout rect that starts at the screen's top edge. For
            // example, top rects 200 px and 80 px wide give 200, and rects lower down are ignored.
            int width = 0;
            for (Rect rect : cutout.getBoundingRects()) {
                if (rect.top == 0) {
                    width = Math.max(width, rect.width());
                }
            }
            // The height is the top safe inset. With no rect at the top edge, this yields width 0
            // but possibly a nonzero height.
            notchSizeCall.run(new int[]{width, cutout.getSafeInsetTop()});
        });
    }

    @Override
    protected void applyUseNotch() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // SHORT_EDGES lets the window extend into a cutout on the short screen edges. The changed
        // params only take effect through the setAttributes call that follows.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(params);
    }
}
