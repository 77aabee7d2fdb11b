/*
 * Keeps the latest ResolvedIps per host in a concurrent map keyed by the lower-cased host. As a
 * result, put and get ignore letter case, and a later put for the same host replaces the earlier
 * one. getTtlTimeoutItems scans all entries for those past their soft ttl.
 */
package com.zhihu.android.net.dns.zhihu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 地址缓存
 */
final class IpsCache {

    private final Map<String, ResolvedIps> map = new ConcurrentHashMap<>();

    void put(@NonNull ResolvedIps ips) {
        map.put(getKey(ips.host), ips);
    }

    @Nullable
    ResolvedIps get(@NonNull String host) {
        return map.get(getKey(host));
    }

    void clear() {
        map.clear();
    }

    @NonNull
    List<ResolvedIps> getTtlTimeoutItems() {
        final List<ResolvedIps> timeoutItems = new ArrayList<>();
        for (ResolvedIps item : map.values()) {
            if (item.isTtlTimeout()) {
                timeoutItems.add(item);
            }
        }

        return timeoutItems;
    }

    /**
     * Shared by put and get so both build identical keys.
     */
    private String getKey(@NonNull String host) {
        return host.toLowerCase();
    }

}
