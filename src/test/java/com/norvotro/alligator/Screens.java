package com.norvotro.alligator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the screen tests do to a screen: find and tap a view by the text it shows or at a point,
 * choose in a bottom sheet, see which activity was started, and let the main thread run what a tap
 * posted, or let time pass.
 */
public final class Screens {

    private Screens() {
    }

    /** The screen's text view that shows this string, or null. */
    public static View find(Activity activity, int text) {
        return find(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the screen's text view that shows this string. */
    public static void clickText(Activity activity, int text) {
        find(activity, text).performClick();
        idle();
    }

    /** Taps the row at this index of the bottom sheet shown last (a view.BottomDialog). */
    public static void chooseInSheet(int index) {
        View sheet = ShadowDialog.getLatestDialog().findViewById(android.support.design.R.id.design_bottom_sheet);
        ((RecyclerView) ((ViewGroup) sheet).getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    /** The activity started last (from any context), or null if none. */
    public static Intent lastStarted() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the manifest's launcher activity (MAIN, LAUNCHER), as the home screen of the device does. */
    @SuppressWarnings("unchecked")
    public static Activity startLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).create().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets this much of the main thread's time pass, while the background threads run. */
    public static void settle(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A quick tap on the view at this point of it (fractions of its width and height). */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        float atX = view.getWidth() * x;
        float atY = view.getHeight() * y;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, atX, atY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, atX, atY, 0));
        idle();
    }
}
