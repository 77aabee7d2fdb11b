/*
 * Holds the style of one text overlay (colors, background mode, alignment, scale and text) plus
 * shared size and shadow constants. changeColor sends a picked color to the background or to the
 * text, depending on background mode. A background change may flip the text to white or black for
 * contrast.
 */
package com.norvotro.alligator.edit;

import android.graphics.Color;
import android.view.Gravity;

import com.norvotro.alligator.utils.ColorsUtils;
import com.norvotro.core.utils.STools;

public class EditTextConfig {

    /**
     * 12dp converted to pixels once, when the class loads.
     */
    public static final float BASE_TEXT_SIZE = STools.dip2px(12);
    public static final float LINESPACING_MULTIPLIER = 1.13f; // fit 行距
    public static final float DEFAULT_TEXT_SIZE_SCALE = 2.0f;
    public static final float MAX_TEXT_SIZE_SCALE = 6.6f;
    public static final int SHADOW_RADIUS = 2;
    public static final int SHADOW_COLOR = 0x33000000;
    public static final int SHADOW_X = 0;
    public static final int SHADOW_Y = 2;

    public static final boolean TEXT_STYLE_BOLD = true;

    public int textColor = Color.WHITE;
    public int backGroundColor = Color.WHITE;
    public boolean isBackgroundMode = false;
    public float backgroundAlpha = 1f;
    public int gravity = Gravity.CENTER;
    public float textScale = DEFAULT_TEXT_SIZE_SCALE;

    public String message;

    public String uniqueCode;

    /**
     * True only for white text without a background.
     */
    public boolean needShadow() {
        return textColor == Color.WHITE && !isBackgroundMode;
    }

    public void changeColor(int color) {
        if (isBackgroundMode) {
            setBackGroundColor(color);
        } else {
            setTextColor(color);
        }
    }

    /**
     * Keeps text readable. A dark background with dark text turns the text white, and a light
     * background with light text turns it black. A dark background with light text, or the
     * reverse, is left as it is.
     */
    public void setBackGroundColor(int backGroundColor) {
        this.backGroundColor = backGroundColor;
        if (ColorsUtils.isColorDark(this.backGroundColor) && ColorsUtils.isColorDark(this.textColor)) {
            this.textColor = Color.WHITE;
        } else if (!ColorsUtils.isColorDark(this.backGroundColor) && !ColorsUtils.isColorDark(this.textColor)) {
            this.textColor = Color.BLACK;
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

}
