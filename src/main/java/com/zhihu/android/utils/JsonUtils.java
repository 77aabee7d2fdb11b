/*
 * Pulls token fields out of a JSON response string: the two parse methods pass a fixed key to the
 * generic getters. Each getter parses the whole string again and never throws. Empty input,
 * malformed JSON or a missing key print a stack trace and return 0 or null.
 */
package com.zhihu.android.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String ACCESS_TOKEN = "access_token";
    private static final String EXPIRES_IN = "expires_in";

    public static long parseExpiresIn(String json) {
        return getJsonObjectLong(json, EXPIRES_IN);
    }

    @Nullable
    public static String parseAccessToken(String json) {
        return getJsonObjectString(json, ACCESS_TOKEN);
    }

    public static Long getJsonObjectLong(String json, String name) {
        // A missing expiry reads as 0, the same as a real zero.
        Long value = 0L;
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                value = jsonObject.getLong(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Nullable
    public static String getJsonObjectString(String json, String name) {
        // Null is the failure value, hence @Nullable.
        String value = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                value = jsonObject.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
