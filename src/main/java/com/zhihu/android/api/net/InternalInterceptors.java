/*
 * Defines the OkHttp interceptors that OkHttpFamily attaches to its clients, plus the table of
 * pins used for certificate checking. Net fills the pin table through addSecurityPins during
 * initialize. The certificate interceptor reads that table on each request that has a TLS
 * handshake. The other interceptors time requests, trap failures and report them through
 * InternalMonitor, or apply cookies through CookieHandler before and after the call. Each
 * interceptor calls chain.proceed at most once.
 */
package com.zhihu.android.api.net;

import android.support.annotation.NonNull;

import com.zhihu.android.app.util.BuildConfigHelper;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CertificatePinner;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class InternalInterceptors {

    /**
     * Keyed by the full request URL string, so pins apply only to a request whose url().toString()
     * equals a key exactly; a query string or trailing slash makes a different key.
     */
    private static final Map<String, String[]> mSecurityPins = new HashMap<>();

    /**
     * A second call for the same URL replaces the earlier array rather than merging with it.
     */
    public static void addSecurityPins(String url, String[] pins) {
        mSecurityPins.put(url, pins);
    }

    /**
     * Records any Exception thrown further down the chain, then rethrows the same object so
     * callers see the original failure; Errors pass through unrecorded.
     */
    static final Interceptor EXCEPTION_TRAP_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            try {
                return chain.proceed(request);
            } catch (Exception e) {
                InternalMonitor.recordException(request,e);
                throw e;
            }
        }
    };

    /**
     * Runs as a network interceptor for the API client, where chain.connection() is set; a
     * plaintext connection has a null handshake and skips the check.
     */
    static final Interceptor CERTIFICATE_VALIDATE_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Connection connection = chain.connection();
            Handshake handshake = connection.handshake();
            if (handshake != null) {
                List<Certificate> certificates = handshake.peerCertificates();
                List<String> pins = new ArrayList<>();
                // Pins are taken from every certificate the peer sent, not only the leaf, so a
                // match on an intermediate or root is enough.
                for (Certificate certificate : certificates) {
                    pins.add(CertificatePinner.pin(certificate));
                }
                // On a mismatch the hook may accept the chain; because it returns false, the
                // exception is thrown before chain.proceed is reached.
                if (!checkPins(chain.request().url().toString(), pins)){
                    if (!onInterceptSSLPeerUnverified(certificates)) {
                        throw new SSLPeerUnverifiedException("This connection is untrusted");
                    }
                }
            }
            return chain.proceed(chain.request());
        }

        // Returns true when the URL has no pins or an empty array, so this check does not block
        // unpinned URLs; otherwise one overlap is needed, e.g. configured [A, B] against chain [C,
        // B] passes on B, while [C, D] fails.
        private boolean checkPins(String url, List<String> pins) {
            String[] sources = getPins(url);
            if (sources != null && sources.length > 0) {
                for (String pin : sources) {
                    if (pins.contains(pin)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        private String[] getPins(String url) {
            return mSecurityPins.get(url);
        }

        // Reports the rejected chain and returns false, which makes the caller throw
        // SSLPeerUnverifiedException.
        private boolean onInterceptSSLPeerUnverified(List<Certificate> certificates) {
            InternalMonitor.recordSecurityError(certificates);
            return false;
        }
    };

    /**
     * Non-public builds first let ApiEnv rewrite the request; cookies are then written onto a
     * builder made from whatever ApiEnv returned.
     */
    static final Interceptor REQUEST_PROCESS_INTERCEPTOR = chain -> {
        Request request = chain.request();
        if (!BuildConfigHelper.isPublic()) {
            request = ApiEnv.getInstance().interceptRequest(request);
        }

        Request.Builder builder = request.newBuilder();
        if (request.url().host().equals("")) {
            builder.url("");
        }

        CookieHandler.getInstance().setCookie(builder);
        return chain.proceed(builder.build());
    };

    /**
     * Hands the response to CookieHandler before returning it, so outer interceptors see it after
     * cookies are processed; if proceed throws, this step is skipped.
     */
    static final Interceptor RESPONSE_PROCESS_INTERCEPTOR = chain -> {
        Response response = chain.proceed(chain.request());
        CookieHandler.getInstance().processor(response);
        return response;
    };

    /**
     * Times the network part of the call in wall-clock milliseconds, e.g. start 1000 and return at
     * 1250 records 250; if proceed throws, nothing is recorded here.
     */
    static final Interceptor PERF_MONITOR_INTERCEPTOR = chain -> {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        InternalMonitor.recordPref(response, System.currentTimeMillis() - start);
        return response;
    };

    /**
     * Passes the raw send and arrival timestamps rather than a duration; catching Throwable means
     * Errors are recorded too before being rethrown.
     */
    static final Interceptor IMG_MONITOR_INTERCEPTOR = chain -> {
        Request request = chain.request();
        try {
            long t1 = System.currentTimeMillis();
            Response response = chain.proceed(request);
            long t2 = System.currentTimeMillis();
            InternalMonitor.recordImagePref(response, t1, t2);
            return response;
        } catch (Throwable e) {
            InternalMonitor.recordImageException(request, e);
            throw e;
        }
    };


}
