/*
 * Each API is a dynamic proxy that, per call, reads the base URL, fetches or builds the Retrofit
 * service cached for that API and URL, cleans query maps and forwards the call. Two OkHttp clients
 * keep the token-bearing traffic apart from the Giphy traffic, and a third fails every call while
 * no address is set. The return type of each API method picks the adapter that runs the call.
 */
package com.norvotro.alligator.net;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.ApkVersionInfo;
import com.norvotro.alligator.model.Account;
import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.model.ExploreInfo;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.ImageInfo;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.Notification;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Source;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.model.giphy.GiphyResult;
import com.norvotro.alligator.mvvm.HttpCallAdapterFactory;
import com.norvotro.alligator.mvvm.HttpObservable;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.store.AccountStore;

import io.reactivex.Observable;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's HTTP API. Each call goes to the base URL that {@link AgDebug} reads from the settings at
 * that moment, so the dev/release switch and a new server address apply to the next request. The
 * signed-in token of {@link AccountStore} goes with every request to the app's server as
 * "Authorization: Bearer &lt;token&gt;".
 */
public class AlligatorHttpService {

    public static final String AUTHORIZATION = "Authorization";

    private static final String GIPHY_API_KEY = "YOUR_GIPHY_API_KEY";

    /**
     * A client with no interceptors, so Giphy requests carry no account token; the other clients
     * are built from it with newBuilder and share its connection pool and dispatcher.
     */
    private static final OkHttpClient giphyClient = new OkHttpClient();

    /**
     * Used only for the app's own server; addToken runs on every request this client makes.
     */
    private static final OkHttpClient alligatorClient = giphyClient.newBuilder()
            .addInterceptor(AlligatorHttpService::addToken)
            .build();

    /**
     * Services by API and base URL.
     */
    private static final Map<String, Object> services = new HashMap<>();

    /** The base URL (reserved, never looked up) of the calls made while no server address is set. */
    private static final String NO_SERVER = "http://no-server.invalid/";

    /**
     * Every request through this client ends in the IOException below before any connection is
     * made, so subscribers get an ordinary network error in their error path.
     */
    private static final OkHttpClient noServerClient = giphyClient.newBuilder()
            .addInterceptor(chain -> {
                throw new IOException("No server address: see AgDebug");
            })
            .build();

    /**
     * Both proxies are made when the class loads but build no Retrofit service until their first
     * call; the base URL is a Callable so it is read again on each call.
     */
    public static final API alligatorAPI = api(API.class, AgDebug::apiBaseUrl, alligatorClient);

    public static final GiphyAPI giphyAPI = api(GiphyAPI.class, AgDebug::giphyBaseUrl, giphyClient);

    /**
     * A fresh map for the caller to fill with a request's query parameters.
     */
    public static Map<String, Object> getCommonParam() {
        // Callers may put null for an unset parameter; the proxy drops such entries before
        // Retrofit sees the map.
        return new HashMap<>();
    }

    public static Map<String, Object> getGiphyCommonParam() {
        Map<String, Object> params = new HashMap<>();
        // Giphy takes its key as this query parameter, so each Giphy query map has to start from
        // this one rather than from getCommonParam().
        params.put("api_key", GIPHY_API_KEY);
        return params;
    }

