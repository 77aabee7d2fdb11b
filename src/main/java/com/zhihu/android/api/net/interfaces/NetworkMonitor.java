package com.zhihu.android.api.net.interfaces;

import java.security.cert.Certificate;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Records the network layer's events; an implementation is found through InstanceProvider.
 */
public interface NetworkMonitor {

    void recordException(Request request, Exception e);

    /**
     * A finished API call and how long it took, in milliseconds.
     */
    void recordPref(Response response, long take);

    /**
     * A server whose certificates matched none of the pins.
     */
    void recordSecurityError(List<Certificate> certificates);

    void recordImagePref(Response response, long issueTimeStamp, long arrivalTimeStamp);

    void recordImageException(Request request, Throwable e);
}
