package com.zhihu.media.videoedit.internal;

import com.zhihu.media.videoedit.ZveFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the stand-in for the native video-edit library (see {@link ZveEngine}): a filter keeps its id
 * and the parameters set on it; it renders nothing.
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
