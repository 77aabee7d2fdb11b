/*
 * Holds process-wide API environment settings: whether requests go to production or to the dev
 * environment, and a map from an original host to a BranchDeploy override. init() loads both at
 * startup, except in public builds. interceptRequest() then rewrites each outgoing request's host
 * from these settings. saveConfig() and readConfig() persist the override map as JSON in private
 * SharedPreferences. Switching between prod and dev stores the choice and then ends the process
 * about a second later, so the new setting takes effect only after a restart.
 */
package com.zhihu.android.api.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.zhihu.android.api.model.BranchDeploy;
import com.zhihu.android.api.util.BranchDeployHelper;
import com.zhihu.android.api.util.JsonUtils;
import com.zhihu.android.app.util.BuildConfigHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ApiEnv {
    public static final String ENDPOINT_API = "https://api.service.example";
    public static final String ENDPOINT_WEB = "https://www.service.example";
    public static final String ENDPOINT_ACCOUNT = "https://account.service.example";
    public static final String ENDPOINT_LENS = "https://lens.service.example";
    public static final String ENDPOINT_LINK = "https://link.service.example";
    public static final String ENDPOINT_UPLOAD = "https://upload.media.example";

    public static final String BASE_URL_PROD = ENDPOINT_API;
    public static final String BASE_URL_DEV = "http://api.service-dev.example";

    public static final String[] ENDPOINT_ALL = {
            ENDPOINT_API,
            ENDPOINT_WEB,
            ENDPOINT_ACCOUNT,
            ENDPOINT_LENS,
            ENDPOINT_LINK,
            ENDPOINT_UPLOAD
    };

    /**
     * Host part of each endpoint, in the same order as ENDPOINT_ALL, filled in by the static block
     * below.
     */
    public static final String[] HOST_ALL = new String[ENDPOINT_ALL.length];

    static {
        for (int i = 0; i < ENDPOINT_ALL.length; i++) {
            HOST_ALL[i] = Uri.parse(ENDPOINT_ALL[i]).getHost();
        }
    }

    /**
     * Defaults to production; it changes only through init() in non-public builds or through
     * useProd()/useDev().
     */
    private boolean mProd = true;
    private Map<String, BranchDeploy> mBranchDeployHosts = new HashMap<>();
    private static final String s_db = "tiwonkydobonknihti";
    private static final String s_store_key = "nobody_use_it_this_is_just_for_api_env";


    private ApiEnv() {
    }

    public static ApiEnv getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialisation makes that creation happen once.
     */
    private static final class InstanceHolder {
        private static final ApiEnv INSTANCE = new ApiEnv();
    }

    public void init(Context context) {
        // Public builds never read stored settings, so they stay on production with no branch
        // overrides.
        if (BuildConfigHelper.isPublic()) {
            return;
        }
        mProd = NetworkPrefs.isApiEnvProd(context);
        readConfig(context);
    }

    public boolean isApiEnvProd() {
        return mProd;
    }

    public void useProd(Context context) {
        if (!mProd) {
            NetworkPrefs.setApiEnvProd(context, true);
            mProd = !mProd;
            // The stored preference, not the in-memory flag, decides the environment after
            // restart, which is why it is written before the exit is scheduled one second later on
            // the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(() -> Runtime.getRuntime().exit(0), 1000);
        }
    }

    public void useDev(Context context) {
        if (mProd) {
            NetworkPrefs.setApiEnvProd(context, false);
            mProd = !mProd;
            // The toast tells the user, in Chinese, that the test sandbox environment is now
            // active and to log in again with a test account.
            Toast.makeText(context, "已切换测试（沙盒）环境，请使用测试帐号重新登录", Toast.LENGTH_SHORT).show();
            new Handler(Looper.getMainLooper()).postDelayed(() -> Runtime.getRuntime().exit(0), 1000);
        }
    }

    public void useBranchDeploy(String originalHost, BranchDeploy deployHost) {
        mBranchDeployHosts.put(originalHost, deployHost);
    }

    public BranchDeploy getBranchDeploy(String originalHost) {
        return mBranchDeployHosts.get(originalHost);
    }

    public void unuseBranchDeploy(String originalHost) {
        mBranchDeployHosts.remove(originalHost);
    }

    public void clearBranchDeploy() {
        mBranchDeployHosts.clear();
    }

    /**
     * 针对当前泳道检测是否使用了
     *
     * @param originHost 原始地址
     * @param deployHost 当前泳道
     * @return 是否使用（默认原始地址使用当前泳道的）
     */
    public boolean using(String originHost, BranchDeploy deployHost) {
        // Returns false when no override exists for the host; otherwise the comparison goes by
        // BranchDeploy name through equals().
        if (mBranchDeployHosts.get(originHost) == null) {
            return false;
        }
        return mBranchDeployHosts.get(originHost).equals(deployHost);
    }

    public Request interceptRequest(Request originRequest) {
        HttpUrl httpUrl = originRequest.url();
        String host = httpUrl.host();
        // In dev mode the upload host is sent to a fixed dev host over plain HTTP, and branch
        // overrides are not consulted for it.
        if (!mProd && "upload.media.example".equals(host)) {
            HttpUrl newUrl = originRequest.url()
                    .newBuilder()
                    .host("v.service-dev.example")
                    .scheme("http")
                    .build();
            return originRequest.newBuilder()
                    .url(newUrl)
                    .build();
        }
        // For every other host the branch-deploy mapping decides; if it returns the same host, the
        // request passes through unchanged.
        String newHost = newHost(host);
        if (!host.equals(newHost)) {
            // Any rewritten host is also switched to plain HTTP, whatever the original scheme was.
            HttpUrl newUrl = originRequest.url()
                    .newBuilder()
                    .host(newHost)
                    .scheme("http")
                    .build();
            return originRequest.newBuilder()
                    .url(newUrl)
                    .build();
        }
        return originRequest;
    }

    public String newHost(String host) {
        return BranchDeployHelper.applyBranchDeploy(host, getBranchDeploy("https://" + host), !mProd);
    }

    public String getBaseUrl() {
        return mProd ? BASE_URL_PROD : BASE_URL_DEV;
    }

    public void saveConfig(Context context) {
        try {
            // The whole override map, keyed by original host, is serialised as one JSON object;
            // apply() writes it to preferences asynchronously.
            String content = JsonUtils.writeValueAsString(mBranchDeployHosts);
            SharedPreferences preferences = context.getSharedPreferences(s_db, Context.MODE_PRIVATE);
            preferences.edit().putString(s_store_key, content).apply();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    void readConfig(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(s_db, Context.MODE_PRIVATE);
        String content = preferences.getString(s_store_key, "");
        // An empty string means nothing was saved, so the map keeps its current entries.
        if (!TextUtils.isEmpty(content)) {
            try {
                JsonNode node = JsonUtils.getDefaultObjectMapper().readTree(content);
                // Each top-level field is one original host; its value is re-serialised and parsed
                // as a BranchDeploy, and entries are added without clearing the map first. An
                // IllegalArgumentException skips only that entry, while an IOException from
                // readTree stops loading altogether.
                Iterator<Map.Entry<String, JsonNode>> nodes = node.fields();
                while (nodes.hasNext()) {
                    Map.Entry<String, JsonNode> s_node = nodes.next();
                    try {
                        mBranchDeployHosts.put(s_node.getKey(), JsonUtils.readValue(s_node.getValue().toString(), BranchDeploy.class));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
