/*
 * Starts two BaseLayoutActivity subclasses under Robolectric with a plain CoreApplication and
 * checks the window flags and system UI visibility that each view mode sets. FullScreen records
 * every notch report and installs its own content view, so the test can count the reports and find
 * the content under base_root_content_layout; Normal overrides nothing, so it shows the default
 * mode. The main looper is idled after setup because the notch is handed back only once the window
 * is attached, and the toast hides on a delay.
 */
package com.norvotro.alligator.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norvotro.alligator.R;
import com.norvotro.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Screens on BaseLayoutActivity: the window laid out for the screen's view mode, the notch
 * handed back once the window is up, and the content inside the base layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseLayoutActivityTest.App.class)
public class BaseLayoutActivityTest {

    public static class App extends CoreApplication {
    }

    /**
     * Laid out as the story, camera and profile-detail screens are.
     */
    public static class FullScreen extends BaseLayoutActivity {
        /**
         * One entry per initNotchView call, holding the height passed in.
         */
        final List<Integer> notches = new ArrayList<>();
        View content;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            content = new View(this);
            setContentView(content);
        }

        @Override
        protected TOOLBAR_MODE getViewMode() {
            // The mode under test; the window and visibility asserts follow from it.
            return TOOLBAR_MODE.FULL_SCREEN_OVERLY_NOTCH;
        }

        @Override
        protected void initNotchView(int height) {
            notches.add(height);
        }
    }

    public static class Normal extends BaseLayoutActivity {
    }

    @Test
    public void fullScreenOverNotchScreenReachesIntoTheCutoutAndGetsItsContentUnderTheToast() {
        FullScreen activity = Robolectric.buildActivity(FullScreen.class).setup().get();
        // Runs the work posted after the window attached, which is when the notch is reported.
        shadowOf(Looper.getMainLooper()).idle();

        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.layoutInDisplayCutoutMode);
        assertNotEquals(0, window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotEquals(0, activity.visibility & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The notch is read once the window is attached; this display has none.
        assertEquals(1, activity.notches.size());
        // One report, holding no notch, since the test display has no cutout.
        assertEquals(0, activity.getNotchSize());

        ViewGroup root = activity.findViewById(R.id.base_root_content_layout);
        assertSame(activity.content, root.getChildAt(0));
        // The toast is added to the base layout after the content, at child index 1, and shown for
        // 1000 ms.
        activity.showToast("saved", 1000);
        shadowOf(Looper.getMainLooper()).idle();
        View toast = root.getChildAt(1);
        assertEquals(View.VISIBLE, toast.getVisibility());
        // Idling for 1100 ms passes the 1000 ms shown time by 100 ms, so the toast is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, toast.getVisibility());
    }

    @Test
    public void normalScreenKeepsTheStatusBarWithDarkIcons() {
        Normal activity = Robolectric.buildActivity(Normal.class).setup().get();

        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The normal mode keeps the status bar and asks for dark icons on it, and does not lay the
        // content out under it.
        assertNotEquals(0, activity.visibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertTrue((activity.visibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0);
    }
}
