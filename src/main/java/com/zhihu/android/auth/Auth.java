/*
 * Concrete BaseAuth that starts each login flow with an explicit Intent: OauthWebActivity for web
 * OAuth, AppAuthActivity for authorization through the main app.
 */
package com.zhihu.android.auth;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.android.pages.app.AppAuthActivity;
import com.zhihu.android.pages.web.OauthWebActivity;

class Auth extends BaseAuth {

    /**
     * BaseAuth.webOauth calls this only after it has stored the caller's listener in
     * WebAuthHelper.
     */
    @Override
    void webOauth(Activity activity) {
        activity.startActivity(buildWebOauthIntent(activity));
    }

    private Intent buildWebOauthIntent(Activity activity) {
        return new Intent(activity, OauthWebActivity.class);
    }

    @Override
    void openAppOauth(Activity activity) {
        activity.startActivity(new Intent(activity, AppAuthActivity.class));
    }

}
