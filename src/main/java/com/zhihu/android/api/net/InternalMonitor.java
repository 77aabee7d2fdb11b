/*
 * Forwards network events from the interceptors to a NetworkMonitor found through
 * InstanceProvider. Each public method wraps one monitor call in a lambda, and withMonitor
 * resolves the monitor when the event happens. Events that arrive while no monitor is available
 * are dropped silently, and a monitor that becomes available later receives events from then on.
 */
package com.zhihu.android.api.net;

import com.zhihu.android.api.net.interfaces.NetworkMonitor;
import com.zhihu.android.module.InstanceProvider;

import java.security.cert.Certificate;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

final class InternalMonitor {

    public static void recordException(Request request, Exception e) {
        withMonitor(monitor -> monitor.recordException(request, e));
    }

    public static void recordPref(Response response, long take) {
        withMonitor(monitor -> monitor.recordPref(response, take));
    }

    public static void recordSecurityError(List<Certificate> certificates) {
        withMonitor( monitor -> monitor.recordSecurityError(certificates));
    }

    public static void recordImagePref(Response response, long issueTimeStamp, long arrivalTimeStamp) {
        withMonitor(monitor -> monitor.recordImagePref(response, issueTimeStamp, arrivalTimeStamp));
    }

    public static void recordImageException(Request request, Throwable e) {
        withMonitor(monitor -> monitor.recordImageException(request, e));
    }

    /**
     * Looks the monitor up on every event rather than caching it; a null result skips the action.
     */
    private static void withMonitor(Consumer<NetworkMonitor> action) {
        NetworkMonitor networkMonitor = InstanceProvider.get(NetworkMonitor.class);
        if (networkMonitor != null) {
            action.accept(networkMonitor);
        }
    }

    /**
     * Only withMonitor uses this interface.
     */
    private interface Consumer<T> {
        void accept(T one);
    }


}
