package com.norvotro.alligator.utils;

import android.graphics.Color;

/**
 * Colour helpers for choosing readable text over a background.
 */
public class ColorsUtils {

    /**
     * True when the colour's perceived brightness (0.299 R + 0.587 G + 0.114 B) is below half of
     * full scale. Alpha is ignored: black and 0xFF333333 are dark, white and yellow are not.
     */
    public static boolean isColorDark(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 255 / 2.0;
    }
}
