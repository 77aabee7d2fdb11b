package com.norvotro.alligator.framework.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.norvotro.core.CoreApplication;
import com.norvotro.core.utils.STools;

/**
 * Screen and system bar sizes in pixels.
 */
public class DisplayUtils {

    public static int getScreenWidth() {
        return STools.getScreenInfo(CoreApplication.getApplication())[0];
    }

    public static int getScreenHeight() {
        return STools.getScreenInfo(CoreApplication.getApplication())[1];
    }

    /**
     * The system's status bar height, or 0 if it declares none.
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The height the navigation bar takes from the bottom of the display: 0 when there is none
     * on screen.
     */
    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
