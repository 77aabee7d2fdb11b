/*
 * Builds a Retrofit instance over the OkHttpFamily API client and hands out proxy-wrapped service
 * interfaces. initialize must run first. It sets up ApiEnv and turns signed certificates stored in
 * NetworkPrefs into pins, falling back to InternalCertificates. It registers those pins with
 * InternalInterceptors, then builds the OkHttp clients and Retrofit. createService caches one
 * proxy per interface, and each proxy lazily creates the real Retrofit service; for
 * Observable-returning methods, that creation and the call are deferred onto a dedicated thread
 * pool. The async flag passed to initialize also decides whether the Observable is moved to
 * Schedulers.io.
 */
package com.zhihu.android.api.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Base64;

import com.zhihu.android.api.model.Certificates;
import com.zhihu.android.api.util.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.annotations.Nullable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.CertificatePinner;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Net 简单封装Retrofit的接口
 */
public final class Net {

    /**
     * Null until initialize runs; createService passes its current value into each new proxy.
     */
    private static Retrofit sRetrofit;
    /**
     * One proxy per service interface, and nothing removes entries, so a proxy built before
     * initialize keeps the Retrofit reference it was given then.
     */
    private static final Map<Class<?>, Object> SERVICE_MAP = new ConcurrentHashMap<>();
    /**
     * Observable-returning service methods are subscribed on this scheduler, so Retrofit service
     * creation and method invocation run off the caller's thread.
     */
    private static final Scheduler WRAPPER_SCHEDULER = Schedulers.from(new WrapperExecutor());

    private Net() {
    }

    /**
     * 根据 Retrofit 接口，创建对应的Service
     *
     * @param serviceClass Retrofit interface
     * @param <T>          泛型
     * @return 对应的具体 Service
     */
    @SuppressWarnings("unchecked")
    public static <T> T createService(@NonNull Class<T> serviceClass) {
        // Concurrent first calls can each build a proxy; the later put replaces the earlier one in
        // the map.
        T service = (T) SERVICE_MAP.get(serviceClass);
        if (service == null) {
            service = createWrapperService(sRetrofit, serviceClass);
            SERVICE_MAP.put(serviceClass, service);
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    @VisibleForTesting
    static <T> T createWrapperService(Retrofit retrofit, final Class<T> service) {
        // The proxy implements only the requested interface; every call on it, including Object
        // methods such as toString, goes through invoke.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, new InvocationHandler() {
            // Created on first use in getRetrofitService; volatile makes the published instance
            // visible to other threads.
            private volatile T retrofitService;
            // Copy-on-write cache from proxy Method to the matching Method on the Retrofit service
            // class; readers use it without locking, and putMethod swaps in a new map.
            private volatile Map<Method, Method> proxyToOriginMethod = new HashMap<>(20);

            @Override
            public Object invoke(final Object proxy, final Method method, @Nullable final Object[] args) throws Throwable {
                // Only an exact Observable return type takes the deferred path; any other return
                // type is invoked on the caller's thread.
                if (method.getReturnType() == Observable.class) {
                    // 在 WRAPPER_SCHEDULER 的线程中创建 Retrofit service 并调用
                    return Observable.defer(() -> {
                        T retrofitService = getRetrofitService();
                        Observable<?> obs = (Observable<?>) getRetrofitMethod(retrofitService, method).invoke(retrofitService, args);
                        // With the synchronous call adapter the Observable is also subscribed on
                        // Schedulers.io; otherwise the request would execute on the wrapper thread
                        // that the outer subscribeOn selects.
                        return !sAsync ? obs.subscribeOn(Schedulers.io()) : obs;
                    }).subscribeOn(WRAPPER_SCHEDULER);
                }
                T retrofitService = getRetrofitService();
                return getRetrofitMethod(retrofitService, method).invoke(retrofitService, args);
            }

            // Looks the method up by name and parameter types on the generated service class, then
            // caches it; a concurrent miss just repeats the lookup and stores the same mapping.
            private Method getRetrofitMethod(T retrofitService, Method method) throws NoSuchMethodException {
                Method originMethod = proxyToOriginMethod.get(method);
                if (originMethod == null) {
                    originMethod = retrofitService.getClass().getMethod(method.getName(), method.getParameterTypes());
                    putMethod(method, originMethod);
                }
                return originMethod;
            }

            // Synchronized so two writers cannot drop each other's entries; copying leaves the map
            // readers hold unchanged, e.g. a 3-entry map becomes a new 4-entry map while older
            // readers still see 3.
            private synchronized void putMethod(Method proxyMethod, Method originMethod) {
                Map<Method, Method> newMap = new HashMap<>(proxyToOriginMethod);
                newMap.put(proxyMethod, originMethod);
                proxyToOriginMethod = newMap;
            }

            // The second null check inside the lock stops two threads that both saw null from each
            // calling retrofit.create.
            private T getRetrofitService() {
                if (retrofitService != null) {
                    return retrofitService;
                }
                synchronized (this) {
                    if (retrofitService != null) {
                        return retrofitService;
                    }
                    retrofitService = retrofit.create(service);
                }
                return retrofitService;
            }
        });
    }



