/*
 * Process-wide event bus over a single PublishSubject: posted objects reach only current
 * subscribers, and toObservable can filter them by type.
 */
package com.zhihu.android.base.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxBus {

    private static final RxBus sRxBus = new RxBus();

    public static RxBus getInstance() {
        return sRxBus;
    }

    private PublishSubject<Object> mSubject;

    private RxBus() {
        mSubject = PublishSubject.create();
    }

    public void post(Object object) {
        mSubject.onNext(object);
    }

    /**
     * Does the same as post; CommunicationReceiver uses it to deliver data received from another
     * process.
     */
    public void postInApp(Object object) {
        mSubject.onNext(object);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mSubject.ofType(eventType);
    }

    /**
     * hide returns the stream without exposing the subject, so subscribers cannot push events into
     * it.
     */
    public Observable<Object> toObservable() {
        return mSubject.hide();
    }

    public boolean hasObservers() {
        return mSubject.hasObservers();
    }
}
