/*
 * Holds one host's answer as parsed by Jackson, with Wrapper as the top-level object carrying the
 * dns array. Both lifetimes are counted in seconds from createTime, the moment the object is built
 * on the device. ttl is the soft expiry after which lookup queues a refresh, and originTtl is the
 * hard one after which getIp withholds addresses unless expired ones are allowed.
 */
package com.zhihu.android.net.dns.zhihu;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ResolvedIps {

    public static class Wrapper {
        @JsonProperty("dns")
        public ArrayList<ResolvedIps> dns;
    }

    @JsonProperty("host")
    public String host;

    @JsonProperty("client_ip")
    public String clientIp;

    @JsonProperty("ips")
    public ArrayList<String> ips;

    @JsonProperty("ttl")
    public long ttl;

    @JsonProperty("origin_ttl")
    public long originTtl;

    // 手机上的创建时间，用于判断 TTL 是否失效
    private final long createTime = System.currentTimeMillis();

    @Nullable
    ArrayList<String> getIp(boolean allowExpiredIp) {
        if (!allowExpiredIp && isOriginTtlTimeout()) {
            return null;
        }
        return ips;
    }

    long getCreateTime() {
        return createTime;
    }

    boolean isTtlTimeout() {
        // E.g. ttl 60 times out once more than 60000 ms have passed since createTime.
        return System.currentTimeMillis() > createTime + ttl * 1000;
    }

    boolean isOriginTtlTimeout() {
        return System.currentTimeMillis() > createTime + originTtl * 1000;
    }

    @Override
    public String toString() {
        return "host=" + host + ", client_ip=" + clientIp + ", ips=" + ips.toString()
                + ", ttl=" + ttl + ", ttl_timeout=" + isTtlTimeout()
                + ", origin_ttl=" + originTtl + ", origin_ttl_timeout=" + isOriginTtlTimeout();
    }

}
