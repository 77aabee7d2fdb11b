package com.norvotro.core.base;

/**
 *
 * {@link ServiceFetcher} can auto init and fetch object
 */

public interface ServiceFetcher<T> {
    T getManager(AlligatorServiceManager serviceContext);

    /**
     * True asks the manager to create the instance while registering it.
     */
    boolean autoInit();
}
