/*
 * Holds either a payload or the error that replaced it; isFail is set only by the error
 * constructor.
 */
package com.norvotro.alligator.mvvm;

/**
 * 网络层结果返回数据
 */
public class NetWorkResponse<T> {

    T data;

    Throwable throwable;

    boolean isFail;

    NetWorkResponse(T data) {
        this.data = data;
    }

    NetWorkResponse(Throwable throwable) {
        this.throwable = throwable;
        this.isFail = true;
    }


}
