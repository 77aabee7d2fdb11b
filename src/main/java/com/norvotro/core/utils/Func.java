/*
 * Single-method callback: run receives one value of type T and returns nothing.
 */
package com.norvotro.core.utils;

public interface Func<T>{
    void run(T object);
}