    private static Response addToken(okhttp3.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Read on each request, so a login or logout takes effect on the next call without
        // rebuilding the client or the services.
        Account account = AccountStore.currentAccount();
        // With no account or an empty token the request goes out unchanged, without an
        // Authorization header.
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
            // header() replaces any Authorization value the request already had instead of adding
            // a second one.
            request = request.newBuilder().header(AUTHORIZATION, "Bearer " + account.getToken()).build();
        }
        return chain.proceed(request);
    }

    /**
     * An API whose calls go to the Retrofit service for the current base URL. Query maps are passed
     * on without their null values (an unset parameter), which Retrofit would reject.
     */
    private static <S> S api(Class<S> type, Callable<String> baseUrl, OkHttpClient client) {
        // The handler runs for every method of the proxy, equals, hashCode and toString included,
        // and forwards each of them to the service of the moment.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Looked up per call: if the URL from AgDebug changed since the last call, a different
            // cached service, or a newly built one, answers this call.
            Object service = service(type, baseUrl.call(), client);
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] instanceof Map) {
                    // The map is copied, so the caller's own map keeps its entries; for example
                    // {"next_token": null, "count": 20} reaches Retrofit as {"count": 20}.
                    Map<?, ?> params = new HashMap<>((Map<?, ?>) args[i]);
                    for (Iterator<?> values = params.values().iterator(); values.hasNext(); ) {
                        if (values.next() == null) values.remove();
                    }
                    args[i] = params;
                }
            }
            try {
                // Methods without a Map argument pass their arguments on unchanged; for a method
                // with no parameters args is null, which invoke treats as no arguments.
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                // Rethrows what the Retrofit method itself threw, such as its
                // IllegalArgumentException for a method it cannot serve, instead of the reflective
                // wrapper.
                throw e.getCause();
            }
        }));
    }

    /**
     * Synchronized because the proxies call it from whatever thread makes the request, and the
     * services map is touched only here.
     */
    private static synchronized Object service(Class<?> type, String baseUrl, OkHttpClient client) {
        // Null and empty both count as unset; the recursion caches one NO_SERVER service per API
        // type under its own key.
        if (TextUtils.isEmpty(baseUrl)) {
            // No request leaves: each fails through its call, as one to an unreachable server does
            return service(type, NO_SERVER, noServerClient);
        }
        // One service per API type and base URL: switching from one URL to another and back reuses
        // the service first built for each, and none is ever removed.
        String key = type.getName() + " " + baseUrl;
        Object service = services.get(key);
        if (service == null) {
            // Retrofit requires the base URL to end in "/"; the API paths have no leading slash,
            // so they are appended to the base URL's path instead of replacing it.
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(HttpCallAdapterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(type);
            services.put(key, service);
        }
        return service;
    }

    /**
     * Observable methods come straight from RxJava2, while HttpObservable and
     * LiveData<NetWorkResponse<...>> methods are wrapped by HttpCallAdapterFactory; Retrofit
     * throws for a method whose return type no factory serves.
     */
    public interface API {

        // Accounts and devices

        @POST("login/account")
        HttpObservable<AlligatorResult<User>> loginWithAccount(@Body RequestBody body);

        @POST("login/wechat")
        Observable<AlligatorResult<User>> loginWithWx(@Body RequestBody body);

        @POST("login/qq")
        HttpObservable<AlligatorResult<User>> loginWithQQ(@Body RequestBody body);

        @POST("login/zhihu")
        HttpObservable<AlligatorResult<User>> loginWithZhihu(@Body RequestBody body);

        @POST("account/bind")
        HttpObservable<AlligatorResult<User>> bind(@Body RequestBody body);

        @POST("account/unbind")
        HttpObservable<AlligatorResult<User>> unbind(@Body RequestBody body);

        @GET("users/profile")
        HttpObservable<AlligatorResult<User>> profile(@QueryMap Map<String, Object> params);

        /**
         * Same endpoint as profile(), delivered as LiveData instead of HttpObservable.
         */
        @GET("users/profile")
        LiveData<NetWorkResponse<AlligatorResult<User>>> getProfile(@QueryMap Map<String, Object> params);

        /**
         * Same path as the GET above, sent as a POST with the edited fields in the body.
         */
        @POST("users/profile")
        LiveData<NetWorkResponse<AlligatorResult<User>>> motifyProfile(@Body RequestBody body);

        @GET("app/version")
        Observable<AlligatorResult<ApkVersionInfo>> checkNewVersion(@Query("build_number") String buildNumber,
                                                                    @Query("platform") String platform);

        @POST("device/report")
        Observable<AlligatorResult<Object>> reportDeviceInfo(@Body RequestBody body);

        @POST("device/bind")
        Observable<AlligatorResult<Object>> bindDevice(@Body RequestBody body);

        // Uploads and publishing

        @Multipart
        @POST("upload/image")
        Observable<AlligatorResult<ImageInfo>> uploadImage(@Part MultipartBody.Part file);

        /**
         * Multipart methods take a prepared MultipartBody.Part, which carries its own form field
         * name and file body.
         */
        @Multipart
        @POST("upload/image_v2")
        LiveData<NetWorkResponse<AlligatorResult<ImageInfo>>> uploadImageV2(@Part MultipartBody.Part file);

        @POST("snaps")
        Observable<AlligatorResult<Snap>> publishSnap(@Body RequestBody body);

        @POST("messages")
        Observable<AlligatorResult<Message>> sendMessage(@Body RequestBody body);

        // Notifications

        @GET("notifications/unread")
        Observable<AlligatorResult<Notification>> fetchNewMsg(@Query("last_notification_id") String lastNotificationId);

        @POST("notifications/read")
        HttpObservable<AlligatorResult<Object>> readNotification(@Body RequestBody body);

        @GET("notifications")
        HttpObservable<AlligatorResult<List<Message>>> loadNotification(@QueryMap Map<String, Object> params);

        @GET("notifications/users")
        HttpObservable<AlligatorResult<List<User>>> notificationUsers(@Query("notification_id") String notificationId);

        @DELETE("notifications/{id}")
        Observable<AlligatorResult<Object>> deleteNotification(@Path("id") String id);

        @POST("explore/users/read")
        Observable<AlligatorResult<Object>> reportExplore(@Body RequestBody body);

        // Follows

        @POST("follow/user")
        Observable<AlligatorResult<Object>> followUser(@Body RequestBody body);

        @POST("follow/batch")
        HttpObservable<AlligatorResult<Object>> batchFollow(@Body RequestBody body);

        @POST("follow/hashtag")
        Observable<AlligatorResult<Object>> followHashTag(@Body RequestBody body);

        // Snaps and stories

        @POST("snaps/{id}/hashtags")
        Observable<AlligatorResult<Object>> managerSnapHashTag(@Path("id") String snapId, @Body RequestBody body);

        @POST("snaps/viewed")
        HttpObservable<AlligatorResult<Object>> reportViewedSnap(@Body RequestBody body);

        @POST("snaps/report")
        Observable<AlligatorResult<Object>> reportSnap(@Body RequestBody body);

        @DELETE("snaps/{id}")
        Observable<AlligatorResult<Object>> deleteSnap(@Path("id") String snapId);

        /**
         * Path and query map combine: {id} names the snap, and the map's non-null entries become
         * query parameters.
         */
        @GET("snaps/{id}/viewers")
        HttpObservable<AlligatorResult<List<User>>> loadViewsUser(@Path("id") String snapId,
                                                                  @QueryMap Map<String, Object> params);

        @GET("snaps/{id}/messages")
        HttpObservable<AlligatorResult<List<Message>>> loadMessageBySnap(@Path("id") String snapId,
                                                                         @QueryMap Map<String, Object> params);

        @GET("stories/{id}")
        HttpObservable<AlligatorResult<Story>> storyDetail(@Path("id") String storyId,
                                                           @QueryMap Map<String, Object> params);

        @GET("stories/{id}/snaps")
        Observable<AlligatorResult<List<Snap>>> storySnaps(@Path("id") String storyId,
                                                          @QueryMap Map<String, Object> params);

        // Feeds and discovery

        @GET("feed/home")
        HttpObservable<AlligatorResult<List<Story>>> homeFeed(@QueryMap Map<String, Object> params);

        @GET("feed/timeline")
        HttpObservable<AlligatorResult<List<Snap>>> feed(@QueryMap Map<String, Object> params);

        /**
         * Pages by cursor: next_token from the previous page and count items; Retrofit leaves a
         * null nextToken out of the URL, while count is always sent.
         */
        @GET("explore/hot")
        HttpObservable<AlligatorResult<List<Snap>>> exploreHot(@Query("next_token") String nextToken,
                                                               @Query("count") int count);

        @GET("explore/featured")
        HttpObservable<AlligatorResult<List<Snap>>> exploreFeatured(@Query("next_token") String nextToken,
                                                                    @Query("count") int count);

        @GET("explore/recommend")
        Observable<AlligatorResult<ExploreInfo>> recommend();

        @GET("explore/square")
        Observable<AlligatorResult<Story>> squareFeed(@QueryMap Map<String, Object> params);

        // Hashtags

        @GET("hashtags/recommend")
        HttpObservable<AlligatorResult<List<HashTag>>> recommendHashTag(@QueryMap Map<String, Object> params);

        @GET("hashtags/timeline")
        HttpObservable<AlligatorResult<List<Snap>>> hashTagTimeLine(@QueryMap Map<String, Object> params);

        @GET("hashtags/detail")
        HttpObservable<AlligatorResult<HashTag>> hashTagDetail(@QueryMap Map<String, Object> params);

        // Users

        @GET("users/intimacy")
        HttpObservable<AlligatorResult<List<User>>> intimacyUsers(@QueryMap Map<String, Object> params);

        @GET("users/search")
        HttpObservable<AlligatorResult<List<User>>> searchUser(@QueryMap Map<String, Object> params);

        @GET("users/followers")
        HttpObservable<AlligatorResult<List<User>>> followedUserFeed(@QueryMap Map<String, Object> params);

        @GET("users/following")
        HttpObservable<AlligatorResult<List<User>>> followingUserFeed(@QueryMap Map<String, Object> params);

        @GET("users/snaps")
        HttpObservable<AlligatorResult<List<Snap>>> profileFeed(@QueryMap Map<String, Object> params);

        @GET("recommend/users")
        HttpObservable<AlligatorResult<List<RecommendUser>>> recommendUserAll(@QueryMap Map<String, Object> params);

        @DELETE("recommend/users/{id}")
        HttpObservable<AlligatorResult<Object>> deleteExploreUser(@Path("id") String userId);

        @GET("recommend/new_user")
        HttpObservable<AlligatorResult<List<Source>>> newUserRecommendUser();

        // Albums

        @GET("albums")
        HttpObservable<AlligatorResult<List<AlbumInfo>>> userAlbum(@QueryMap Map<String, Object> params);

        @POST("albums")
        HttpObservable<AlligatorResult<AlbumInfo>> createAlbum(@Body RequestBody body);

        @POST("albums/snaps")
        HttpObservable<AlligatorResult<AlbumInfo>> editAlbum(@Body RequestBody body);

        @POST("albums/info")
        HttpObservable<AlligatorResult<AlbumInfo>> changeAlbumInfo(@Body RequestBody body);

        @DELETE("albums/{id}")
        HttpObservable<AlligatorResult<Object>> deleteAlbum(@Path("id") String albumId);

        // Music

        @GET("bgms")
        HttpObservable<AlligatorResult<List<Bgm>>> loadBgmList(@QueryMap Map<String, Object> params);

        @GET("bgms/mine")
        HttpObservable<AlligatorResult<List<Bgm>>> loadBgmListByMe(@QueryMap Map<String, Object> params);

        @GET("bgms/detail/{id}")
        HttpObservable<AlligatorResult<Bgm>> loadBgmDetail(@Path("id") String bgmId);

        @GET("bgms/timeline")
        HttpObservable<AlligatorResult<List<Snap>>> loadBgmTimeLine(@QueryMap Map<String, Object> params);

        @POST("bgms/collect")
        HttpObservable<AlligatorResult<Object>> savedBgm(@Body RequestBody body);

        // Stickers

        @GET("stickers/new")
        HttpObservable<AlligatorResult<List<StickerItem>>> newSticker(@QueryMap Map<String, Object> params);

        @GET("stickers/saved")
        HttpObservable<AlligatorResult<List<StickerItem>>> stickerSavedList(@QueryMap Map<String, Object> params);

        @POST("stickers/collect")
        HttpObservable<AlligatorResult<Object>> saveSticker(@Body RequestBody body);

        // Campaigns

        @POST("activity/address")
        HttpObservable<AlligatorResult<Object>> activityAddress(@Body RequestBody body);
    }

    /**
     * Served from the Giphy base URL through the client without a token; answers are plain
     * GiphyResult rather than AlligatorResult, and the query maps carry api_key when built from
     * getGiphyCommonParam().
     */
    public interface GiphyAPI {

        @GET("v1/gifs/trending")
        HttpObservable<GiphyResult> gifTrending(@QueryMap Map<String, Object> params);

        @GET("v1/gifs/search")
        HttpObservable<GiphyResult> gifSearch(@QueryMap Map<String, Object> params);
    }
}
