package com.norvotro.alligator.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Shared-element transitions between a list screen and the story detail screen, drawn by the
 * detail screen itself: the source screen registers a {@link ShareElementGet}, whose key travels in
 * the extra "anim_share_element", and the detail screen looks it up with {@link #findById(String)}.
 */
public class ActivityAnimUtils {

    public static final String EXTRA_SHARE_ELEMENT = "anim_share_element";

    /**
     * Only the getter registered last is held, so an old source screen is not kept alive.
     */
    private static String currentKey;
    private static ShareElementGet currentGetter;

    /**
     * Gives the source screen's views to the detail screen, by position and name ("avatar",
     * "name", "cover", ...).
     */
    public interface ShareElementGet {
        View getShareElement(int position, String name);

        /**
         * The detail screen moved to position: show that item so the exit can fly back to it.
         */
        void setCurrentPos(int position);

        List<String> getShareNameList();

        void startEnterAnim();

        void endExitAnim();
    }

    /**
     * Implemented by the detail screen; its views report their shared elements through it.
     */
    public interface AnimCallBack {
        boolean needStartAnim();

        long getStartProgress();

        void startShareElementAnim(Map<String, View> shareElements, int position);

        void endShareElementAnim(Map<String, View> shareElements, int position);

        void setCurrentPos(int pos);
    }

    /**
     * Registers getter and starts the detail screen with its key; the detail screen sets its own
     * window transitions.
     */
    public static void startFeedToDetail(Activity activity, Intent intent, ShareElementGet getter) {
        currentKey = UUID.randomUUID().toString();
        currentGetter = getter;
        intent.putExtra(EXTRA_SHARE_ELEMENT, currentKey);
        activity.startActivity(intent);
    }

    /**
     * The getter registered under key, or null for a null, unknown or replaced key.
     */
    public static ShareElementGet findById(String key) {
        return key != null && key.equals(currentKey) ? currentGetter : null;
    }

    /**
     * The view's bounds in screen coordinates, at its laid-out size (scale is not applied).
     */
    public static Rect getBoundsRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
