/*
 * Static helpers that resolve strings, string arrays, colors, drawables and color state lists
 * through the Resources of CoreApplication.getApplication(), so callers need no Activity or
 * Context of their own. The two tinting helpers load a drawable, recolor it with a lighting filter
 * and set its bounds. The two tint-list helpers turn a color resource into a ColorStateList.
 */
package com.norvotro.core.utils;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.norvotro.core.CoreApplication;

public class ResUtils {

    public static String getString(@StringRes int resId) {
        return CoreApplication.getApplication().getResources().getString(resId);
    }

    public static String[] getStringArray(@ArrayRes int resId) {
        return CoreApplication.getApplication().getResources().getStringArray(resId);
    }

    public static int getColor(@ColorRes int colorResId) {
        return CoreApplication.getApplication().getResources().getColor(colorResId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return CoreApplication.getApplication().getResources().getDrawable(resId);
    }

    public static Drawable getDrawable(@DrawableRes int resId, @ColorRes int colorResId) {
        // The filter multiplies each RGB channel by 0 and then adds the color, so every visible
        // pixel takes that color while alpha, and so the icon shape, is kept; e.g. a black or
        // white icon with color 0xFFFF0000 becomes solid red.
        Drawable drawable = getDrawable(resId);
        //把图片着色为指定颜色
        drawable.setColorFilter(new LightingColorFilter(0, getColor(colorResId)));
        // Bounds are set to the intrinsic size because a Drawable starts with empty bounds, and
        // APIs such as TextView.setCompoundDrawables draw it with the bounds it already has.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }


    /**
     * Same as the resource variant, but color is an already resolved ARGB int rather than a color
     * resource id.
     */
    public static Drawable getDrawableV2(@DrawableRes int resId, int color) {
        Drawable drawable = getDrawable(resId);
        //把图片着色为指定颜色
        drawable.setColorFilter(new LightingColorFilter(0, color));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Builds a one-entry list so the tint keeps one color in every view state, unlike
     * getColorStateList, which keeps whatever state entries the resource defines.
     */
    public static ColorStateList getTintList(@ColorRes int colorResId) {
        // 单一状态 {0}，匹配任意状态
        int[][] states = new int[][]{
                new int[]{0}
        };

        int[] colors = new int[]{
                CoreApplication.getApplication().getResources().getColor(colorResId),
        };
        ColorStateList tintList = new ColorStateList(states, colors);
        return tintList;
    }

    public static ColorStateList getColorStateList(@ColorRes int colorResId) {
        return CoreApplication.getApplication().getResources().getColorStateList(colorResId);
    }

}
