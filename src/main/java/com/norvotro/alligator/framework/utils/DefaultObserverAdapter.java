/*
 * Observer adapter whose onNext and onError do nothing with their input.
 */
package com.norvotro.alligator.framework.utils;

public class DefaultObserverAdapter<T> extends ObserverAdapter<T> {

    @Override
    public void onNext(T o) {

    }

    @Override
    public void onError(Throwable e) {

    }
}
