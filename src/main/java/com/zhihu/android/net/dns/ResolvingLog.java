/*
 * A record of one successful lookup: the host, the name of the source that answered it, and the
 * resolved address strings, kept by MainDns per host.
 */
package com.zhihu.android.net.dns;

import java.util.List;

public class ResolvingLog {
    private String host;
    private String dnsSource;
    private List<String> ips;

    public ResolvingLog(String host, String dnsSource, List<String> ips) {
        this.host = host;
        this.dnsSource = dnsSource;
        this.ips = ips;
    }

    public String getHost() {
        return host;
    }

    public String getDnsSource() {
        return dnsSource;
    }

    public List<String> getIps() {
        return ips;
    }
}
