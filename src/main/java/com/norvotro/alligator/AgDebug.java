package com.norvotro.alligator;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.norvotro.alligator.utils.Setting;

/**
 * The dev/release server switch, and the server addresses. The base URLs are settings; one not
 * saved yet is read from the system property "alligator." + its key, which the start command sets.
 * Ten touches in a row, each less than a second after the one before, switch between the dev and
 * the release server; the next request goes to the other one.
 */
public class AgDebug {

    /** boolean: true while the dev server is in use */
    public static final String KEY_DEV = "api_env_dev";
    public static final String KEY_DEV_URL = "api_base_url_dev";
    public static final String KEY_RELEASE_URL = "api_base_url_release";
    public static final String KEY_GIPHY_URL = "giphy_base_url";
    /** The host of Zhihu's open API (the web sign-in), with no '/' at the end */
    public static final String KEY_ZHIHU_OPEN_API_HOST = "zhihu_open_api_host";
    /** The push platform's base URL (com.zhihu.android.push.utils.Net) */
    public static final String KEY_PUSH_URL = "push_base_url";
    /** The upload store's (Alibaba OSS) endpoint, read once at start (AlligatorApplication.oss) */
    public static final String KEY_OSS_ENDPOINT = "oss_endpoint";

    public static final String PROPERTY_PREFIX = "alligator.";

    private static final int TOUCHES_TO_SWITCH = 10;
    private static final long MAX_TOUCH_GAP_MS = 1000;

    private static int touches;
    private static long lastTouch;

    public static void switchDevOrRel(Activity activity) {
        long now = SystemClock.uptimeMillis();
        touches = now - lastTouch < MAX_TOUCH_GAP_MS ? touches + 1 : 1;
        lastTouch = now;
        if (touches < TOUCHES_TO_SWITCH) {
            return;
        }
        touches = 0;
        boolean dev = !isDev();
        Setting.getInstance().saveBoolean(KEY_DEV, dev);
        Toast.makeText(activity, (dev ? "dev: " : "release: ") + apiBaseUrl(), Toast.LENGTH_LONG).show();
    }

    public static boolean isDev() {
        return Setting.getInstance().loadBoolean(KEY_DEV, Boolean.getBoolean(PROPERTY_PREFIX + KEY_DEV));
    }

    /**
     * The app server's base URL now in use, or "" when none is set.
     */
    public static String apiBaseUrl() {
        return setting(isDev() ? KEY_DEV_URL : KEY_RELEASE_URL);
    }

    public static String giphyBaseUrl() {
        return setting(KEY_GIPHY_URL);
    }

    public static String zhihuOpenApiHost() {
        return setting(KEY_ZHIHU_OPEN_API_HOST);
    }

    public static String pushBaseUrl() {
        return setting(KEY_PUSH_URL);
    }

    public static String ossEndpoint() {
        return setting(KEY_OSS_ENDPOINT);
    }

    private static String setting(String key) {
        return Setting.getInstance().loadString(key, System.getProperty(PROPERTY_PREFIX + key, ""));
    }
}
