/*
 * Finds the size of a screen notch on Android 5.0 and later by checking vendor-specific sources in
 * a fixed order: Huawei, MIUI, Oppo, then Vivo. getNotchSize passes the first matching vendor's
 * size to the callback, or {0, 0} when none matches. Detection uses reflection into vendor
 * classes, a system property or a package feature, and failed lookups are logged and read as no
 * notch. The Oppo and Vivo sizes are fixed values rather than measured.
 */
package com.norvotro.alligator.framework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.norvotro.core.utils.Func;
import com.norvotro.core.utils.STools;

import java.lang.reflect.Method;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class ActivityLayoutDelegateV21 extends ActivityLayoutDelegate {
    /**
     * Feature flag passed to the vendor feature query in hasNotchInVivo.
     */
    static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;  //是否有凹槽

    ActivityLayoutDelegateV21(BaseLayoutActivity activity) {
        super(activity);
    }

    @Override
    protected void getNotchSize(Func<int[]> notchSizeCall) {
        // Index 1 holds the height, which BaseLayoutActivity stores as its notch size.
        int[] ret;
        if (hasNotchInHuawei(activity)) {
            ret = getHuaweiNotchSize(activity);
        } else if (hasNotchInMIUI()) {
            ret = getMIUINotchSize(activity);
        } else if (hasNotchInOppo(activity)) {
            ret = getOppoNotchSize();
        } else if (hasNotchInVivo(activity)) {
            ret = getVivoNotchSize();
        } else {
            ret = new int[]{0, 0};
        }
        // The callback runs synchronously, before this method returns.
        notchSizeCall.run(ret);
    }

    private int[] getVivoNotchSize() {
        // Constant dp values converted to pixels for the current density, so the result scales
        // with the screen.
        return new int[]{STools.dip2px(100), STools.dip2px(27)};
    }

    @Override
    protected void applyUseNotch() {
    }

    public static int[] getHuaweiNotchSize(Context context) {
        int ret[] = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The method is static, so the Class object passed as receiver is ignored; the
            // vendor's array is returned as is.
            return (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getHuaweiNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getHuaweiNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getHuaweiNotchSize Exception");
        } catch (Throwable e) {
            // errors are swallowed as well, falling back to no notch
        }
        return ret;
    }


    /**
     * MIUI刘海屏信息
     */
    public static int[] getMIUINotchSize(Activity context) {
        int[] ret = new int[]{0, 0};
        // getIdentifier returns 0 when the dimension does not exist, so a missing entry stays 0.
        int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
        if (resourceId > 0) {
            ret[0] = context.getResources().getDimensionPixelSize(resourceId);
        }
        resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            ret[1] = context.getResources().getDimensionPixelSize(resourceId);
        }
        return ret;
    }

    /**
     * Reads the MIUI version name through the hidden SystemProperties.get and strips every v or V
     * before parsing, so "V10" gives 10; a null or non-numeric value or any reflection failure
     * leaves 0.
     */
    public static int getMIUIVersion() {
        int version = 0;
        try {
            final String MIUI_VERSION_NAME = "ro.miui.ui.version.name";
            Class clzz = Class.forName("android.os.SystemProperties");
            Method method = clzz.getMethod("get", String.class);
            String versionName = (String) method.invoke(null, MIUI_VERSION_NAME);
            versionName = versionName.replaceAll("[vV]", "");
            version = Integer.parseInt(versionName);
        } catch (Exception e) {
        }
        return version;
    }

    public static int[] getOppoNotchSize() {
        // Fixed values, not read from the device: width 0, height 81.
        return new int[]{0, 81};
    }

    static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            Object result = get.invoke(HwNotchSizeUtil);
            // Both branches cast, so a null or non-Boolean result throws and the catch below turns
            // it into false.
            if (result instanceof Boolean) {
                ret = (boolean) result;
            } else {
                ret = (boolean) result;
            }
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInHuawei Exception");
        } finally {
            return ret;
        }
    }

    static boolean hasNotchInOppo(Context context) {
        // True when the package manager reports the vendor's notch feature.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    static boolean hasNotchInMIUI() {
        // Matches only the exact string "1"; calling equals on the literal cannot dereference a
        // null result.
        return "1".equals(SystemProperties.get("ro.miui.notch"));
    }

    static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("com.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            Object result = get.invoke(ftFeature, NOTCH_IN_SCREEN_VOIO);
            if (result instanceof Boolean) {
                ret = (boolean) result;
            }
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInHuawei Exception");
        } finally {
            return ret;
        }
    }

}
