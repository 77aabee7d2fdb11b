/*
 * Turns a route URI into an action based only on its host. "share" passes the whole Uri to
 * ShareUtils. "user", "music" and "hashtag" open a screen with the last path segment as the id.
 * The method returns true only for the share and user hosts. Unknown hosts start nothing and
 * return false. Screens are started from the topmost tracked activity, or from the application
 * when no activity is tracked.
 */
package com.norvotro.alligator.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.hashtag.HashTagDetailActivity;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.ui.common.CommonDetailActivity;
import com.norvotro.alligator.utils.ActivityStackManager;
import com.norvotro.alligator.wxapi.ShareUtils;

/**
 * Dispatches route URIs by host: share, user, music and hashtag.
 * music and hashtag take the id as last path segment and an optional "sort" query parameter.
 */

public class RouterDispatcher {

    private static final String HOST_HASHTAG = "hashtag";
    private static final String HOST_BGM = "music";
    private static final String HOST_SHARE = "share";
    private static final String HOST_USER = "user";

    public static boolean dispatch(String url) {
        // The constant is the receiver of each equals call, so a Uri with no host (null) matches
        // no branch and reaches the final return.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (HOST_SHARE.equals(host)) {
            ShareUtils.shareByUri(uri);
            return true;
        } else if (HOST_USER.equals(host)) {
            // With a path like /123 the id is "123". With no path segment it is null and is still
            // put into the extra.
            String id = uri.getLastPathSegment();
            Intent intent = new Intent();
            intent.putExtra("user_id", id);
            startActivity(intent, ProfileActivity.class);
            return true;
        } else if (HOST_BGM.equals(host)) {
            String id = uri.getLastPathSegment();
            // getQueryParameter gives null when "sort" is absent, so the "sort" extra is then
            // null.
            String sort = uri.getQueryParameter("sort");
            Intent intent = new Intent();
            intent.putExtra("id", id);
            intent.putExtra("sort", sort);
            startActivity(intent, CommonDetailActivity.class);
        } else if (HOST_HASHTAG.equals(host)) {
            String id = uri.getLastPathSegment();
            String sort = uri.getQueryParameter("sort");
            Intent intent = new Intent();
            intent.putExtra("id", id);
            intent.putExtra("sort", sort);
            startActivity(intent, HashTagDetailActivity.class);
        }
        return false;
    }

    /**
     * Starting from the topmost activity keeps the new screen in that activity's task. With none
     * tracked, the application context needs FLAG_ACTIVITY_NEW_TASK to start an activity at all.
     */
    private static void startActivity(Intent intent, Class<?> cls) {
        Context context = ActivityStackManager.getInstance().topActivity();
        if (context == null) {
            context = AlligatorApplication.getApplication();
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, cls);
        context.startActivity(intent);
    }
}