    /**
     * 初始化Net
     *
     * @param context 上下文
     * @throws Exception 初始化异常
     */
    public static void initialize(@NonNull Context context) throws Exception {
        // Defaults to the async call adapter.
        initialize(context,true);
    }

    /**
     * 初始化Net
     *
     * @param context 上下文
     * @throws Exception 初始化异常
     */
    public static void initialize(@NonNull Context context, boolean async) throws Exception {
        // ApiEnv must be initialised before getBaseUrl is read below.
        ApiEnv.getInstance().init(context);

        // Pins from stored, signature-checked certificates take precedence; if none survive, e.g.
        // nothing is stored or every signature fails, the built-in set is registered instead.
        Certificates certificates = readCertificates(context);
        String[] pins = getPins(certificates);
        if (pins != null && pins.length > 0) {
            InternalInterceptors.addSecurityPins("https://api.example/balance", pins);
        } else {
            InternalInterceptors.addSecurityPins("https://api.example/balance", InternalCertificates.HPKP);
        }
        // Must run before builder.client, because OkHttpFamily.API is only assigned by init.
        OkHttpFamily.init(context);
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(OkHttpFamily.API);
        builder.baseUrl(ApiEnv.getInstance().getBaseUrl());
        builder.addConverterFactory(JacksonConverterFactory.create(JsonUtils.getDefaultObjectMapper()));
        // Each proxy reads this at subscription time, so it must match the adapter chosen on the
        // next line.
        sAsync = async;
        builder.addCallAdapterFactory(async ? RxJava2CallAdapterFactory.createAsync() : RxJava2CallAdapterFactory.create());
        sRetrofit = builder.build();
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be read into Certificates; only
     * IllegalArgumentException is caught here.
     */
    private static Certificates readCertificates(Context context) {
        String content = NetworkPrefs.getCertificates(context);
        if (!TextUtils.isEmpty(content)) {
            try {
                return JsonUtils.readValue(content, Certificates.class);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when the certificate list is missing or empty, but an empty array when entries
     * exist and none pass; initialize treats both as no pins. Example: 3 entries with one bad
     * signature and one unparsable certificate give 1 pin.
     */
    private static String[] getPins(Certificates certificates) {
        if (certificates != null && certificates.certificates != null && certificates.certificates.size() > 0) {
            List<String> pins = new ArrayList<>();
            for (Certificates.Certificate certificate : certificates.certificates) {
                // The bytes that were signed are the same bytes parsed below, so a pin comes only
                // from data the signature covers.
                if (verify(certificate.data.getBytes(), certificate.sign)) {
                    try {
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(certificate.data.getBytes());
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        java.security.cert.Certificate cert = certificateFactory.generateCertificate(inputStream);
                        pins.add(CertificatePinner.pin(cert));
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    }
                }
            }
            return pins.toArray(new String[pins.size()]);

        }
        return null;
    }

    /**
     * Base64 DER-encoded public key, parsed as an RSA key in verify to check certificate
     * signatures.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCSSI7hPaC1PaCa9voUFfkMsmyMreAGpy5wjm/9Np2Ael4HyEyXZ0YAjptheBA9YhAfFfjn7ZuHfmptN3yGKeF5JoDZAwC0yY0AWz95tSie8IZ4fUFxsxSMAkUrW6vijFuwQwvDGCygDu4TlYIIZ1WiV/W8lEJr+7rFSFAjKmVynQIDAQAB";


    /**
     * Any failure, such as a malformed key or bad Base64, makes this return false instead of
     * throwing, so getPins skips that entry.
     */
    private static boolean verify(byte[] content, String sign) {
        boolean verify = false;
        try {
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(content);
            verify = signature.verify(Base64.decode(sign, Base64.DEFAULT));

        } catch (Exception e) {
            verify = false;
        }
        return verify;
    }

    /**
     * True unless initialize was called with async false.
     */
    private static boolean sAsync = true;


    @VisibleForTesting
    static class WrapperExecutor implements Executor {
        static final int KEEP_ALIVE_SECONDS = 30;    // 空闲线程最大存活时间
        static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        /**
         * max keeps the pool at one thread or more whatever availableProcessors reports.
         */
        static final int CORE_POOL_SIZE = Math.max(1, CPU_COUNT);

        private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                // Numbers count up for the life of the pool, so a thread created after an idle
                // timeout gets the next number rather than reusing one.
                return new Thread(r, "RetrofitWrapperThread #" + mCount.getAndIncrement());
            }
        };
        final ThreadPoolExecutor mExecutor;

        WrapperExecutor() {
            mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
            // Lets core threads exit after 30 idle seconds, so an unused pool holds no threads.
            mExecutor.allowCoreThreadTimeOut(true);
        }

        @Override
        public void execute(@NonNull Runnable command) {
            mExecutor.execute(command);
        }
    }

}
