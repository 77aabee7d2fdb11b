/*
 * Resolves whitelisted host names from a cache filled by an HTTP resolve service, returning null
 * when it has no usable answer. lookup reads IpsCache and pushes misses and soft-expired hosts
 * into mAsyncResolve. That stream groups requests into 500 ms windows, drops duplicate hosts,
 * fetches each batch with one GET, retries hosts answered without addresses after growing random
 * delays, and caches the results. reResolvingMap, shared by lookup and the stream, keeps a
 * retrying host from being queued again. Network changes clear the cache and may pre-resolve a
 * configured host set.
 */
package com.zhihu.android.net.dns.zhihu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zhihu.android.app.util.NetworkUtils;
import com.zhihu.android.module.ComponentBuildConfig;
import com.zhihu.android.net.dns.DnsWithName;
import com.zhihu.android.net.dns.OnDnsLookupListener;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ZhihuDns implements DnsWithName {

    private static final String API_URL = "https://203.0.113.10/resolv";

    public static final String NAME = "ZhihuDns";

    /**
     * A host gets at most five delayed retries, because reResolve stops once the incremented retry
     * count exceeds this.
     */
    private static final int RE_RESOLVE_MAX_TIMES = 5;

    /**
     * Static, so the fetches of every instance share the same five threads.
     */
    @VisibleForTesting
    static final ResolveExecutor EXECUTOR = new ResolveExecutor();
    /**
     * 解析调度器
     */
    private static final Scheduler SCHEDULER = Schedulers.from(EXECUTOR);
    /**
     * 请求递增 ID
     */
    private static long LOG_ID = 0;
    private final OkHttpClient client;
    private final ObjectMapper jackson;
    /**
     * DNS 白名单正则列表
     */
    private final List<Pattern> whitelist;
    /**
     * 版本
     */
    private final String version;
    /**
     * Uid
     */
    private String uid = "00000000000000000000000000000000";
    /**
     * 解析结果缓存
     */
    private final IpsCache cache = new IpsCache();
    /**
     * Maps each host to the Resolving whose retry chain is running; asyncResolve skips hosts found
     * here, so lookups do not queue a host while its chain runs.
     */
    private final ConcurrentHashMap<String, Resolving> reResolvingMap = new ConcurrentHashMap<>();
    private final HashSet<String> preResolveHosts = new HashSet<>();

    private boolean isPreResolveAfterNetworkChanged = false;

    /**
     * When true, lookup keeps serving addresses past originTtl.
     */
    private boolean isExpiredIPEnabled = false;

    private boolean isLogEnabled = false;

    /**
     * setLogger(null) silences all output, since both logD overloads return early on null.
     */
    @Nullable
    private Logger logger = new Logger() {
        @Override
        public void logD(@NonNull String msg) {
            Log.d(NAME, msg);
        }
    };
    /**
     * Null until the first onNetworkChanged, so that first call counts as a change.
     */
    private String netId;
    private OnDnsLookupListener lookupListener;

    /**
     * @param whitelist 传入 null 表示全部域名都会使用 ZhihuDns 解析，传入白名单正则列表表示只有匹配的域名才使用 ZhihuDns 解析
     */
    public ZhihuDns(@NonNull OkHttpClient client, @NonNull ObjectMapper jackson, @Nullable Collection<String> whitelist) {

        // Each 500 ms window becomes one batch. distinct compares Resolving by host, so repeated
        // hosts collapse to their first request. fetch then fills ips or sets error on the items
        // in place, and errored items are dropped without retry.
        mAsyncResolve
                .window(500L, TimeUnit.MILLISECONDS)
                .flatMap(observable -> observable
                        .distinct()
                        .toList()
                        .doOnSuccess(this::fetch)
                        .flatMapObservable(Observable::fromIterable)
                        .filter(resolving -> !resolving.error)
                        .subscribeOn(SCHEDULER)
                ).flatMap(resolving -> {
                    if (resolving.hasIps()) return Observable.just(resolving);
                    // A chain already owns this host, so this copy passes on without addresses and
                    // the hasIps filter drops it.
                    if (reResolvingMap.containsKey(resolving.host)) return Observable.just(resolving);
                    // Registered before the first delay, so asyncResolve ignores the host for the
                    // whole retry period.
                    reResolvingMap.put(resolving.host, resolving);
                    // However the chain ends (ips, too many retries or an error), the host may be
                    // resolved again afterwards.
                    return reResolve(resolving).doFinally(() -> reResolvingMap.remove(resolving.host, resolving));
                }
        ).filter(Resolving::hasIps).map(resolving -> {
            // Cached under ips.host, which equals the requested host because fetch matches answers
            // by exact host string.
            cache.put(resolving.ips);
            if (isLogEnabled) {
                logD("cache", resolving.logId, "\u50a8\u5b58\u7f13\u5b58: " + resolving.ips);
            }
            reResolvingMap.remove(resolving.host);
            return resolving;
        }).subscribe(m -> {
        }, e -> {
        });

        this.client = client;
        this.jackson = jackson;

        if (whitelist == null) {
            this.whitelist = null;
        } else {
            // Duplicates are removed before compiling; order does not matter since lookup needs
            // only one match, and a bad pattern makes Pattern.compile throw here.
            HashSet<String> whitelistSet = new HashSet<>(whitelist);
            this.whitelist = new ArrayList<>(whitelistSet.size());
            for (String pattern : whitelistSet) {
                this.whitelist.add(Pattern.compile(pattern));
            }
        }

        this.version = ComponentBuildConfig.VERSION_NAME();
    }

    public static ZhihuDns createDefault(@NonNull OkHttpClient client, @NonNull ObjectMapper jackson) {
        ZhihuDns zhihuDns = new ZhihuDns(client, jackson, Arrays.asList(
                "(.*)\\.site\\.example",
                "(.*)\\.img\\.example",
                "(.*)\\.video\\.example"
        ));

        // preResolve queues these without checking the whitelist.
        zhihuDns.setPreResolveHosts(Arrays.asList(
                "www.site.example",
                "api.site.example",
                "appcloud.site.example",
                "account.site.example",
                "appcloud2.site.example",
                "zhuanlan.site.example",
                "pic1.img.example",
                "pic2.img.example",
                "pic3.img.example",
                "pic4.img.example",
                "pic5.img.example",
                "vdn.video.example",
                "vdn1.video.example",
                "vdn2.video.example"
        ));
        zhihuDns.setPreResolveAfterNetworkChanged(true);
        zhihuDns.setExpiredIPEnabled(true);
        return zhihuDns;
    }

    public void setLookupListener(OnDnsLookupListener lookupListener){
        this.lookupListener = lookupListener;
    }

    /**
     * Should call when network changed
     *
     * @param context Context
     */
    public void onNetworkChanged(@NonNull Context context) {
        String curNetId = currentNetId(context.getApplicationContext());
        // Repeat notifications for the same network keep the cache.
        if (curNetId.equals(netId)) return;

        final long logId = ++LOG_ID;
        if (isLogEnabled) {
            logD("network", logId, "\u7f51\u7edc\u53d8\u5316 " + this.netId + " => " + curNetId);
        }
        this.netId = curNetId;
        // For this fixed text, netId is still recorded, but the cache is kept and no pre-resolve
        // starts.
        if ("未连接网络".equals(curNetId)) return;

        if (isLogEnabled) {
            logD("cache", logId, "\u6e05\u7a7a\u7f13\u5b58");
        }
        // Old addresses are dropped, so lookup returns null for every host until new results are
        // cached.
        cache.clear();
        if (isPreResolveAfterNetworkChanged) preResolve();
    }

    /**
     * @param uid Uid, or null for the default
     * @return Uid
     */
    public String setUid(@Nullable String uid) {
        String id = uid == null ? "00000000000000000000000000000000" : uid;
        this.uid = id;
        return id;
    }

    void setPreResolveHosts(@NonNull Collection<String> hosts) {
        this.preResolveHosts.clear();
        this.preResolveHosts.addAll(hosts);
    }

    void setPreResolveAfterNetworkChanged(boolean preResolveAfterNetworkChanged) {
        isPreResolveAfterNetworkChanged = preResolveAfterNetworkChanged;
    }

    void setExpiredIPEnabled(boolean expiredIPEnabled) {
        this.isExpiredIPEnabled = expiredIPEnabled;
    }

    public void setLogEnabled(boolean enable) {
        this.isLogEnabled = enable;
    }

    public void setLogger(@Nullable Logger logger) {
        this.logger = logger;
    }

    /**
     * @param hostname Hostname to lookup
     * @return null for degrade, list for use ZhihuDns
     */
    @Override
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
        // With no whitelist every host qualifies; otherwise one full-name pattern match suffices.
        boolean matches = whitelist == null;

        if (whitelist != null) {
            for (Pattern pattern : whitelist) {
                if (pattern.matcher(hostname).matches()) {
                    matches = true;
                    break;
                }
            }
        }

        if (!matches) return null;

        final long logId = ++LOG_ID;

        // Every lookup, for any host, queues refreshes for all soft-expired entries, which stay
        // cached meanwhile.
        List<ResolvedIps> timeoutItems = cache.getTtlTimeoutItems();
        for (ResolvedIps resolvedIps : timeoutItems) {
            if (isLogEnabled) {
                logD("cache", logId, "\u57df\u540d [" + resolvedIps.host + "] \u8f6f\u8d85\u65f6\uff0c\u53d1\u8d77\u5f02\u6b65\u8bf7\u6c42");
            }
            asyncResolve(resolvedIps.host, logId);
        }

        ResolvedIps resolvedIps = cache.get(hostname);

        // A miss queues a background resolve and returns null at once; this call never waits, so
        // only later lookups see the result.
        if (resolvedIps == null) {
            asyncResolve(hostname, logId);
            if (isLogEnabled) {
                logD("lookup", logId, "\u57df\u540d [" + hostname + "] \u672a\u627e\u5230\u7f13\u5b58\uff0c\u964d\u7ea7");
            }
            return null;
        } else if (!isExpiredIPEnabled && resolvedIps.isOriginTtlTimeout()) {
            if (isLogEnabled) {
                logD("lookup", logId, "\u57df\u540d [" + hostname + "] \u964d\u7ea7\uff0c\u7f13\u5b58\u4e0d\u53ef\u7528: " + resolvedIps);
            }
            return null;
        } else {
            if (isLogEnabled) {
                logD("lookup", logId, "\u57df\u540d [" + hostname + "] \u4f7f\u7528\u7f13\u5b58: " + resolvedIps);
            }
        }

        // The listener is told only about cache hits, with the raw address strings.
        if (lookupListener != null) {
            lookupListener.onLookup(hostname, getName(), resolvedIps.ips, resolvedIps.clientIp);
        }

        return ipsToAddressList(hostname, resolvedIps.ips);
    }

    /**
     * 异步请求解析地址
     */
    private void asyncResolve(@NonNull String host, long logId) {
        // Hosts inside a retry chain are left to that chain's schedule.
        if (reResolvingMap.containsKey(host)) return;

        mAsyncResolve.onNext(new Resolving(host, logId));
    }

    /**
     * 失败重新解析（最多 {@link #RE_RESOLVE_MAX_TIMES} 次）
     */
    private Observable<Resolving> reResolve(@NonNull final Resolving resolving) {
        // retry lives on this same Resolving and each recursive call bumps it; past the limit the
        // item is emitted without addresses, and the hasIps filter in the constructor drops it.
        if (++resolving.retry > RE_RESOLVE_MAX_TIMES) {
            if (isLogEnabled) {
                logD("reResolve", resolving.logId, "\u57df\u540d [" + resolving.host + "] \u91cd\u65b0\u89e3\u6790\u6b21\u6570\u8fc7\u591a\uff0c\u5df2\u505c\u6b62");
            }
            return Observable.just(resolving);
        }

        // Lazy: the fetch in doOnNext runs only when the timer below fires and subscribes, on a
        // SCHEDULER thread.
        Observable<Resolving> observable = Observable
                .just(resolving)
                .doOnNext(r -> {
                            if (isLogEnabled) {
                                logD("reResolve", resolving.logId, "\u57df\u540d [" + resolving.host + "] \u5f00\u59cb\u7b2c " + resolving.retry + " \u6b21\u91cd\u65b0\u89e3\u6790");
                            }
                            fetch(Collections.singleton(resolving));
                        }
                )
                .filter(resolving1 -> !resolving1.error)
                .flatMap(r -> {
                    // A fetch error already ended the chain at the filter above; an empty answer
                    // recurses into a longer-delayed attempt.
                    if (r.hasIps()) return Observable.just(r);
                    return reResolve(r);
                })
                .subscribeOn(SCHEDULER);

        // Random whole seconds from 1 to 60 times retry. On retry 3, Math.random()*180 lies in
        // [0,180), truncates to 0..179, and adding 1 gives 1..180.
        int seconds = (int) (Math.random() * (60 * resolving.retry)) + 1;
        if (isLogEnabled) {
            logD("reResolve", resolving.logId, "\u57df\u540d [" + resolving.host + "] \u5c06\u5728 " + seconds + " \u79d2\u540e\u91cd\u65b0\u89e3\u6790");
        }
        return Observable
                .timer(seconds, TimeUnit.SECONDS)
                .flatMap(aLong -> observable);
    }

    /**
     * 预解析地址
     */
    public void preResolve() {
        if (this.preResolveHosts.size() == 0) return;

        final long logId = ++LOG_ID;
        if (isLogEnabled) {
            StringBuilder logHosts = new StringBuilder();
            for (String host : preResolveHosts) {
                logHosts.append(host).append(" ");
            }
            logD("preResolve", logId, "\u9884\u89e3\u6790\u57df\u540d: " + logHosts.toString());
        }

        // All hosts share one logId and, being emitted together, usually fall into one 500 ms
        // window and one batched request.
        for (String host : preResolveHosts) asyncResolve(host, logId);
    }

    @VisibleForTesting
    void fetch(@NonNull Collection<Resolving> resolvings) {
        // Also keeps deleteCharAt below off an empty builder.
        if (resolvings.size() == 0) return;

        List<Long> logIds = new ArrayList<>();
        try {
            StringBuilder hosts = new StringBuilder();
            for (Resolving req : resolvings) {
                // Hosts are URL-encoded and comma-joined, then the trailing comma is removed: a.x
                // and b.x give host=a.x,b.x.
                hosts.append(URLEncoder.encode(req.host, "utf-8")).append(",");
                logIds.add(req.logId);
            }
            hosts.deleteCharAt(hosts.length() - 1);

            StringBuilder url = new StringBuilder(API_URL);
            url.append("?host=").append(hosts)
                    .append("&version=").append(version)
                    .append("&os_type=").append("Android")
                    .append("&uid=").append(uid);

            if (isLogEnabled) {
                logD("fetch", logIds, "\u8bf7\u6c42: " + url.toString());
            }

            Request request = new Request.Builder()
                    .url(url.toString())
                    .get()
                    .build();


            // Blocking call; a network exception reaches the outer catch, which marks the whole
            // batch as error.
            Response resp = client.newCall(request).execute();
            ResponseBody body = resp.body();
            // Handles non-2xx or bodiless responses. A 5xx code leaves error false, so hosts flow
            // on without addresses into reResolve. Any other code, e.g. 404 or a bodiless 200,
            // marks them as error and they are dropped.
            if (!resp.isSuccessful() || body == null) {
                if (isLogEnabled) {
                    logD("fetch", logIds, "\u9519\u8bef\u54cd\u5e94: code=" + resp.code());
                }
                // 服务器错误，不设置 error，后续有机会重新发起请求
                if (resp.code() < 500 || resp.code() >= 600) setResolvingsError(resolvings);
                resp.close();
                return;
            }
            String respText = body.string();

            if (isLogEnabled) {
                logD("fetch", logIds, "\u54cd\u5e94: code=" + resp.code() + " body=" + respText);
            }
            // A JSON parse failure is only logged: error stays false and ips stays null, so these
            // hosts go on to retry.
            try {
                List<ResolvedIps> dns = ((ResolvedIps.Wrapper) jackson.readValue(respText, new TypeReference<ResolvedIps.Wrapper>() {
                })).dns;

                // Hosts absent from the answer keep ips null and go on to retry.
                Map<String, ResolvedIps> map = new HashMap<>(16);
                for (ResolvedIps ip : dns) {
                    map.put(ip.host, ip);
                }
                for (Resolving resolving : resolvings) {
                    resolving.ips = map.get(resolving.host);
                }
            } catch (IOException e) {
                if (isLogEnabled) {
                    logD("fetch", logIds, "Json \u89e3\u6790\u9519\u8bef");
                }
            }
        } catch (Exception e) {
            if (isLogEnabled) {
                logD("fetch", logIds, "\u8bf7\u6c42\u7ec8\u6b62\uff0c\u53d1\u751f\u9519\u8bef: " + e.getMessage());
            }
            setResolvingsError(resolvings);
        }
    }

    private String currentNetId(@NonNull Context context) {
        return NetworkUtils.getNetworkStateText(context);
    }

    private void logD(@NonNull String tag, long logId, @NonNull String msg) {
        if (logger == null) return;
        this.logger.logD(tag + ", logId [" + logId + "], " + msg);
    }

    /**
     * Batch version: repeated ids print once in first-seen order and an empty list prints -1, e.g.
     * ids 7,7,9 give logId [7,9].
     */
    private void logD(@NonNull String tag, @NonNull List<Long> logIds, @NonNull String msg) {
        if (logger == null) return;
        if (logIds.size() == 0) logIds.add(-1L);

        Set<Long> set = new HashSet<>(16);
        StringBuilder aggIds = new StringBuilder();
        for (Long id : logIds) {
            if (set.contains(id)) continue;
            set.add(id);
            aggIds.append(id).append(",");
        }
        aggIds.deleteCharAt(aggIds.length() - 1);

        logger.logD(tag + ", logId [" + aggIds + "], " + msg);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * getByName on a literal address needs no lookup; getByAddress then attaches hostname to those
     * bytes so each result carries the requested name.
     */
    @NonNull
    private static List<InetAddress> ipsToAddressList(@NonNull String hostname, @NonNull Collection<String> ips) throws UnknownHostException {
        List<InetAddress> addresses = new ArrayList<>();
        for (String ip : ips) {
            addresses.add(InetAddress.getByAddress(hostname, InetAddress.getByName(ip).getAddress()));
        }
        return addresses;
    }

    private static void setResolvingsError(@NonNull Collection<Resolving> resolvings) {
        for (Resolving r : resolvings) {
            r.error = true;
        }
    }

    /**
     * Though declared last, it is created with the other field initializers, so it exists before
     * the constructor body subscribes to it.
     */
    private final PublishSubject<Resolving> mAsyncResolve = PublishSubject.create();

    /**
     * Mutable request record: fetch writes ips or error, and reResolve bumps retry. Equality and
     * hash use host alone, which lets distinct merge repeat requests and lets remove(host,
     * resolving) match any record for that host.
     */
    @VisibleForTesting
    static class Resolving {
        @NonNull
        final String host;
        long logId;
        int retry;
        boolean error = false;
        @Nullable
        ResolvedIps ips;

        Resolving(@NonNull String host, long logId) {
            this.host = host;
            this.logId = logId;
            this.retry = 0;
        }

        /**
         * An answer with an empty or missing ips list counts as no result and sends the host to
         * retry.
         */
        boolean hasIps() {
            return this.ips != null && this.ips.ips != null && this.ips.ips.size() > 0;
        }

        @Override
        public int hashCode() {
            return host.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Resolving) {
                return ((Resolving) obj).host.equals(host);
            }
            // Falls back to identity, which is false for any non-Resolving argument.
            return super.equals(obj);
        }
    }

}
