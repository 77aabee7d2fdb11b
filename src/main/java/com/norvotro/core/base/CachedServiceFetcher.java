/*
 * Fetcher that builds its manager once through createManager and keeps it in the service manager's
 * shared cache, keyed by the manager class.
 */
package com.norvotro.core.base;

import java.util.HashMap;

/**
 *
 * {@link CachedServiceFetcher} fetch and cache {@link Object}
 */

public abstract class CachedServiceFetcher<T> implements ServiceFetcher {
    private Class<T> mManagerClass;

    public CachedServiceFetcher(Class<T> tClass) {
        this.mManagerClass = tClass;
    }

    public Class<T> getManagerClass() {
        return mManagerClass;
    }

    public abstract T createManager();

    @Override
    public Object getManager(AlligatorServiceManager serviceContext) {
        Object ret = null;
        HashMap<Class<?>, Object> cache = serviceContext.serviceCaches;
        // The check and the creation run under the cache's lock, so concurrent first calls build
        // one instance. A null from createManager is not kept, so the next call tries again.
        synchronized (cache) {
            ret = cache.get(mManagerClass);
            if (ret == null) {
                ret = createManager();
                cache.put(mManagerClass, ret);
            }
        }
        return ret;
    }

    /**
     * Creation waits for the first getManager call unless a subclass overrides this.
     */
    @Override
    public boolean autoInit() {
        return false;
    }

}
