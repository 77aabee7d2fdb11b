/*
 * Wraps an RxJava Observable so it can be used three ways: subscribed directly, where
 * subscribeActual forwards to the wrapped source; returned as is; or observed as LiveData. In the
 * LiveData form both items and errors become NetWorkResponse values, so observers check isFail
 * instead of receiving an error.
 */
package com.norvotro.alligator.mvvm;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.framework.utils.ObserverAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 返回的Observable
 * 提供数据支持
 * 提供可观察liveData
 * 提供实时Observable的方式
 */
public class HttpObservable<T> extends Observable<T> {

    final Observable<T> observable;


    HttpObservable(Observable<T> observable) {
        this.observable = observable;
    }


    /**
     * convert an rxjava Observable to liveData
     */
    public LiveData<NetWorkResponse<T>> asLiveData() {
        // Each activation subscribes anew on the io scheduler, so the source runs again each time
        // an observer returns. postValue moves the results to the main thread.
        return new LiveData<NetWorkResponse<T>>() {

            Disposable disposable ;

            @Override
            protected void onActive() {
                observable.subscribeOn(Schedulers.io())
                        .subscribe(new ObserverAdapter<T>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                                // Kept so onInactive can cancel the in-flight subscription.
                                disposable = d;
                            }

                            @Override
                            public void onNext(T t) {
                                NetWorkResponse<T> r = new NetWorkResponse<>(t);
                                postValue(r);
                            }

                            @Override
                            public void onError(Throwable e) {
                                NetWorkResponse<T> r = new NetWorkResponse<>(e);
                                postValue(r);
                            }
                        });
            }

            @Override
            protected void onInactive() {
                // The check skips disposing when nothing has subscribed yet or the subscription is
                // already disposed.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        };
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        observable.subscribe(observer);
    }

    public Observable<T> asObservable() {
        return observable;
    }
}
