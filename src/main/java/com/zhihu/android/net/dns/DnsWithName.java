/*
 * An OkHttp Dns that also exposes a name identifying its source.
 */
package com.zhihu.android.net.dns;

import okhttp3.Dns;

public interface DnsWithName extends Dns {

    String getName();
}
