/*
 * A Retrofit HTTP error type that simply passes the failed response to its parent.
 */
package com.norvotro.alligator.mvvm;

import retrofit2.Response;

/**
 * 网络请求异常
 */
@Deprecated
public final class HttpException extends retrofit2.HttpException {

    public HttpException(Response<?> response) {
        super(response);
    }

}
