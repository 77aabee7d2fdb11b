/*
 * Lists the camera's recording modes and looks up each mode's icon, recording time limits and
 * colors. The three arrays are indexed by ordinal(), so their entries must stay in the same order
 * as the constants. A new constant needs a new entry in each array, or the getters throw
 * ArrayIndexOutOfBoundsException.
 */
package com.norvotro.alligator.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.norvotro.alligator.R;

public enum CameraMode {
    LOOP, BACKWARD, NORMAL, SLOMO, TIME_LAPSE, HANDS_FREE;
    private static final int[] MODE_DRAWABLE_RES = {
            R.drawable.ic_loop,
            R.drawable.ic_backward,
            0,
            R.drawable.ic_slomo,
            R.drawable.ic_timelapes,
            R.drawable.ic_handsfree,
    };
    /**
     * Example: SLOMO has ordinal 3, so getMaxRecordTime returns 6000 and getMinRecordTime returns
     * 800.
     */
    private static final int[] MODE_RECORD_MAX_TIME = {
            2000,
            15000,
            15000,
            6000,
            30000,
            15000
    };

    private static final int[] MODE_RECORD_MIN_TIME = {
            750,
            2000,
            2000,
            800,
            4000,
            2000
    };

    public int getMaxRecordTime() {
        return MODE_RECORD_MAX_TIME[ordinal()];
    }

    public int getMinRecordTime() {
        return MODE_RECORD_MIN_TIME[ordinal()];
    }

    public Drawable getDefaultDrawable(Context context) {
        try {
            // NORMAL's entry is 0, which is not a valid resource id, so the lookup throws and
            // NORMAL gets null here.
            return context.getResources().getDrawable(MODE_DRAWABLE_RES[ordinal()]);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * NORMAL records with white, and every other mode uses the red color resource.
     */
    public int getRecordColor(Context context) {
        if (this.ordinal() == NORMAL.ordinal()) {
            return Color.WHITE;
        } else {
            return context.getResources().getColor(R.color.color_record_red);
        }
    }

    /**
     * TIME_LAPSE is the only mode given two progress colors. NORMAL and all the others get one
     * each, from different resources.
     */
    public int[] getProgressColor(Context context) {
        if (this.ordinal() == NORMAL.ordinal()) {
            return new int[]{
                    context.getResources().getColor(R.color.progress_color_1)
            };
        } else if (this.ordinal() == TIME_LAPSE.ordinal()) {
            return new int[]{
                    context.getResources().getColor(R.color.progress_color_2),
                    context.getResources().getColor(R.color.progress_color_3)
            };
        } else {
            return new int[]{
                    context.getResources().getColor(R.color.progress_color_4),
            };
        }
    }
}
