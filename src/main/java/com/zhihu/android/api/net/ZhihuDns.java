/*
 * Resolves host names for OkHttp in three tiers: first the mappings cached by the self-hosted
 * service, then the HttpDns cache, then the system resolver. A single instance is built by the
 * first getInstance call, which sets HttpDns to pre-resolve the fixed host list and to re-resolve
 * after network changes. The first tier only has data after triggerSelfHostedDnsFetching has
 * succeeded; until then, lookups fall through to the later tiers.
 */
package com.zhihu.android.api.net;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.zhihu.android.app.util.BuildConfigHelper;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

public class ZhihuDns implements Dns {

    private static final String TAG = "ZhihuDns";
    private static volatile ZhihuDns sInstance;

    private HttpDnsService sHttpDnsService;

    private final ZhihuSelfHostedDnsService mZhihuDnsService;

    private static final String[] HOSTS = new String[] {
        "www.app.example",
        "api.app.example",
        "appcloud.app.example",
        "column.app.example",
        "pic1.images.example",
        "pic2.images.example",
        "pic3.images.example",
        "pic4.images.example",
        "pic5.images.example"
    };

    private ZhihuDns(Context context) {
        sHttpDnsService = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");
        sHttpDnsService.setPreResolveHosts(new ArrayList<>(Arrays.asList(HOSTS)));
        // Lets HttpDns return cached addresses whose lifetime has passed instead of nothing.
        sHttpDnsService.setExpiredIPEnabled(true);
        sHttpDnsService.setPreResolveAfterNetworkChanged(true);
        sHttpDnsService.setLogEnabled(BuildConfigHelper.isInternal());

        mZhihuDnsService = ZhihuSelfHostedDnsService.getInstance();
    }

    public static ZhihuDns getInstance(Context context) {
        // Uses double-checked locking on the volatile field; the context is used only by the call
        // that creates the instance.
        if (sInstance == null) {
            synchronized (ZhihuDns.class) {
                if (sInstance == null) {
                    sInstance = new ZhihuDns(context);
                }
            }
        }
        return sInstance;
    }

    public void triggerSelfHostedDnsFetching(@Nullable String uid) {
        // The fetch runs on the io scheduler. On error it waits two seconds and tries once more,
        // and the subscriber discards both the result and any error.
        mZhihuDnsService
                .asyncFetch(uid)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(throwable -> Completable.timer(2, TimeUnit.SECONDS)
                        .observeOn(Schedulers.io())
                        .andThen(mZhihuDnsService.asyncFetch(uid)))
                .subscribe((mappings, error) -> {});
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // 首先从自托管服务里获取ips
        String[] ips = mZhihuDnsService.getIpsByHost(hostname);
        String source = "ZhihuDns";
        // 如果自托管服务里没获取到，从阿里DNS里获取
        if (ips.length == 0) {
            // Unlike the first tier, this call may return null, so the check below tests for null
            // as well as for length.
            ips = sHttpDnsService.getIpsByHostAsync(hostname);
            source = "AliDns";
        }

        List<InetAddress> result;
        if (ips != null && ips.length > 0) {
            // 如果从 ZhihuDnsService 或者 AliDnsService 中获取到了，就包装一下
            result = new ArrayList<>();
            for (String ip : ips) {
                // The IP string is a numeric literal, so getByName parses it without a DNS query;
                // getByAddress then attaches the requested hostname to those bytes.
                result.add(InetAddress.getByAddress(hostname, InetAddress.getByName(ip).getAddress()));
            }
        } else {
            // 再没获取到，就走 SystemDns
            result = Dns.SYSTEM.lookup(hostname);
            // System addresses are turned back into strings only so that the log line below has
            // the same form for every tier.
            ips = new String[result.size()];
            int i = 0;
            for (InetAddress address : result) {
                ips[i++] = address.getHostAddress();
            }
            source = "SystemDns";
        }

        if (BuildConfigHelper.isInternal()) {
            Log.d(TAG, hostname + " => " + source + " => " + TextUtils.join(", ", ips));
        }

        return result;
    }

    @Override
    public String toString() {
        // Lists only the HttpDns cache for the preset hosts, with an empty list where nothing is
        // cached; self-hosted mappings are left out.
        Map<String, List<String>> detail = new HashMap<>();
        for (String host : HOSTS) {
            String[] ips = sHttpDnsService.getIpsByHostAsync(host);
            detail.put(host, ips == null ? new ArrayList<String>() : Arrays.asList(ips));
        }
        return detail.toString();
    }
}
