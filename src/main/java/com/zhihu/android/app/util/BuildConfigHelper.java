/*
 * Answers build questions from ComponentBuildConfig (flavor, debug) and a flavor list in
 * resources, and detects whether the device is on an office Wi-Fi network. Detection sends the
 * current SSID to a check endpoint over HTTP; OfficeNetChecker runs that check at most once per
 * five-minute slot, keeps the last result in memory and in a one-byte file, and answers
 * synchronously from those. isInternal joins both: office network, internal flavor or debug build.
 */
package com.zhihu.android.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zhihu.android.modularity.R;
import com.zhihu.android.module.BaseApplication;
import com.zhihu.android.module.ComponentBuildConfig;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BuildConfigHelper {
    /**
     * Created when the class loads; its constructor subscribes the checking pipeline at that
     * point.
     */
    private static final OfficeNetChecker OFFICE_NET_CHECKER = new OfficeNetChecker();

    public static boolean isAlpha() {
        return "alpha".equals(ComponentBuildConfig.FLAVOR());
    }

    public static boolean isBeta() {
        return "beta".equals(ComponentBuildConfig.FLAVOR());
    }

    public static boolean isMr() {
        return "mr".equals(ComponentBuildConfig.FLAVOR());
    }

    public static boolean isGodeye() {
        return "godeye".equals(ComponentBuildConfig.FLAVOR());
    }

    public static boolean isJacoco() {
        return "jacoco".equals(ComponentBuildConfig.FLAVOR());
    }

    public static boolean isDev() {
        return "dev".equals(ComponentBuildConfig.FLAVOR());
    }

    public static boolean isDebug() {
        return ComponentBuildConfig.DEBUG();
    }

    public static boolean isRelease() {
        return !isDebug();
    }

    public static boolean isMinor() {
        return "minor".equals(ComponentBuildConfig.FLAVOR());
    }

    public static boolean isInternalFlavor() {
        // An internal flavor is one listed in the string array resource; a null flavor is never
        // internal.
        final String[] flavorInternal = BaseApplication.INSTANCE.getResources().getStringArray(R.array.flavor_internal);
        final String flavor = ComponentBuildConfig.FLAVOR();
        if (flavor == null) {
            return false;
        }

        for (final String internal : flavorInternal) {
            if (flavor.equals(internal)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 不是内部渠道，且是线上环境，才属于公开环境
     */
    public static boolean isPublic() {
        return !isInternalFlavor() && isRelease();
    }

    public static boolean isInternal() {
        // Example: a release build whose flavor is not in the list counts as internal only while
        // on the office network.
        return isOfficeNet() || !isPublic();
    }

    public static boolean isOfficeNet() {
        return OFFICE_NET_CHECKER.isOfficeNet();
    }

    @NonNull
    public static Single<Boolean> rxIsOfficeNet() {
        // No Wi-Fi SSID gives false without any request; otherwise true means the check endpoint
        // answered with a 2xx status, and an IOException gives false.
        return Single.create(emitter -> {
            try {
                String ssid = getWifiSSID();
                if (ssid == null) {
                    emitter.onSuccess(false);
                    return;
                }

                HttpUrl url = HttpUrl.parse("https://office-check.example/api/env/check")
                        .newBuilder()
                        .addQueryParameter("wifi_ssid", ssid)
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();

                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .build();
                // try-with-resources closes the response once its status has been read.
                try (Response response = okHttpClient.newCall(request).execute()) {
                    emitter.onSuccess(response.isSuccessful());
                }
            } catch (IOException e) {
                emitter.onSuccess(false);
            }
        });
    }

    @Nullable
    private static String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) BaseApplication.INSTANCE.getSystemService(Context.WIFI_SERVICE);
        // Null covers a missing or disabled Wi-Fi manager, no connection info, a link not yet
        // connected, and any exception.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }

        try {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
                return null;
            }
            NetworkInfo.DetailedState state =
                    WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
            // OBTAINING_IPADDR is accepted, so a network still negotiating its address already
            // counts as connected.
            if (state != NetworkInfo.DetailedState.CONNECTED &&
                    state != NetworkInfo.DetailedState.OBTAINING_IPADDR){
                return null;
            }
            // The SSID is sent as WifiInfo returns it, including any quotes Android puts around
            // it.
            return connectionInfo.getSSID();
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String versionName() {
        PackageInfo packageInfo = getPackageInfo(BaseApplication.INSTANCE);
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        // Empty string when package info cannot be read.
        return "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * isOfficeNet holds -1 for unknown, 0 or 1; it is volatile because the io-thread subscriber
     * writes it while callers read it.
     */
    private static class OfficeNetChecker {
        static final String CACHED_FILE_NAME = "office_net_checking_result";
        /**
         * 300,000 ms; dividing the current time by this gives a slot number.
         */
        static final long PERIOD = 5 * 60 * 1000;

        final PublishSubject<Long> isOfficeNetRequest = PublishSubject.create();
        volatile int isOfficeNet = -1;

        OfficeNetChecker() {
            // distinctUntilChanged lets a request through only when the slot number changes. For
            // example, calls at 1,000,000 and 1,100,000 ms share slot 3 and cause one check, while
            // a call at 1,200,000 ms is slot 4 and causes another. An error ends the chain, after
            // which no further checks run.
            isOfficeNetRequest
                    .distinctUntilChanged()
                    .flatMapSingle(dummy -> rxIsOfficeNet().subscribeOn(Schedulers.io()))
                    .subscribe(isOfficeNet -> {
                        this.isOfficeNet = isOfficeNet ? 1 : 0;
                        try (FileOutputStream fs = new FileOutputStream(getCachedFile())) {
                            // One byte, 1 or 0, so the cached file holds only the latest result.
                            fs.write(isOfficeNet ? 1 : 0);
                            fs.flush();

                        } catch (IOException ignore) {
                        }
                    }, error -> {});
        }

        boolean isOfficeNet() {
            // Without an SSID this returns false at once and neither refreshes nor reads the
            // cache.
            if (getWifiSSID() == null) {
                return false;
            }

            // The refresh is asynchronous, so this call returns the earlier result, and the first
            // call of a slot never sees that slot's check.
            isOfficeNetRequest.onNext(System.currentTimeMillis() / PERIOD);

            if (isOfficeNet == -1) {
                File cachedFile = getCachedFile();
                if (cachedFile.exists()) {
                    try (FileInputStream inputStream = new FileInputStream(cachedFile)) {
                        // An empty file makes read return -1, which is treated as not office.
                        isOfficeNet = inputStream.read() == 1 ? 1 : 0;
                    } catch (IOException e) {
                        isOfficeNet = 0;
                    }
                } else {
                    isOfficeNet = 0;
                }
            }

            return isOfficeNet == 1;
        }

        File getCachedFile() {
            return new File(BaseApplication.INSTANCE.getFilesDir(), CACHED_FILE_NAME);
        }
    }
}
