/*
 * Reads and writes typed values in one preferences file through a single shared instance. Loads
 * take a default, and the one-argument int, long and float loads use -1, so a stored -1 cannot be
 * told apart from a missing key. Every save or remove goes through one lazily created editor and
 * calls apply at once. The change is visible to later reads right away, while the disk write
 * happens in the background.
 */
package com.norvotro.alligator.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvotro.alligator.AlligatorApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide wrapper over the "com.norvotro.alligator" preferences file. It is created eagerly
 * at class load, so the application must already exist.
 */
public class Setting {
    /**
     * Created on the first write and reused for every later save or remove.
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences mSharedPreferences;

    private Setting(Context context, String pathName) {
        // MODE_PRIVATE restricts the file to this app.
        mSharedPreferences = context.getSharedPreferences(pathName,
                Context.MODE_PRIVATE);
    }

    private static Setting instance =
            new Setting(AlligatorApplication.getApplication(), "com.norvotro.alligator");

    public static Setting getInstance() {
        return instance;
    }

    public SharedPreferences sharedPreferences() {
        return mSharedPreferences;
    }

    public String loadString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public String loadString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public int loadInt(String key) {
        return mSharedPreferences.getInt(key, -1);
    }

    public int loadInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public long loadLong(String key) {
        return mSharedPreferences.getLong(key, -1);
    }

    public boolean loadBoolean(String key) {
        // Absent keys read as false.
        return loadBoolean(key, false);
    }

    public boolean loadBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public float loadFloat(String key) {
        return mSharedPreferences.getFloat(key, -1);
    }

    public Set<String> loadStringSet(String key) {
        // A missing key yields a new empty HashSet rather than null.
        return mSharedPreferences.getStringSet(key, new HashSet<String>());
    }

    public void saveStringSet(String key, Set<String> values) {
        if (editor == null) editor = mSharedPreferences.edit();

        editor.putStringSet(key, values);
        // apply writes asynchronously and reports no failure; each save method and remove follow
        // the same pattern.
        editor.apply();
    }

    public void saveString(String key, String value) {
        if (editor == null) editor = mSharedPreferences.edit();

        editor.putString(key, value);
        editor.apply();
    }

    public void saveInt(String key, int value) {
        if (editor == null) editor = mSharedPreferences.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    public void saveLong(String key, long value) {
        if (editor == null) editor = mSharedPreferences.edit();

        editor.putLong(key, value);
        editor.apply();
    }

    public void saveBoolean(String key, boolean value) {
        if (editor == null) editor = mSharedPreferences.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    public void saveFloat(String key, float value) {
        if (editor == null) editor = mSharedPreferences.edit();

        editor.putFloat(key, value);
        editor.apply();
    }

    public void remove(String key) {
        if (editor == null) editor = mSharedPreferences.edit();

        editor.remove(key);
        editor.apply();
    }

}
