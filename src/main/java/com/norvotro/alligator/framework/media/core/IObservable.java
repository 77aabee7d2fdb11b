/*
 * Declares a generic subject that registers observers and notifies them with a value.
 */
package com.norvotro.alligator.framework.media.core;

public interface IObservable<T> {
    void addObserver(IObserver<T> observer);

    void notify(T t);
}
