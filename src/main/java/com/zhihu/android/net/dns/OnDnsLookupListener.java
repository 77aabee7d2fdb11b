package com.zhihu.android.net.dns;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Receives each successful resolution. A null or empty clientIp leaves MainDns's last client IP as
 * it was.
 */
@FunctionalInterface
public interface OnDnsLookupListener {
    /**
     * @param host 即将查找DNS的Host
     * @param dnsSource 来源, 一般为DNS的 NAME
     * @param ips 解析到的Ip地址
     * @param clientIp 客户端 IP, 可为空
     */
    void onLookup(@NonNull String host, @NonNull String dnsSource, @NonNull List<String> ips, @Nullable String clientIp);
}
