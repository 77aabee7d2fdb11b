/*
 * Models the error body the server sends for a failed API call: Jackson fills mError from the
 * "error" field, and each getter reads through it with a fallback when that field is absent. The
 * two from() factories turn a raw response body or a thrown error into an ApiError.
 * from(ResponseBody) falls back to getDefault() when parsing fails, and from(Throwable) does the
 * same for any throwable that is not a RetrofitAPIError.
 */
package com.zhihu.android.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zhihu.android.api.net.RetrofitAPIError;
import com.zhihu.android.api.util.JsonUtils;
import com.zhihu.android.app.util.NetworkUtils;
import com.zhihu.android.push.model.SuccessStatus.ExtraData;

import okhttp3.ResponseBody;

/**
 * API Error
 */
public class ApiError {

    @JsonProperty("error")
    @Nullable
    private Error mError;

    /**
     * Get api error handled message
     *
     * @return nullable message
     */
    public String getMessage() {
        // Returns an empty string, not null, when the body had no "error" object.
        return mError != null ? mError.message : "";
    }

    /**
     * Get api error code
     *
     * @return error code by server
     */
    public int getCode() {
        // Zero is the fallback when no error object was parsed, which is the same code
        // getDefault() sets.
        return mError != null ? mError.code : 0;
    }

    @Nullable
    public ExtraData getData() {
        return mError != null ? mError.data : null;
    }

    /**
     * Get rich error entity
     *
     * @return the api error entity
     */
    @Nullable
    public Error getError() {
        return mError;
    }

    @NonNull
    public static ApiError getDefault() {
        ApiError apiError = new ApiError();
        Error error = new Error();
        // The default message is a generic Chinese "something seems to have gone wrong" text shown
        // to the user.
        error.message = "似乎出了点问题";
        error.code = 0;
        apiError.mError = error;
        return apiError;
    }

    @NonNull
    public static ApiError from(ResponseBody responseBody) {
        ApiError value;
        try {
            // Any failure while reading or parsing the bytes, including a body that is not JSON,
            // is caught below and yields the default error instead.
            byte[] bytes = NetworkUtils.copy(responseBody).bytes();
            value = JsonUtils.readValue(bytes, ApiError.class);
        } catch (Exception e) {
            value = ApiError.getDefault();
        }
        return value;
    }

    @Nullable
    public static ApiError from(Throwable throwable) {
        if (throwable instanceof RetrofitAPIError) {
            return ((RetrofitAPIError) throwable).getApiError();
        }
        return ApiError.getDefault();
    }

    public static class Error {
        @JsonProperty("name")
        public String name;

        @JsonProperty("code")
        public int code;

        @JsonProperty("message")
        public String message;

        @JsonProperty("data")
        public ExtraData data;
    }
}
