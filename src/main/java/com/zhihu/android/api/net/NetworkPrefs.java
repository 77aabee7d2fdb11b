/*
 * Reads and writes app settings in the default SharedPreferences, resolving each key from a string
 * resource id. Every accessor tolerates a null Context: getters return the supplied default and
 * setters do nothing. Writes use apply, so they reach disk asynchronously while later reads in the
 * same process already see the new value. Net reads the stored certificate JSON through
 * getCertificates.
 */
package com.zhihu.android.api.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zhihu.android.app.util.BuildConfigHelper;
import com.zhihu.android.net.R;

public class NetworkPrefs {

    public static boolean isHttpDNSOn(Context context) {
        // alpha 和 mr 版本默认关闭，其他默认开启
        boolean defaultValue = !(BuildConfigHelper.isAlpha() || BuildConfigHelper.isMr());
        return getBoolean(context, R.string.preference_id_enable_http_dns, defaultValue);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean isApiEnvProd(Context context) {
        return getBoolean(context, R.string.preference_api_env_prod, true);
    }

    public static void setApiEnvProd(Context context, boolean prod) {
        putBoolean(context, R.string.preference_api_env_prod, prod);
    }

    public static boolean isNoPictureModeOn(Context context) {
        boolean defaultValue = false;
        return getBoolean(context, R.string.preference_id_system_no_picture, defaultValue);
    }



    /**
     * Null when unset, which Net's isEmpty check treats the same as an empty string.
     */
    public static String getCertificates(Context context){
        return getString(context, R.string.preference_id_certificates,null);
    }

    public static void setCertificates(Context context, String data){
        putString(context, R.string.preference_id_certificates,data);
    }

    public static String getString(Context context, int id, String defaultValue){
        if (context != null) {
            return pref(context).getString(context.getResources().getString(id), defaultValue);
        }
        return defaultValue;
    }

    /**
     * Unlike the other setters, this overload takes the key string directly instead of a resource
     * id.
     */
    public static void putString(Context context, String key, String value){
        if (context == null){
            return;
        }
        editor(context).putString(key, value).apply();
    }

    public static void putString(Context context, int id, String value){
        if (context == null){
            return;
        }
        String key = getKey(context, id);
        editor(context).putString(key, value).apply();
    }

    /**
     * SharedPreferences throws ClassCastException if the value stored under this key is not a
     * boolean.
     */
    public static boolean getBoolean(Context context, int id, boolean defaultValue){
        if (context != null) {
            return pref(context).getBoolean(context.getResources().getString(id), defaultValue);
        }
        return defaultValue;
    }

    public static void putBoolean(Context context, int id, boolean value){
        if (context == null){
            return;
        }
        String key = getKey(context, id);
        editor(context).putBoolean(key, value).apply();
    }



    /**
     * Getters resolve the id the same way inline, so both sides reach the same entry only when
     * given the same resource id.
     */
    protected static String getKey(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    protected static SharedPreferences.Editor editor(Context context) {
        return pref(context).edit();
    }

    protected static SharedPreferences pref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
