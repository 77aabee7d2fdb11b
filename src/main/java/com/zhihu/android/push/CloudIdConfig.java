/*
 * Holds the app id and secret in static fields shared across the process; PushAPI.init sets them,
 * and isAvailable is true only once both are non-empty.
 */
package com.zhihu.android.push;

import android.text.TextUtils;

class CloudIdConfig {
    private static String RELEASE_APP_ID = "";
    private static String RELEASE_APP_SECRET = "";

    static String getCloudAppId() {
        return RELEASE_APP_ID;
    }

    static String getCloudAppSecret() {
        return RELEASE_APP_SECRET;
    }

    static void setReleaseAppId(String appId) {
        RELEASE_APP_ID = appId;
    }

    static void setReleaseAppSecret(String appSecret) {
        RELEASE_APP_SECRET = appSecret;
    }

    static boolean isAvailable() {
        return !TextUtils.isEmpty(RELEASE_APP_ID) && !TextUtils.isEmpty(RELEASE_APP_SECRET);
    }
}
