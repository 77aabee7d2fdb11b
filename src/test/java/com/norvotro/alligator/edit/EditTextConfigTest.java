package com.norvotro.alligator.edit;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.norvotro.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = EditTextConfigTest.App.class)
public class EditTextConfigTest {

    public static class App extends CoreApplication {
    }

    @Test
    public void backgroundColourTurnsUnreadableTextWhiteOrBlackAndLeavesContrastAlone() {
        EditTextConfig config = new EditTextConfig();

        // Light text stays on a dark blue background.
        config.textColor = Color.YELLOW;
        config.setBackGroundColor(0xFF1A237E);
        assertEquals(Color.YELLOW, config.textColor);

        // Dark grey text on that dark background becomes white.
        config.textColor = 0xFF424242;
        config.setBackGroundColor(0xFF1A237E);
        assertEquals(Color.WHITE, config.textColor);

        // White text on a light yellow background becomes black.
        config.setBackGroundColor(0xFFFFF59D);
        assertEquals(Color.BLACK, config.textColor);

        // Black text stays on the light background; pure red counts as dark, so black turns white.
        config.setBackGroundColor(Color.LTGRAY);
        assertEquals(Color.BLACK, config.textColor);
        config.setBackGroundColor(Color.RED);
        assertEquals(Color.WHITE, config.textColor);
    }
}
