/*
 * Drives app-to-app authorization for an AppContract.View. oAuthApp launches the external
 * component from AppAuthConfig for a result. Whatever comes back through onActivityResult or
 * onNewIntent goes to dealIntent, which turns it into an AppAuthCallback event. AuthRequest checks
 * a returned refresh token and, if it is valid, saves it before the view shows its button; that
 * button calls startOauth, which runs AuthHelper's flow. Each finishing outcome is forwarded to
 * the static listener in AppAuthHelper and then finishes the view, so that listener must be set
 * before any flow starts.
 */
package com.zhihu.android.pages.app.presenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.zhihu.android.auth.AuthData;
import com.zhihu.android.auth.AuthHelper;
import com.zhihu.android.auth.AuthListener;
import com.zhihu.android.pages.app.AppAuthHelper;
import com.zhihu.android.pages.app.contract.AppAuthCallback;
import com.zhihu.android.pages.app.contract.AppContract;
import com.zhihu.android.pages.app.contract.ErrorResponse;
import com.zhihu.android.pages.app.model.AppAuthConfig;
import com.zhihu.android.request.AuthRequest;
import com.zhihu.android.request.ResponseCallback;

public class AppPresenter implements AppContract.Presenter {
    /**
     * Set to null by onDestroy; each callback checks it, so results that arrive after the activity
     * is gone reach only the static listener.
     */
    private AppContract.View mView;
    /**
     * Internal adapter from handoff outcomes to the static AppAuthHelper listener, separate from
     * any listener set by callers.
     */
    private AppAuthCallback mAuthListener;

    public AppPresenter(AppContract.View view) {
        this.mView = view;
        this.mAuthListener = new AppAuthCallback() {
            @Override
            public void onSuccess(String refreshToken) {
                requestAccessToken(refreshToken);
            }

            @Override
            public void onError(ErrorResponse response) {
                // A message-only ErrorResponse reports code 0; for example, the not-installed case
                // from oAuthApp arrives as onFailed(0, message).
                AppAuthHelper.getAppAuthListener().onFailed(response.mErrorCode, response.mErrorMsg);
                if (mView != null) {
                    mView.finish();
                }
            }

            @Override
            public void onCancel() {
                // A user cancel is reported as onError with a generic exception, not as onFailed.
                AppAuthHelper.getAppAuthListener().onError(new Exception("canceled"));
                if (mView != null) {
                    mView.finish();
                }
            }
        };
    }

    private void requestAccessToken(String refreshToken) {
        AuthRequest.checkRefreshTokenValide(refreshToken, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                // The token is saved only after the server accepts it; the view then stays open so
                // the user can continue with startOauth.
                AuthRequest.saveDatas(refreshToken);
                if (mView != null) {
                    mView.showOauthView();
                }
            }

            @Override
            public void onFailed(int responseCode, String errorMessage) {
                AppAuthHelper.getAppAuthListener().onFailed(responseCode, errorMessage);
                if (mView != null) {
                    mView.finish();
                }
            }

            @Override
            public void onError(Exception e) {
                AppAuthHelper.getAppAuthListener().onError(e);
                if (mView != null) {
                    mView.finish();
                }
            }
        });
    }

    @Override
    public void startOauth() {
        AuthHelper.getInstance().startOauth(new AuthListener() {
            @Override
            public void onSuccess(AuthData authData) {
                AppAuthHelper.getAppAuthListener().onSuccess(authData);
                if (mView != null) {
                    mView.finish();
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                AppAuthHelper.getAppAuthListener().onFailed(errorCode, msg);
                if (mView != null) {
                    mView.finish();
                }
            }

            @Override
            public void onError(Exception e) {
                AppAuthHelper.getAppAuthListener().onError(e);
                if (mView != null) {
                    mView.finish();
                }
            }
        });
    }

    @Override
    public void oAuthApp(Activity activity) {
        try {
            Intent knockIntent = new Intent();
            // Uses an explicit component, so startActivityForResult throws
            // ActivityNotFoundException when the target component is absent.
            knockIntent.setClassName(AppAuthConfig.AUTH_PACKAGE_NAME, AppAuthConfig.AUTH_CLASS_NAME);
            knockIntent.putExtra(AppAuthConfig.PASSPORT_REQUEST_KEY, AppAuthConfig.PASSPORT_CODE_REQUEST_AUTH);
            knockIntent.putExtra(AppAuthConfig.AUTH_PACKAGE_NAME_KEY, activity.getPackageName());
            knockIntent.putExtra(AppAuthConfig.AUTH_CLASS_NAME_KEY, activity.getClass().getName());
            activity.startActivityForResult(knockIntent, AppAuthConfig.PASSPORT_CODE_REQUEST_AUTH);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            mAuthListener.onError(new ErrorResponse("未安装应用或应用版本过低"));
        }
    }


    @Override
    public void onDestroy() {
        mView = null;
    }


    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
        // A missing extra gives 0, which never equals REQUEST_AUTH, so unrelated Intents are
        // ignored.
        int requestCode = intent.getIntExtra(AppAuthConfig.PASSPORT_REQUEST_KEY, 0);
            if(requestCode == AppAuthConfig.PASSPORT_CODE_REQUEST_AUTH) {
                // A missing result code also defaults to 0, the value of RESULT_CANCELED, so
                // dealIntent drops it.
                int resultCode = intent.getIntExtra(AppAuthConfig.PASSPORT_RESULT_KEY, 0);
                dealIntent(requestCode,resultCode,intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dealIntent(requestCode, resultCode, data);
    }

    private void dealIntent(int requestCode, int resultCode, Intent data) {
        // IGNORE and the platform's RESULT_CANCELED (0), for example when the user backs out of
        // the target activity, end here without reporting anything or finishing the view.
        if (resultCode == AppAuthConfig.PASSPORT_CODE_RESULT_IGNORE || resultCode == Activity.RESULT_CANCELED) {
            return;
        } else {
            if (requestCode == AppAuthConfig.PASSPORT_CODE_REQUEST_AUTH) {
                switch (resultCode) {
                    case AppAuthConfig.PASSPORT_CODE_RESULT_OK:
                        // With no data or no token, nothing is reported and the view is left as it
                        // is.
                        if (data != null) {
                            String refreshToken = data.getStringExtra(AppAuthConfig.PASSPORT_RESULT_TOKEN_STR_KEY);
                            if (refreshToken != null) {
                                mAuthListener.onSuccess(refreshToken);
                            }
                        }
                        break;

                    case AppAuthConfig.PASSPORT_CODE_RESULT_CANCEL:
                        mAuthListener.onCancel();
                        break;

                    case AppAuthConfig.PASSPORT_CODE_RESULT_ERROR:
                        // A missing message gives an ErrorResponse with a null message and code 0;
                        // with no data, nothing is reported.
                        if (data != null) {
                            String errorMessage = data.getStringExtra(AppAuthConfig.PASSPORT_RESULT_ERROR_STR_KEY);
                            mAuthListener.onError(new ErrorResponse(errorMessage));
                        }
                        break;
                    // Any other code, including the platform's RESULT_OK (-1), is reported as an
                    // unknown error and finishes the view.
                    default:
                        mAuthListener.onError(new ErrorResponse("未知错误"));
                        break;
                }
            }
        }
    }
}
