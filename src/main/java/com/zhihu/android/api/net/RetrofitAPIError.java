package com.zhihu.android.api.net;

import com.zhihu.android.api.model.ApiError;

import retrofit2.Response;

/**
 * A non-2xx answer of the API, with the server's error read from its body.
 */
public class RetrofitAPIError extends RuntimeException {

    private final Response<?> response;
    private ApiError apiError;

    public RetrofitAPIError(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
        this.response = response;
    }

    /**
     * The error the body carries, read once; the default error when the body has none.
     */
    public synchronized ApiError getApiError() {
        if (apiError == null) {
            apiError = response.errorBody() == null ? ApiError.getDefault() : ApiError.from(response.errorBody());
        }
        return apiError;
    }
}
