package com.zhihu.media.videoedit.internal;

import android.app.Activity;
import android.app.Service;

import com.zhihu.media.videoedit.ZveEditWrapper;
import com.zhihu.media.videoedit.ZveEditer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Method;

/**
 * Part of the stand-in for the native video-edit library (see {@link ZveEngine}): the engine start and
 * release that {@link ZveEditer} declares native. Starting creates the shared {@link ZveEditWrapper}
 * through its private {@code createInstance}, as the native side does.
 */
@Implements(ZveEditer.class)
public class ShadowZveEditer {

    private static String resRootPath;

    @Implementation
    protected static boolean nativeStart(Activity mainActivity, int supports4K, String workDirectoryPath,
                                         Service extrasService) {
        return (Boolean) callWrapper("createInstance", supports4K);
    }

    @Implementation
    protected static void nativeRelease() {
        callWrapper("release");
        ZveEngine.reset();
    }

    @Implementation
    protected static boolean nativeSetExternalResRootPath(String externalDirectoryPath) {
        resRootPath = externalDirectoryPath;
        return true;
    }

    @Implementation
    protected static String nativeGetExternalResRootPath() {
        return resRootPath;
    }

    @Resetter
    public static void reset() {
        resRootPath = null;
        ZveEngine.reset();
    }

    private static Object callWrapper(String name, Object... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = int.class;
            }
            Method method = ZveEditWrapper.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
