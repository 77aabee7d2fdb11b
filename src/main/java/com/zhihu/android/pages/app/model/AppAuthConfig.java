/*
 * Constants shared by the app-to-app authorization handoff: the explicit target component, the
 * Intent extra keys, and the request and result codes that AppPresenter reads.
 */
package com.zhihu.android.pages.app.model;

public class AppAuthConfig {

    /**
     * defines config of knock activity infomations
     * started from zhihu.android
     */
    public static final String AUTH_PACKAGE_NAME = "com.zhihu.android";
    /**
     * Together with AUTH_PACKAGE_NAME, this forms the explicit component oAuthApp launches; if it
     * is absent, ActivityNotFoundException is raised.
     */
    public static final String AUTH_CLASS_NAME = "com.zhihu.android.app.ui.activity.AuthLoginActivity";
    /**
     * Carries the request code in the launch Intent and is read back in onNewIntent, where a
     * missing extra yields 0 and the Intent is ignored.
     */
    public static final String PASSPORT_REQUEST_KEY = "pp_request_code_key";
    public static final String PASSPORT_RESULT_KEY = "pp_result_code_key";
    public static final String AUTH_PACKAGE_NAME_KEY = "auth_package_name_key";
    public static final String AUTH_CLASS_NAME_KEY = "auth_class_name_key";
    public static final String PASSPORT_RESULT_ACTIVITY_KEY = "passport_result_activity_key";

    /**
     * defines config of passport request & result codes
     *
     */
    public static final int PASSPORT_CODE_REQUEST_AUTH = 11000;
    public static final int PASSPORT_CODE_REQUEST_LOGIN = 11001;
    /**
     * Result codes 11002 to 11005 differ from the platform's RESULT_OK (-1) and RESULT_CANCELED
     * (0); dealIntent treats IGNORE and RESULT_CANCELED alike by returning early.
     */
    public static final int PASSPORT_CODE_RESULT_OK = 11002;
    /**
     * 用户拉起授权页面后，点击取消回调
     */
    public static final int PASSPORT_CODE_RESULT_CANCEL = 11003;
    public static final int PASSPORT_CODE_RESULT_ERROR = 11004;
    public static final int PASSPORT_CODE_RESULT_IGNORE = 11005;

    public static final String PASSPORT_RESULT_TOKEN_STR_KEY = "pp_result_token_key";
    public static final String PASSPORT_RESULT_ERROR_STR_KEY = "pp_result_error_key";
    public static final String PASSPORT_RESULT_CALLBACK_URI_STR_KEY = "pp_result_callback_uri_key";
    public static final String PASSPORT_RESULT_LOGIN_FINISH_TYPE_KEY = "pp_result_login_finish_type_key";


    /**
     *  永远为false
     */
    public static final boolean APP_AUTH_SUPPORTED = false;

    public static final int AUTH_SUPPORTED_VERSION = 1;

}
