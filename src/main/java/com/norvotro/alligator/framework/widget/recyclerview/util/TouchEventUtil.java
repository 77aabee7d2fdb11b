/*
 * Turns a MotionEvent action code into a readable name for logging.
 */
package com.norvotro.alligator.framework.widget.recyclerview.util;

import android.view.MotionEvent;

public class TouchEventUtil {

    public static String getTouchAction(int action) {
        String res;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                res = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_MOVE:
                res = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                res = "ACTION_CANCEL";
                break;
            case MotionEvent.ACTION_OUTSIDE:
                res = "ACTION_OUTSIDE";
                break;
            case MotionEvent.ACTION_UP:
                res = "ACTION_UP";
                break;
            // Codes not listed fall through to this text with the raw number. For example
            // ACTION_POINTER_DOWN (5) gives "Unknow:id=5".
            default:
                res = "Unknow:id=" + action;
        }
        return res;
    }
}
