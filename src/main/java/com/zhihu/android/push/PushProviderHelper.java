/*
 * Gathers registration tokens from the providers and posts them, signed, to the push platform
 * service. Each update method stores its token, records the provider name once, and restarts a
 * ten-second timer, so a burst of registrations becomes one upload. When the timer fires, the
 * upload reads the notification setting, the cloud id and every stored token, signs them with an
 * HMAC keyed by the app secret, and sends the request on an io thread.
 */
package com.zhihu.android.push;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.zhihu.android.cloudid.CloudIDHelper;
import com.zhihu.android.push.api.PushPlatformService;
import com.zhihu.android.push.utils.EncryptUtils;
import com.zhihu.android.push.utils.Net;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * 帮助uploadPushProvider的工具类
 *
 */
public class PushProviderHelper {
    /**
     * Seconds to wait after the latest token update before uploading.
     */
    private static final int WAITING_TIME_TO_SEND_PUSH_PROVIDER = 10;
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static PushProviderHelper mInstance = new PushProviderHelper();
    private static final String LEANCLOUD = "leancloud";
    private static final String MIPUSH = "mipush";
    private static final String HWPUSH = "hwpush";
    private static final String FLYMEPUSH = "flymepush";
    private static final String GETUIPUSH = "getui";
    private static final String FCMPUSH = "fcm";
    private static final String OPPOPUSH = "opush";
    private static final String VIVOPUSH = "vivopush";

    /**
     * Created through Net on the first upload and reused afterwards.
     */
    private PushPlatformService mPushPlatformService;

    private String mLeancloudToken;
    private String mMipushToken;
    private String mHwpushToken;
    private String mFlymepushToken;
    private String mGetuipushToken;
    private String mFcmpushToken;
    private String mOppoPushToken;
    private String mVivoPushToken;

    /**
     * Token query string from the last upload the server accepted; null until one succeeds.
     */
    private String mLastSubmitTokenList;
    /**
     * Handle of the pending delayed upload; disposing it cancels the wait if it has not yet
     * elapsed.
     */
    private Disposable mUploadPushProviderDisposable;
    /**
     * Copy-on-write so the delayed upload can iterate it while update methods add to it; names
     * keep first-insertion order.
     */
    private List<String> mPushProviders = new CopyOnWriteArrayList<>();

    private PushProviderHelper() {

    }

    public static PushProviderHelper getInstance() {
        return mInstance;
    }


    /**
     * Each update method follows this pattern: overwrite the token, add the name if absent,
     * restart the timer.
     */
    public void updateLeancloudToken(String token, Context context) {
        mLeancloudToken = token;
        if (!mPushProviders.contains(LEANCLOUD)) {
            mPushProviders.add(LEANCLOUD);
        }
        startUploadPushProvider(context);
    }

    public void updateMipushToken(String token, Context context) {
        mMipushToken = token;
        if (!mPushProviders.contains(MIPUSH)) {
            mPushProviders.add(MIPUSH);
        }
        startUploadPushProvider(context);
    }

    public void updateHwpushToken(String token, Context context) {
        mHwpushToken = token;
        if (!mPushProviders.contains(HWPUSH)) {
            mPushProviders.add(HWPUSH);
        }
        startUploadPushProvider(context);
    }

    public void updateGetuipushToken(String token, Context context) {
        mGetuipushToken = token;
        if (!mPushProviders.contains(GETUIPUSH)) {
            mPushProviders.add(GETUIPUSH);
        }
        startUploadPushProvider(context);
    }

    public void updateFCMpushToken(String token, Context context) {
        mFcmpushToken = token;
        if (!mPushProviders.contains(FCMPUSH)) {
            mPushProviders.add(FCMPUSH);
        }
        startUploadPushProvider(context);
    }

    public void updateOppoPushToken(String token, Context context) {
        mOppoPushToken = token;
        if (!mPushProviders.contains(OPPOPUSH)) {
            mPushProviders.add(OPPOPUSH);
        }
        startUploadPushProvider(context);
    }

    public void updateVivoPushToken(String token, Context context) {
        mVivoPushToken = token;
        if (!mPushProviders.contains(VIVOPUSH)) {
            mPushProviders.add(VIVOPUSH);
        }
        startUploadPushProvider(context);
    }

