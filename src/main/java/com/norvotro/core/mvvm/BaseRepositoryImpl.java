/*
 * Base class that repositories extend; it holds no state.
 */
package com.norvotro.core.mvvm;

public class BaseRepositoryImpl {

    public BaseRepositoryImpl() {
    }
}
