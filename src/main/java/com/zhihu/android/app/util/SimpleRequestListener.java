/*
 * Turns a stream of Retrofit responses into a stream of response bodies and reports each outcome
 * through two callbacks. Any lifecycle transformer is applied first. Work is subscribed on the io
 * scheduler and observed on the main thread. A 2xx response with a body is passed on; anything
 * else becomes an error, which goes to onRequestFailure and then ends the stream quietly.
 */
package com.zhihu.android.app.util;

import android.support.annotation.Nullable;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.zhihu.android.api.net.RetrofitAPIError;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

abstract public class SimpleRequestListener<T>  implements ObservableTransformer<Response<T>, T> {
    LifecycleTransformer<Response<T>> mLifecycleTransformer;
    public SimpleRequestListener() {
        this(null);
    }

    public SimpleRequestListener(@Nullable LifecycleTransformer<Response<T>> lifecycleTransformer) {
        mLifecycleTransformer = lifecycleTransformer;
    }

    public abstract void onRequestFailure(Throwable t);
    public abstract void onRequestSuccess(T response);

    @Override
    public ObservableSource<T> apply(Observable<Response<T>> upstream) {
        Observable<Response<T>> newUpstream = upstream;
        if (mLifecycleTransformer != null) {
            // Composed before the scheduler operators, so lifecycle binding applies to the raw
            // response stream.
            newUpstream = upstream.compose(mLifecycleTransformer);
        }

        return newUpstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(resp -> {
                    if (resp.isSuccessful()) {
                        T t = resp.body();
                        if (t == null) {
                            // A 2xx response whose body parsed as null is treated as a failure,
                            // not an empty success.
                            return Observable.error(new IllegalArgumentException("解析出为 null"));
                        } else {
                            return Observable.just(t);
                        }
                    } else {
                        // Non-2xx responses are wrapped with the whole Response so failure
                        // handlers can inspect it.
                        return Observable.error(new RetrofitAPIError(resp));
                    }
                })
                .onErrorResumeNext(t -> {
                    onRequestFailure(t);
                    // Errors are swallowed here, so downstream sees completion without an error
                    // after onRequestFailure.
                    return Observable.empty();
                })
                .doOnNext(this::onRequestSuccess)
                ;
    }
}
