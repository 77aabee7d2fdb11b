/*
 * Declares a generic callback that receives one value through onCall.
 */
package com.norvotro.alligator.framework.media.core;

public interface IObserver<T>{
    void onCall(T t);
}
