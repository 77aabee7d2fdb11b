/*
 * Builds one Retrofit instance with Jackson conversion and RxJava 2 call adapters, and hands out
 * cached service proxies created from it. Its OkHttp client sends each request to the push
 * platform address current at call time. initialize must run before createService, because
 * createService calls mRetrofit.create and mRetrofit stays null until then.
 */
package com.zhihu.android.push.utils;

import android.util.Base64;

import com.norvotro.alligator.AgDebug;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * 网络通信工具类
 */
public final class Net {

  private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCSSI7hPaC1PaCa9voUFfkMsmyMreAGpy5wjm/9Np2Ael4HyEyXZ0YAjptheBA9YhAfFfjn7ZuHfmptN3yGKeF5JoDZAwC0yY0AWz95tSie8IZ4fUFxsxSMAkUrW6vijFuwQwvDGCygDu4TlYIIZ1WiV/W8lEJr+7rFSFAjKmVynQIDAQAB";

  /**
   * Holds one proxy per service interface, so repeated createService calls for the same class
   * return the same object. ConcurrentHashMap lets different threads read and write the map.
   */
  private static final Map<Class<?>,Object> sServiceMap = new ConcurrentHashMap<>();

  private static Retrofit mRetrofit;

  private Net() {
  }

  /**
   * Looks in the cache first; on a miss it asks Retrofit for a new proxy and stores it under the
   * service class.
   */
  public static <T> T createService(@NonNull Class<T> service) {
    Object instance = sServiceMap.containsKey(service) ? sServiceMap.get(service) : null;
    if (instance != null) return service.cast(instance);

    instance = mRetrofit.create(service);
    sServiceMap.put(service, instance);
    return service.cast(instance);
  }

  public static void initialize() {
    Retrofit.Builder builder = new Retrofit.Builder();
    builder.client(new OkHttpClient.Builder().addInterceptor(Net::toPushPlatform).build());
    // Retrofit's builder requires a base URL, but this host never reaches the network:
    // toPushPlatform rebuilds each URL from AgDebug.pushBaseUrl and keeps only the path and query.
    builder.baseUrl("https://api.push.example/");
    builder.addConverterFactory(JacksonConverterFactory.create());
    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    mRetrofit = builder.build();
  }

  /**
   * Sends the request to the push platform that the setting names (AgDebug.pushBaseUrl) at that
   * moment, its path and query after the setting's path, whichever host the service names; with no
   * setting it fails, as the app's own calls do.
   */
  private static Response toPushPlatform(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    HttpUrl base = HttpUrl.parse(AgDebug.pushBaseUrl());
    if (base == null) {
      throw new IOException("No push platform address: see AgDebug");
    }
    // encodedQuery keeps percent-encoding as it is, so the query is copied unchanged. A null query
    // adds no "?".
    String query = request.url().encodedQuery();
    // substring(1) drops the leading slash so that resolve appends to the base path instead of
    // replacing it. A base path /api/ with request path /v1/x and query a=1 gives /api/v1/x?a=1. A
    // base path /api without a trailing slash would lose its last segment and give /v1/x.
    HttpUrl url = base.resolve(request.url().encodedPath().substring(1) + (query == null ? "" : "?" + query));
    return chain.proceed(request.newBuilder().url(url).build());
  }

  private static boolean verify(byte[] data, String sign) {
    try {
      byte[] buffer = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
      X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(buffer);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      PublicKey publicKey = keyFactory.generatePublic(x509Spec);
      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(publicKey);
      sig.update(data);
      return sig.verify(Base64.decode(sign, Base64.DEFAULT));
    } catch (Exception e) {
      return false;
    }
  }
}
