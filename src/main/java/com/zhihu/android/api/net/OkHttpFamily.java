/*
 * Builds the app's shared OkHttp clients during init, one static field per ClientType except
 * OTHER. Most clients start from PAPA's configuration, while PAPA and FILE_DOWNLOAD start from a
 * fresh builder. inflateBuilder then applies service-loaded decorators, optional HTTP DNS, and the
 * interceptors whose predicate accepts that client type. Interceptors registered through
 * addInterceptor or addNetworkInterceptor only reach clients built by a later init call. Net calls
 * init from initialize and then uses API for Retrofit.
 */
package com.zhihu.android.api.net;

import android.content.Context;

import com.zhihu.android.module.InstanceProvider;
import com.zhihu.android.module.interfaces.IServiceLoaderInterface;
import com.zhihu.android.net.dns.MainDns;

import io.reactivex.annotations.NonNull;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * OkHttp 简单封装
 */
public class OkHttpFamily {


    /**
     * init builds no client for OTHER.
     */
    public enum ClientType {
        PAPA,
        API,
        IMAGE,
        WEB,
        WS,
        FILE_DOWNLOAD,
        VIDEO_CACHE, OTHER
    }

    /**
     * Implementations come from InstanceProvider.loadService and are called once per client type,
     * before HTTP DNS and interceptors are applied.
     */
    public interface BuilderDecorator extends IServiceLoaderInterface {
        void decorate(OkHttpClient.Builder builder, ClientType clientType);
    }

    public interface Predicate<T> {
        boolean test(@NonNull T t);
    }


    /**
     * Null until init runs, and replaced on each later call.
     */
    public static OkHttpClient API;
    public static OkHttpClient WEB;
    public static OkHttpClient PAPA;
    public static OkHttpClient IMAGE;
    public static OkHttpClient WS;
    public static OkHttpClient FILE_DOWNLOAD;

    public static OkHttpClient VIDEO_CACHE;
    /**
     * LinkedHashMap keeps registration order, which becomes the order interceptors wrap each
     * other; re-adding an existing interceptor swaps its predicate but keeps its original
     * position.
     */
    static final Map<Interceptor, Predicate<ClientType>> preAddInterceptors = new LinkedHashMap<>();
    static final Map<Interceptor, Predicate<ClientType>> preAddNetworkInterceptors = new LinkedHashMap<>();
    /**
     * Client types that may use HTTP DNS, still subject to the user preference.
     */
    static final Set<ClientType> enableHttpDnsClients = new HashSet<>();

    public static void addInterceptor(Interceptor interceptor, Predicate<ClientType> predicate) {
        preAddInterceptors.put(interceptor, predicate);
    }

    public static void addNetworkInterceptor(Interceptor interceptor, Predicate<ClientType> predicate) {
        preAddNetworkInterceptors.put(interceptor, predicate);
    }

    static {
        // For API the application chain runs the exception trap, then request processing, then
        // response processing, so exceptions from the latter two are recorded. No predicate
        // accepts PAPA, so the base client carries no internal interceptors for the others to
        // inherit.
        preAddInterceptors.put(InternalInterceptors.EXCEPTION_TRAP_INTERCEPTOR, clientType -> clientType == ClientType.API || clientType == ClientType.IMAGE);
        preAddInterceptors.put(InternalInterceptors.REQUEST_PROCESS_INTERCEPTOR, clientType -> clientType == ClientType.API);
        preAddInterceptors.put(InternalInterceptors.RESPONSE_PROCESS_INTERCEPTOR, clientType -> clientType == ClientType.API);

        preAddNetworkInterceptors.put(InternalInterceptors.PERF_MONITOR_INTERCEPTOR, clientType -> clientType == ClientType.API || clientType == ClientType.IMAGE);
        // Certificate validation is a network interceptor because only there does the chain have a
        // connection with a handshake.
        preAddNetworkInterceptors.put(InternalInterceptors.CERTIFICATE_VALIDATE_INTERCEPTOR, clientType -> clientType == ClientType.API);
        preAddNetworkInterceptors.put(InternalInterceptors.IMG_MONITOR_INTERCEPTOR, clientType -> clientType == ClientType.IMAGE);

        enableHttpDnsClients.add(ClientType.API);
        enableHttpDnsClients.add(ClientType.IMAGE);
        enableHttpDnsClients.add(ClientType.WEB);
    }

    public static void init(Context context) {
        List<BuilderDecorator> decorators = InstanceProvider.loadService(BuilderDecorator.class);
        // PAPA is built first because most other clients copy it via newBuilder, inheriting its
        // settings and whatever decorators added for PAPA before being decorated again for their
        // own type.
        PAPA = inflateBuilder(context, new OkHttpClient.Builder(), ClientType.PAPA, decorators)
                .retryOnConnectionFailure(true)
                .build();

        API = inflateBuilder(context,PAPA.newBuilder(), ClientType.API, decorators)
                .build();

        IMAGE = inflateBuilder(context,PAPA.newBuilder(), ClientType.IMAGE, decorators)
                .build();

        WEB = inflateBuilder(context,PAPA.newBuilder(), ClientType.WEB, decorators)
                .build();

        // WS gets a 60-second connect timeout and a read timeout of Integer.MAX_VALUE ms, about
        // 24.8 days.
        WS = inflateBuilder(context,PAPA.newBuilder(), ClientType.WS, decorators)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // Starts from a fresh builder, so nothing decorators added for PAPA carries over.
        FILE_DOWNLOAD = inflateBuilder(context, new OkHttpClient.Builder(), ClientType.FILE_DOWNLOAD, decorators)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        VIDEO_CACHE = inflateBuilder(context,PAPA.newBuilder(), ClientType.VIDEO_CACHE, decorators)
                .build();
    }

    /**
     * Decorators run first, so for API, IMAGE and WEB with HTTP DNS on, MainDns replaces any Dns a
     * decorator set; interceptors are then added in map order.
     */
    private static OkHttpClient.Builder inflateBuilder(Context context, OkHttpClient.Builder builder, ClientType clientType, List<BuilderDecorator> decorators) {
        for (BuilderDecorator decorator : decorators) {
            decorator.decorate(builder, clientType);
        }
        if (enableHttpDnsClients.contains(clientType) && NetworkPrefs.isHttpDNSOn(context)) {
            builder.dns(MainDns.getInstance(context));
        }
        for (Map.Entry<Interceptor, Predicate<ClientType>> entry : preAddInterceptors.entrySet()) {
            if (entry.getValue().test(clientType)) {
                builder.addInterceptor(entry.getKey());
            }
        }
        for (Map.Entry<Interceptor, Predicate<ClientType>> entry : preAddNetworkInterceptors.entrySet()) {
            if (entry.getValue().test(clientType)) {
                builder.addNetworkInterceptor(entry.getKey());
            }
        }
        return builder;
    }

}
