/*
 * Gathers app-wide UI actions behind static methods. Toasts are built inside a Runnable handed to
 * Platform.get().execute and use the application context, so a caller needs no Activity. The
 * launching methods take the top Activity from ActivityStackManager and quietly do nothing when
 * there is none. showRecommendActivity also limits how often its screen appears by storing the
 * last launch time in Setting under "RECOMMEND_SHOW_TIME".
 */
package com.norvotro.alligator.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.norvotro.alligator.WebViewActivity;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.ui.SnapSendFinishActivity;
import com.norvotro.alligator.ui.guide.recommend.NewUsersRecommendActivity;
import com.norvotro.alligator.view.story.loader.Platform;
import com.norvotro.core.CoreApplication;

import java.util.List;

/**
 * 统一管理UI类
 *
 */
public class UIManager {
    /**
     * 显示Toast
     *
     * @param message 显示消息内容
     */
    public static void showToast(final String message) {
        // The message is captured as final, and the Toast is created only when the Platform
        // executor runs the Runnable.
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoreApplication.getApplication(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示Toast
     *
     * @param message  显示消息内容
     * @param duration toast 持续显示的时长
     */
    public static void showToast(final String message, final int duration) {
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                // The duration goes straight to Toast; WXHelper and ZhihuHelper pass
                // Toast.LENGTH_LONG through this overload.
                Toast.makeText(CoreApplication.getApplication(), message, duration).show();
            }
        });
    }

    public static void showToast(final int resId) {
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoreApplication.getApplication(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Seven days in milliseconds, which is 604,800,000.
     */
    private static final long MAX_SHOW_RECOMMEND_DURATION = 7 * 24 * 60 * 60 * 1000L;

    public static void showRecommendActivity(List<Story> storyList) {
        // Continues only when the list has at most five stories or the current user follows at
        // most five accounts. storyList and the current user are both dereferenced, so neither may
        // be null.
        boolean first = storyList.size() <= 5 || AccountStore.getCurrentUser().getFollowing_count() <= 5;
        if (!first) {
            return;
        }
        long recommendTime = Setting.getInstance().loadLong("RECOMMEND_SHOW_TIME");
        // A stored time of zero or less keeps first true. Otherwise the screen shows only once
        // more than seven days have passed: a launch eight days ago lets it show, while one six
        // days ago skips it.
        if (recommendTime > 0) {
            first = (System.currentTimeMillis() - recommendTime) > MAX_SHOW_RECOMMEND_DURATION;
        }

        if (first) {
            Activity activity = ActivityStackManager.getInstance().topActivity();
            if (activity == null) {
                return;
            }
            // The time is saved only after an Activity has been found, so a launch that cannot
            // happen does not use up the seven-day window.
            Setting.getInstance().saveLong("RECOMMEND_SHOW_TIME", System.currentTimeMillis());
            activity.startActivity(new Intent(activity, NewUsersRecommendActivity.class));
        }
    }

    public static void openWeb(String url, boolean post, String postParam) {
        Activity activity = ActivityStackManager.getInstance().topActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The URL, the POST flag and the POST parameters are passed unchanged as Intent extras
        // under these keys.
        intent.putExtra("url", url);
        intent.putExtra("post", post);
        intent.putExtra("postParam", postParam);
        activity.startActivity(intent);
    }

    public static void showSendFinishActivity(Snap snap) {
        Activity activity = ActivityStackManager.getInstance().topActivity();
        if (activity == null) {
            return;
        }
        // No finish screen is started while the camera is on top, and none is stacked on top of an
        // existing finish screen.
        if (activity instanceof CameraActivity) {
            return;
        }
        if (activity instanceof SnapSendFinishActivity) {
            return;
        }

        Intent intent = new Intent(activity, SnapSendFinishActivity.class);
        // The Snap travels as a JSON string built by JsonUtil, not as a Parcelable.
        intent.putExtra("snap", JsonUtil.getInstance().toJson(snap));
        activity.startActivity(intent);
    }
}
