package com.norvotro.alligator.framework.base;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.core.utils.Func;

/**
 * Lays a BaseLayoutActivity's window out for its view mode and finds the screen's notch; the
 * notch is found per Android version by the subclasses.
 */
abstract class ActivityLayoutDelegate {
    protected final BaseLayoutActivity activity;

    ActivityLayoutDelegate(BaseLayoutActivity activity) {
        this.activity = activity;
    }

    /**
     * Hands {notch width, notch height} in pixels to notchSizeCall, {0, 0} without a notch.
     */
    protected abstract void getNotchSize(Func<int[]> notchSizeCall);

    /**
     * Lets the content reach into the notch area.
     */
    protected abstract void applyUseNotch();

    void setViewMode(BaseLayoutActivity.TOOLBAR_MODE mode) {
        Window window = activity.getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        switch (mode) {
            case FULL_SCREEN_OVERLY_NOTCH:
                applyUseNotch();
                // the rest as FULL_SCREEN
            case FULL_SCREEN:
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                break;
            case OVERLY:
                // The content runs under a clear status bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | lightStatusBarFlag();
                break;
            case TRANS:
                // Clear status and navigation bars; margins keep the content out from under them.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | lightStatusBarFlag();
                activity.setRootViewTopMargin(DisplayUtils.getStatusBarHeight(activity));
                activity.setRootViewBottomMargin(activity.getNavHeight());
                break;
            default:
                // NORMAL: the content sits below a status bar in the window's white.
                if (lightStatusBarFlag() != 0) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.WHITE);
                }
                flags |= lightStatusBarFlag();
                break;
        }
        activity.setSystemUiVisibility(flags);
    }

    /**
     * Dark status bar icons where the activity asks for them and the system can draw them.
     */
    private int lightStatusBarFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.getStatusFontColor() == BaseLayoutActivity.STATUS_FONT_COLOR.DARK
                ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
    }
}
