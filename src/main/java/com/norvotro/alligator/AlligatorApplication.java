package com.norvotro.alligator;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.model.Emoji;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.ActivityStackManager;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.PathManager;
import com.norvotro.core.CoreApplication;
import com.norvotro.core.utils.FileUtils;
import com.norvotro.resdownload.AgDownloadManager;
import com.norvotro.resdownloadv3.GlobalConfig;
import com.zhihu.android.auth.AuthHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The app's Application: the account, the Zhihu sign-in, the media download caches, the upload store's
 * client and the activity stack are set up here, before any screen starts. getApplication() and getContext() come from CoreApplication.
 */
public class AlligatorApplication extends CoreApplication {

    // The app's keys at Zhihu's open platform; the web sign-in ends on the redirect URL.
    private static final String ZHIHU_APP_ID = "YOUR_ZHIHU_APP_ID";
    private static final String ZHIHU_APP_KEY = "YOUR_ZHIHU_APP_KEY";
    private static final String ZHIHU_REDIRECT_URL = "alligator://oauth/zhihu";
    private static final String ZHIHU_X_APP_ID = "YOUR_ZHIHU_X_APP_ID";
    // The app's access key at the upload store (Alibaba OSS).
    private static final String OSS_ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String OSS_ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    /**
     * The upload store's client (Alibaba OSS), where publish.model.VideoDraft puts the videos; its
     * endpoint is the oss_endpoint setting (AgDebug) as it is at start; null when that is not set.
     */
    public static OSS oss;

    private static List<String> emojoList;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityStackCallbacks());
        AccountStore.initContext(this);
        AuthHelper.getInstance().init(this, ZHIHU_APP_ID, ZHIHU_APP_KEY, ZHIHU_REDIRECT_URL, ZHIHU_X_APP_ID);
        // The media caches: story and timeline media (v1), music (v3).
        AgDownloadManager.init(this, new PathManager.Builder("resdownload/").strategy(PathManager.STRATEGY.LIMIT).build());
        com.norvotro.resdownloadv3.AgDownloadManager.init(new GlobalConfig.Builder()
                .setDiskCachePath(new PathManager.Builder("resdownloadv3/").strategy(PathManager.STRATEGY.LIMIT).build())
                .build());
        OpenApp.init(this);
        // With no endpoint set there is no upload store, and each video upload fails.
        if (!AgDebug.ossEndpoint().isEmpty()) {
            oss = new OSSClient(this, AgDebug.ossEndpoint(),
                    new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_KEY_ID, OSS_ACCESS_KEY_SECRET));
        }
    }

    /**
     * The emojis of the assets' EmojiList.json, as text, read once; empty when it can't be read.
     */
    public static synchronized Collection<String> getEmojoList() {
        if (emojoList == null) {
            emojoList = new ArrayList<>();
            try {
                String json = FileUtils.readString(getApplication().getAssets().open("EmojiList.json"), "utf-8");
                List<Emoji> emojis = JsonUtil.getInstance().fromJson(json, new TypeToken<List<Emoji>>() {
                }.getType());
                for (Emoji emoji : emojis) {
                    emojoList.add(String.valueOf(Character.toChars(emoji.getUnicode())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return emojoList;
    }

    /** Keeps ActivityStackManager's list of live activities, in the order they were created. */
    private static class ActivityStackCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityStackManager.getInstance().addActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStackManager.getInstance().removeActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
