/*
 * Checks that detaching CubeAnimLayout after its first flip has started leaves the front face at
 * rest and that no further flip runs later.
 */
package com.norvotro.alligator.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The two faces that CubeAnimLayout flips while it is attached.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeAnimLayoutTest {

    @Test
    public void aFlipCutShortByADetachQueuesNoOther() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CubeAnimLayout cube = new CubeAnimLayout(activity);
        View front = new View(activity);
        // Both faces carry the same tag, as in the layout files that use this view.
        front.setTag("cube_tag");
        View back = new View(activity);
        back.setTag("cube_tag");
        cube.addView(front);
        cube.addView(back);
        // Called by hand, since the faces were added in code rather than inflated.
        cube.onFinishInflate();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(cube);
        // the first flip starts 1.5 s after attach
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        // The clock stops 1 ms short of the start and runOneTask then runs the one pending task.
        shadowOf(Looper.getMainLooper()).runOneTask();

        root.removeView(cube);
        // 2 s is past the point where another flip would be due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        // Rotation 0 and full alpha mean the front face was left as it started.
        assertEquals(0, front.getRotationX(), 0);
        assertEquals(1, front.getAlpha(), 0);
    }
}
