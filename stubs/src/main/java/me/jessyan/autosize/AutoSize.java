// Stand-in for me.jessyan.autosize.AutoSize of AndroidAutoSize (not served): only what the app
// calls. This stand-in adapts no screen (every activity keeps the device's density), so cancelling
// the adaptation of an activity puts its display metrics back to those of the application.
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class AutoSize {

    private AutoSize() {
    }

    public static void cancelAdapt(Activity activity) {
        DisplayMetrics device = activity.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = device.density;
        metrics.densityDpi = device.densityDpi;
        metrics.scaledDensity = device.scaledDensity;
    }
}
