/*
 * Combines several resolvers into a single OkHttp Dns: lookup asks each source in dnsList in turn
 * and returns the first non-empty answer. One process-wide instance, built by getInstance, owns
 * the hijack, Alibaba, system and self-hosted resolvers, and setZhihuDnsEnable reorders them.
 * Every successful answer is routed through internalLookupListener. That listener forwards it to
 * an optional external listener and records it in logs, lastLog and lastClientIp. onGlobalResume
 * refreshes the hijack table and the user id.
 */
package com.zhihu.android.net.dns;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zhihu.android.api.util.JsonUtils;
import com.zhihu.android.app.util.BuildConfigHelper;
import com.zhihu.android.net.dns.zhihu.ZhihuDns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

@SuppressWarnings({"unused", "FieldCanBeLocal", "WeakerAccess"})
public final class MainDns implements Dns {

    public static final String SYSTEM_DNS_NAME = "SystemDns";

    private static final String TAG = "MainDns";
    // After construction this list is only ever replaced as a whole, never modified in place, so a
    // lookup already looping keeps iterating its old list.
    private List<DnsWithName> dnsList = new ArrayList<>();
    private final Context context;
    private final OkHttpClient defaultHttpClient;
    private final ObjectMapper defaultJackson;
    private final ZhihuDns zhihuDns;
    private final AliDns aliDns;
    private final HijackDns hijackDns;
    private final DnsWithName systemDns;
    private boolean isZhihuDnsEnable = false;
    private final boolean isDebug;
    private OnDnsLookupListener lookupListener;
    // Keeps one ResolvingLog per host, overwriting older ones; lastClientIp changes only for a
    // non-empty client IP, so lookups reported with null keep the previous value.
    private final OnDnsLookupListener internalLookupListener = (host, dnsSource, ips, clientIp) -> {
        if (lookupListener != null) {
            lookupListener.onLookup(host, dnsSource, ips, clientIp);
        }
        this.logs.put(host, this.lastLog = new ResolvingLog(host, dnsSource, ips));
        if (!TextUtils.isEmpty(clientIp)) {
            this.lastClientIp = clientIp;
        }
    };

    private final Map<String, ResolvingLog> logs = new ConcurrentHashMap<>();
    private ResolvingLog lastLog = null;
    private String lastClientIp;

    private static volatile MainDns sInstance;

    // Double-checked locking on the volatile field builds one instance; later calls ignore their
    // context argument.
    public static MainDns getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (MainDns.class) {
                if (sInstance == null) {
                    sInstance = new MainDns(context);
                }
            }
        }
        return sInstance;
    }

    private MainDns(@NonNull Context context) {
        // Holding only the application context keeps the long-lived singleton from referencing a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        defaultHttpClient = new OkHttpClient.Builder().build();
        defaultJackson = JsonUtils.getDefaultObjectMapper();

        // Initial order is hijack, Alibaba, system, self-hosted, the same order
        // setZhihuDnsEnable(false) builds, in line with isZhihuDnsEnable starting false.
        dnsList.add((hijackDns = new HijackDns(defaultHttpClient, defaultJackson)));
        dnsList.add((aliDns = new AliDns(context)));
        dnsList.add((systemDns = new DnsWithName() {
            @Override
            public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
                return Dns.SYSTEM.lookup(hostname);
            }

            @Override
            public String getName() {
                return SYSTEM_DNS_NAME;
            }
        }));
        dnsList.add((zhihuDns = ZhihuDns.createDefault(defaultHttpClient, defaultJackson)));
        isDebug = BuildConfigHelper.isInternal();
        zhihuDns.setLogEnabled(isDebug);
        zhihuDns.setLookupListener(internalLookupListener);
    }

    public void setLookupListener(OnDnsLookupListener lookupListener) {
        this.lookupListener = lookupListener;
    }

    @NonNull
    public Map<String, ResolvingLog> getLogs() {
        return logs;
    }

    @Nullable
    public ResolvingLog getLastLog() {
        return lastLog;
    }

    @Nullable
    public String getLastClientIp() {
        return lastClientIp;
    }

    /**
     * 是否开启自建的 dns.
     */
    public void setZhihuDnsEnable(boolean enable) {
        // The same value returns early. Enabled gives hijack, self-hosted, system, Alibaba;
        // disabled gives hijack, Alibaba, system, self-hosted. The hijack table is tried first
        // either way.
        if (this.isZhihuDnsEnable == enable) {
            return;
        }
        List<DnsWithName> dnsList = new ArrayList<>();
        dnsList.add(hijackDns);
        if (enable) {
            dnsList.add(zhihuDns);
        } else {
            dnsList.add(aliDns);
        }
        dnsList.add(systemDns);
        if (enable) {
            dnsList.add(aliDns);
        } else {
            dnsList.add(zhihuDns);
        }
        this.dnsList = dnsList;
        isZhihuDnsEnable = enable;
        if (isDebug) {
            logD("setZhihuDnsEnable(" + enable + ")");
        }
    }

    public void onGlobalResume(@Nullable String uid) {
        hijackDns.resolveAsync(uid);
        zhihuDns.setUid(uid);
    }

    /**
     * 只有在 ZhihuDns 开启后才会调用 onNetworkChanged
     */
    public void onNetworkChanged() {
        if (isZhihuDnsEnable) {
            zhihuDns.onNetworkChanged(context);
        }
    }

    @Override
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
        // Example: hijack returns null, Alibaba throws UnknownHostException, system returns two
        // addresses; the system answer is returned and the exception is dropped.
        List<InetAddress> addressList = null;
        UnknownHostException failure = null;
        for (DnsWithName dns : dnsList) {
            try {
                addressList = dns.lookup(hostname);
            } catch (UnknownHostException e) {
                // The exception is remembered and the next source tried; only the last one seen is
                // kept.
                addressList = null;
                failure = e;
                continue;
            }
            if (addressList != null && addressList.size() != 0) {
                if (isDebug) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("main lookup [")
                            .append(hostname)
                            .append("] 返回结果: 源为 [")
                            .append(dns.getName())
                            .append("] 结果为 ");
                    for (InetAddress address : addressList) {
                        builder.append(address.getHostAddress()).append(" ");
                    }
                    // Drops the trailing space; the list is non-empty here, so at least one
                    // address was appended.
                    builder.deleteCharAt(builder.length() - 1);
                    logD(builder.toString());
                }
                // zhihuDns was handed internalLookupListener in the constructor, so it is not
                // reported again here; other sources are reported with a null client IP.
                if (dns != zhihuDns) {
                    List<String> ips = new ArrayList<>();
                    for (InetAddress address : addressList) {
                        ips.add(address.getHostAddress());
                    }
                    internalLookupListener.onLookup(hostname, dns.getName(), ips, null);
                }
                return addressList;
            }
        }
        // Thrown only if the last source left no list. If the last source returned an empty list,
        // that empty list is returned even after an earlier failure. If every source returned null
        // without throwing, null is returned.
        if (addressList == null && failure != null) {
            throw failure;
        }
        return addressList;
    }

    private void logD(@NonNull String message) {
        Log.d(TAG, message);
    }
}
