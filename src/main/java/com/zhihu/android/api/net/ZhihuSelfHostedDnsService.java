/*
 * Fetches host-to-IP mappings from a fixed HTTP endpoint and keeps them in memory for
 * ZhihuDns.lookup to read. One shared instance is created lazily. asyncFetch wraps the blocking
 * fetch in a Single, and getIpsByHost answers from whatever the last fetch stored.
 */
package com.zhihu.android.api.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zhihu.android.api.util.JsonUtils;

import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ZhihuSelfHostedDnsService {

    private static final String API_URL = "https://203.0.113.10/dns/hijack";

    private static ZhihuSelfHostedDnsService sInstance;

    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient.Builder().build();

    private final OkHttpClient mClient;
    private final ObjectMapper mJackson;

    /**
     * Uses a copy-on-write list so that lookups can iterate over it while fetch clears and refills
     * it on another thread.
     */
    private final List<HostIpMapping> mCachedMappings = new CopyOnWriteArrayList<>();

    private ZhihuSelfHostedDnsService(OkHttpClient client, ObjectMapper jackson) {
        mClient = client;
        mJackson = jackson;
    }

    public static ZhihuSelfHostedDnsService getInstance() {
        if (sInstance == null) {
            synchronized (ZhihuSelfHostedDnsService.class) {
                if (sInstance == null) {
                    sInstance = new ZhihuSelfHostedDnsService(DEFAULT_CLIENT, JsonUtils.getDefaultObjectMapper());
                }
            }
        }
        return sInstance;
    }

    public Single<List<HostIpMapping>> asyncFetch(@Nullable String uid) {
        return Single.fromCallable(() -> fetch(uid));
    }

    @Nullable
    public List<HostIpMapping> fetch(@Nullable String uid) throws IOException {
        if (uid == null) {
            uid = "00000000000000000000000000000000";
        }
        // The cache is emptied before the request is sent. While the request is in flight, and
        // after a failure or a non-success status, getIpsByHost returns empty arrays and lookups
        // fall back to HttpDns.
        mCachedMappings.clear();
        Request request = new Request.Builder().url(API_URL + "?uid=" + uid).get().build();
        Response response = mClient.newCall(request).execute();
        ResponseBody body = response.body();
        if (response.isSuccessful() && body != null) {
            // A body that Jackson cannot parse throws an IOException out of fetch; the Single
            // reports it as an error, and ZhihuDns then retries once.
            DnsResponse dnsResponse = mJackson.readValue(body.string(), new TypeReference<DnsResponse>() {});
            mCachedMappings.addAll(dnsResponse.dns);
            return dnsResponse.dns;
        }
        response.close();
        return null;
    }

    @NonNull
    public String[] getIpsByHost(@NonNull String host) {
        // Host names match case-insensitively, and the first mapping with a non-null ips list
        // wins. An empty array rather than null signals no match, which lookup relies on.
        for (HostIpMapping mapping : mCachedMappings) {
            if (mapping.ips != null && host.equalsIgnoreCase(mapping.host)) {
                return mapping.ips.toArray(new String[0]);
            }
        }
        return new String[0];
    }

    public static class DnsResponse {

        @JsonProperty(value = "dns")
        public ArrayList<HostIpMapping> dns;
    }

    public static class HostIpMapping {

        @JsonProperty(value = "host")
        public String host;

        @JsonProperty(value = "ips")
        public ArrayList<String> ips;
    }
}
