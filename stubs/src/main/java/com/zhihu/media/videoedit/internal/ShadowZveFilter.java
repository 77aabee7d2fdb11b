package com.zhihu.media.videoedit.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zhihu.media.videoedit.ZveFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the stand-in for the native video-edit library (see {@link ZveEngine}): a filter keeps its id
 * and the parameters set on it. Rendering a picture through it (syncRenderImage) gives a new picture:
 * looked up in the 2D LUT at lookup_res_path (512x512, 8x8 squares of 64x64, blue picking the square
 * and red and green the place in it) for fx_v_lut_2d, coarsely blurred for fx_v_fast_blur, else as it
 * was. It renders no timelines.
 */
@Implements(ZveFilter.class)
public class ShadowZveFilter {

    @Implementation
    protected static ZveFilter nativeCreateFilter(String filterId) {
        return ZveEngine.filter(ZveEngine.register(new ZveEngine.Filter(filterId)));
    }

    @Implementation
    protected void nativeDestroy(long effect) {
        ZveEngine.release(effect);
    }

    @Implementation
    protected String nativeGetFilterId(long effect) {
        ZveEngine.Filter filter = ZveEngine.get(effect);
        return filter == null ? null : filter.id;
    }

    @Implementation
    protected boolean nativeSetParamIntValue(long effect, String paramName, int value) {
        return set(effect, paramName, value);
    }

    @Implementation
    protected int nativeGetParamIntValue(long effect, String paramName) {
        return value(effect, paramName, Integer.class, 0);
    }

    @Implementation
    protected boolean nativeSetParamFloatValue(long effect, String paramName, float value) {
        return set(effect, paramName, value);
    }

    @Implementation
    protected float nativeGetParamFloatValue(long effect, String paramName) {
        return value(effect, paramName, Float.class, 0f);
    }

    @Implementation
    protected boolean nativeSetParamBoolValue(long effect, String paramName, boolean value) {
        return set(effect, paramName, value);
    }

    @Implementation
    protected boolean nativeGetParamBoolValue(long effect, String paramName) {
        return value(effect, paramName, Boolean.class, false);
    }

    @Implementation
    protected boolean nativeSetParamStringValue(long effect, String paramName, String stringValue,
                                                boolean isResourceValue) {
        return set(effect, paramName, stringValue);
    }

    @Implementation
    protected String nativeGetParamStringValue(long effect, String paramName) {
        return value(effect, paramName, String.class, null);
    }

    @Implementation
    protected Bitmap nativeSyncRenderImage(long effect, Bitmap image) {
        ZveEngine.Filter filter = ZveEngine.get(effect);
        if (filter == null || image == null) {
            return null;
        }
        if ("fx_v_fast_blur".equals(filter.id)) {
            Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / 16),
                    Math.max(1, image.getHeight() / 16), true);
            return Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), true);
        }
        Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
        Object path = filter.params.get("lookup_res_path");
        Bitmap lut = "fx_v_lut_2d".equals(filter.id) && path != null ? BitmapFactory.decodeFile(path.toString()) : null;
        if (lut == null || lut.getWidth() < 512 || lut.getHeight() < 512) {
            return out;
        }
        int[] pixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        int[] table = new int[512 * 512];
        lut.getPixels(table, 0, 512, 0, 0, 512, 512);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int blue = (c & 0xff) * 63 / 255;
            int x = (blue % 8) * 64 + ((c >> 16) & 0xff) * 63 / 255;
            int y = (blue / 8) * 64 + ((c >> 8) & 0xff) * 63 / 255;
            pixels[i] = (c & 0xff000000) | (table[y * 512 + x] & 0xffffff);
        }
        out.setPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        return out;
    }

    private static boolean set(long effect, String name, Object value) {
        ZveEngine.Filter filter = ZveEngine.get(effect);
        if (filter == null) {
            return false;
        }
        filter.params.put(name, value);
        return true;
    }

    /** The parameter's value where it is set as the given type, else {@code none}. */
    private static <T> T value(long effect, String name, Class<T> type, T none) {
        ZveEngine.Filter filter = ZveEngine.get(effect);
        Object value = filter == null ? null : filter.params.get(name);
        return type.isInstance(value) ? type.cast(value) : none;
    }
}