    private void startUploadPushProvider(Context context) {
        // Cancels an upload still waiting, so only the last update within ten seconds triggers
        // one; updates at 0 s and 4 s give one upload at 14 s carrying both tokens.
        if (mUploadPushProviderDisposable != null && !mUploadPushProviderDisposable.isDisposed()) {
            mUploadPushProviderDisposable.dispose();
        }

        // 可能为null
        if (context == null) {
            // The pending upload is already cancelled here, so a null context leaves none
            // scheduled.
            return;
        }
        Context applicationContext = context.getApplicationContext();
        Context applicationContextFinal = applicationContext == null ? context : applicationContext;
        // delay runs on RxJava's default computation scheduler, so the body below runs off the
        // calling thread.
        mUploadPushProviderDisposable = Observable.just("ignore")
            .delay(WAITING_TIME_TO_SEND_PUSH_PROVIDER, TimeUnit.SECONDS)
            .subscribe(ignore -> {
                // Read when the upload fires, not when the token arrived: "1" if the app's
                // notifications are enabled, else "0".
                final String pushSwitch = isNotificationPermissionOpen(context) ? "1" : "0";
                final String tokenList = getTokenList();
                final StringBuilder pushProvidersSb = new StringBuilder();
                // Every name gets a trailing comma, so two providers give "a,b," in insertion
                // order.
                for (String provider : mPushProviders) {
                    pushProvidersSb.append(provider).append(",");
                }
                final String pushProviders = pushProvidersSb.toString();

                if (mPushPlatformService == null) {
                    mPushPlatformService = Net.createService(PushPlatformService.class);
                }

                final String cloudId = CloudIDHelper.getInstance().getCloudId(applicationContextFinal);
                // With no cloud id nothing is sent and no retry is scheduled; the next token
                // update is the next chance.
                if (TextUtils.isEmpty(cloudId)) {
                    return;
                }

                // Whole seconds since the epoch, signed as its decimal string.
                final long time = System.currentTimeMillis() / 1000;
                final String appId = CloudIdConfig.getCloudAppId();
                final String timeStr = String.valueOf(time);
                final String enableStr = "enable=" + URLEncoder.encode(pushProviders);
                // Signs appId, cloudId, time, the URL-encoded enable list, the token query string
                // and "&switch=" plus the flag, concatenated with no separators.
                final String sig = EncryptUtils.calculateRFC2104HMAC(
                        appId + cloudId + timeStr + enableStr + getTokenList() + "&switch=" + pushSwitch,
                        CloudIdConfig.getCloudAppSecret());
                mPushPlatformService.postPushProvidersWithSwitch(
                        appId, time, cloudId, sig,
                        "release", pushProviders, mLeancloudToken,
                        mMipushToken, mHwpushToken, mFlymepushToken,
                        mGetuipushToken, mFcmpushToken,
                        mOppoPushToken, mVivoPushToken,
                        pushSwitch
                )
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(Response::body)
                .subscribe(status -> {
                    // Only an accepted reply updates mLastSubmitTokenList, storing the list
                    // captured before the request; rejections and errors are just logged, with no
                    // retry.
                    if (status.isSuccess) {
                        PushUtils.LogD("success: " + tokenList);
                        mLastSubmitTokenList = tokenList;
                    } else {
                        PushUtils.LogE("pushProvider", null);
                    }
                }, throwable -> PushUtils.LogE("pushProvider", throwable));

            }, throwable -> PushUtils.LogE("postDelayError", throwable));

    }

    /**
     * Appends "&name=value" for each non-empty token in a fixed provider order, URL-encoding the
     * value; with no tokens the result is empty.
     */
    private String getTokenList() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mLeancloudToken)) {
            sb.append("&leancloud=" + URLEncoder.encode(mLeancloudToken));
        }
        if (!TextUtils.isEmpty(mMipushToken)) {
            sb.append("&mipush=" + URLEncoder.encode(mMipushToken));
        }
        if (!TextUtils.isEmpty(mHwpushToken)) {
            sb.append("&hwpush=" + URLEncoder.encode(mHwpushToken));
        }
        if (!TextUtils.isEmpty(mFlymepushToken)) {
            sb.append("&flymepush=" + URLEncoder.encode(mFlymepushToken));
        }
        if (!TextUtils.isEmpty(mGetuipushToken)) {
            sb.append("&getui=" + URLEncoder.encode(mGetuipushToken));
        }
        if (!TextUtils.isEmpty(mFcmpushToken)) {
            sb.append("&fcm=" + URLEncoder.encode(mFcmpushToken));
        }
        if (!TextUtils.isEmpty(mOppoPushToken)) {
            sb.append("&opush=" + URLEncoder.encode(mOppoPushToken));
        }
        if (!TextUtils.isEmpty(mVivoPushToken)) {
            sb.append("&vivopush=" + URLEncoder.encode(mVivoPushToken));
        }
        return sb.toString();
    }

    public String getLastSubmitTokenList() {
        return mLastSubmitTokenList;
    }

    private boolean isNotificationPermissionOpen(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
