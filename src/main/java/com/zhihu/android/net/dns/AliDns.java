/*
 * Resolves host names through Alibaba's HTTPDNS service and turns the returned IP strings into
 * InetAddress values. MainDns places it in its fallback chain. The context constructor configures
 * the service with a pre-resolve host list, reuse of expired IPs and re-resolution after network
 * changes. The other constructor takes a service that is already configured.
 */
package com.zhihu.android.net.dns;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.zhihu.android.app.util.BuildConfigHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 阿里 hostDns 实现
 */
final class AliDns implements DnsWithName {

    public static final String NAME = "AliDns";

    private final HttpDnsService aliHttpDns;

    /**
     * 预解析列表
     */
    private static final String[] HOSTS = {
            "www.site.example",
            "api.site.example",
            "appcloud.site.example",
            "zhuanlan.site.example",
            "pic1.img.example",
            "pic2.img.example",
            "pic3.img.example",
            "pic4.img.example",
            "pic5.img.example",
    };

    AliDns(@NonNull Context context) {
        aliHttpDns = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");
        aliHttpDns.setPreResolveHosts(new ArrayList<>(Arrays.asList(HOSTS)));
        // 过期 IP
        aliHttpDns.setExpiredIPEnabled(true);
        // 网络状态变化后重新预解析
        aliHttpDns.setPreResolveAfterNetworkChanged(true);
        // SDK logging is on only for internal builds.
        aliHttpDns.setLogEnabled(BuildConfigHelper.isInternal());
    }

    AliDns(@NonNull HttpDnsService service) {
        aliHttpDns = service;
    }

    @Override
    @Nullable
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
        String[] hostIpList = aliHttpDns.getIpsByHostAsync(hostname);
        // A null or empty answer returns null rather than throwing, which lets MainDns move on to
        // its next source.
        if (hostIpList != null && hostIpList.length > 0) {
            List<InetAddress> addressList = new ArrayList<>();
            for (String ipStr : hostIpList) {
                // For an IP literal, getByName parses it without a lookup; getByAddress then
                // attaches the original host name to each address, e.g. host plus 1.2.3.4.
                addressList.add(InetAddress.getByAddress(hostname, InetAddress.getByName(ipStr).getAddress()));
            }
            return addressList;
        }
        return null;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
