/*
 * Resolves hosts from a host-to-IP table fetched over HTTPS from a fixed server address, with the
 * user id as a query parameter. resolveAsync runs fetch on an io thread, retries once after two
 * seconds on error, and discards the outcome. fetch replaces the shared cachedMappings list, which
 * lookup scans. A host absent from the table returns null, so the caller falls through to other
 * resolvers.
 */
package com.zhihu.android.net.dns;

import android.accounts.NetworkErrorException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 服务端 mock 的 DNS 解析.
 */
final class HijackDns implements DnsWithName {

    public static final String NAME = "HijackDns";

    private static final String API_URL = "https://203.0.113.10/app/hijack";
    private final OkHttpClient client;
    private final ObjectMapper jackson;
    /**
     * CopyOnWriteArrayList lets lookup iterate a snapshot while fetch clears and refills the list
     * on an io thread.
     */
    private final List<HostIpMapping> cachedMappings = new CopyOnWriteArrayList<>();


    HijackDns(@NonNull OkHttpClient client, @NonNull ObjectMapper jackson) {
        this.client = client;
        this.jackson = jackson;
    }

    /**
     * 异步拉取数据.
     */
    void resolveAsync(@Nullable String uid) {
        // There is only one retry: the retry's own error, like the final list, goes to the empty
        // callback and is dropped.
        resolve(uid)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(e ->
                        Completable.timer(2, TimeUnit.SECONDS)
                                .observeOn(Schedulers.io())
                                .andThen(resolve(uid)))
                .subscribe((dnsResponses, throwable) -> { });
    }

    /**
     * 返回值为各个 host 以及对应的IP
     */
    Single<List<HostIpMapping>> resolve(@Nullable String uid) {
        return Single.fromCallable(() -> fetch(uid));
    }

    @Override
    @Nullable
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
        // The first mapping whose host matches case-insensitively and has a non-null ips list
        // wins; a matching entry with null ips is skipped.
        for (HostIpMapping mapping : cachedMappings) {
            if (mapping.ips != null && hostname.equalsIgnoreCase(mapping.host)) {
                List<InetAddress> addressList = new ArrayList<>();
                for (String ipStr : mapping.ips) {
                    addressList.add(InetAddress.getByAddress(hostname, InetAddress.getByName(ipStr).getAddress()));
                }
                return addressList;
            }
        }
        return null;
    }

    @NonNull
    private List<HostIpMapping> fetch(@Nullable String uid) throws IOException, NetworkErrorException {
        // A null uid is replaced with a fixed default, so the request always carries a uid
        // parameter.
        if (uid == null) {
                uid = "00000000000000000000000000000000";
        }

        // Cleared before the request, so while it runs, and after any failure, lookup finds no
        // entries and returns null.
        cachedMappings.clear();
        Request request = new Request.Builder()
                .url(API_URL + "?uid=" + uid)
                .get().build();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        // A non-success status or missing body closes the response and throws; inside resolveAsync
        // this triggers the retry.
        if (!response.isSuccessful() || body == null) {
            response.close();
            throw new NetworkErrorException();
        }
        String json = body.string();
        // The body is expected to be an object with a dns array of host and ips entries, matching
        // DnsResponse.
        DnsResponse dnsResponse = jackson.readValue(json, new TypeReference<DnsResponse>() { });
        cachedMappings.addAll(dnsResponse.dns);
        return dnsResponse.dns;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @SuppressWarnings("unused")
    public static class DnsResponse {
        @JsonProperty("dns")
        public ArrayList<HostIpMapping> dns;
    }

    @SuppressWarnings("unused")
    public static class HostIpMapping {
        @JsonProperty("host")
        public String host;
        @JsonProperty("ips")
        public ArrayList<String> ips;
    }
}
