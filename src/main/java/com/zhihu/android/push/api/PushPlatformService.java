/*
 * Declares the Retrofit calls to the push backend: reading subscribed channels, registering
 * per-provider push tokens, subscribing to channels, acknowledging delivered messages and
 * reporting what the user did with a notification. Every call returns an RxJava Observable of a
 * Retrofit Response, so the caller sees both the HTTP status and the body. The first five calls
 * carry the same four identity headers (app id, request timestamp, device id and signature) and
 * use absolute URLs. markPushAction has none of these headers and uses a relative path.
 */
package com.zhihu.android.push.api;

import com.zhihu.android.push.model.SuccessStatus;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PushPlatformService {
    /**
     * The channel list comes back as a plain JSON array of strings, and the request has no body.
     */
    @GET("https://appcloud.example/v1/push_channels")
    Observable<Response<List<String>>> getSubscribedChannels(@Header("X-APP-ID") String xAppId, @Header("X-REQ-TS") long xReqTs, @Header("X-UDID") String xUdid, @Header("X-REQ-SIGNATURE") String xReqSignature);

    /**
     * Each push provider gets its own form field, keyed by the provider name that the IPush
     * implementations return, such as "getui" or "hwpush".
     */
    @FormUrlEncoded
    @POST("https://appcloud.example/v1/push_providers")
    Observable<Response<SuccessStatus>> postPushProviders(@Header("X-APP-ID") String xAppId, @Header("X-REQ-TS") long xReqTs, @Header("X-UDID") String xUdid, @Header("X-REQ-SIGNATURE") String xReqSignature, @Header("x-app-build") String build, @Field("enable") String enable, @Field("leancloud") String leancloud, @Field("mipush") String mipush, @Field("hwpush") String hwpush, @Field("flymepush") String flymepush, @Field("getui") String getui, @Field("fcm") String fcm, @Field("opush") String opush, @Field("vivopush") String vivopush);

    /**
     * Same endpoint and fields as postPushProviders, plus one extra "switch" form field, so the
     * server receives both shapes at one URL.
     */
    @FormUrlEncoded
    @POST("https://appcloud.example/v1/push_providers")
    Observable<Response<SuccessStatus>> postPushProvidersWithSwitch(@Header("X-APP-ID") String xAppId, @Header("X-REQ-TS") long xReqTs, @Header("X-UDID") String xUdid, @Header("X-REQ-SIGNATURE") String xReqSignature, @Header("x-app-build") String build, @Field("enable") String enable, @Field("leancloud") String leancloud, @Field("mipush") String mipush, @Field("hwpush") String hwpush, @Field("flymepush") String flymepush, @Field("getui") String getui, @Field("fcm") String fcm, @Field("opush") String opush, @Field("vivopush") String vivopush, @Field("switch") String pushSwitch);

    @FormUrlEncoded
    @POST("https://appcloud.example/v1/push_channels/subscribe")
    Observable<Response<SuccessStatus>> subscribeChannels(@Header("X-APP-ID") String xAppId, @Header("X-REQ-TS") long xReqTs, @Header("X-UDID") String xUdid, @Header("X-REQ-SIGNATURE") String xReqSignature, @Header("x-app-build") String build, @Field("channels") String channels);

    /**
     * The acknowledgement is sent as one pre-serialized string in the ack_info field, and its
     * format is left to the caller.
     */
    @FormUrlEncoded
    @POST("https://appcloud.example/v1/push_report")
    Observable<Response<SuccessStatus>> ack(@Header("X-APP-ID") String xAppId, @Header("X-REQ-TS") long xReqTs, @Header("X-UDID") String xUdid, @Header("X-REQ-SIGNATURE") String xReqSignature, @Header("x-app-build") String build, @Field("ack_info") String ackInfo);

    /**
     * The path is relative, so it resolves against the base URL of whichever Retrofit instance
     * builds this interface, not the appcloud host above. sendAt and sendTime go out as the two
     * separate fields send_at and timestamp.
     */
    @FormUrlEncoded
    @POST("/notifications/mark")
    Observable<Response<SuccessStatus>> markPushAction(@Field("send_at") long sendAt, @Field("timestamp") long sendTime, @Field("action") int action, @Field("type") String type, @Field("notification_id") String notificationId);
}
