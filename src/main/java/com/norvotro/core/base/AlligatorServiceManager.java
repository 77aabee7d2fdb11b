/*
 * Lazily created singleton that maps a service class to the fetcher producing it, and also holds
 * the cache map that fetchers fill. registerManager stores a fetcher and, if the fetcher asks for
 * auto init, fetches once straight away. getServices and the static S hand a lookup to that
 * fetcher, and return null for a class with no fetcher.
 */
package com.norvotro.core.base;

import java.util.HashMap;

/**
 *
 * {@link AlligatorServiceManager} provides access to registered {@link ServiceFetcher}'s
 */

public class AlligatorServiceManager {
    private final HashMap<Class<?>, ServiceFetcher<?>> serviceFetchers = new HashMap<>();

    private static AlligatorServiceManager serviceManager;
    protected final HashMap<Class<?>, Object> serviceCaches = new HashMap<>();

    private AlligatorServiceManager() {
    }

    public static AlligatorServiceManager getInstance() {
        if (serviceManager == null) {
            synchronized (AlligatorServiceManager.class) {
                if (serviceManager == null) {
                    serviceManager = new AlligatorServiceManager();
                }
            }
        }
        return serviceManager;
    }

    /**
     * register {@link ServiceFetcher}
     */
    public <T> void registerManager(Class<T> tClass, ServiceFetcher<T> serviceFetcher) {
        // Registering a class again replaces its previous fetcher.
        serviceFetchers.put(tClass, serviceFetcher);
        if (serviceFetcher.autoInit()) {
            try {
                // Eager creation. Any exception is swallowed, so registration still succeeds and
                // the fetcher stays in the map.
                serviceFetcher.getManager(this);
            } catch (Exception e) {
            }
        }
    }

    public static <T> T S(Class<?> aClass) {
        return getInstance().getServices(aClass);
    }

    /**
     * Get Service with given class
     */
    public <T> T getServices(Class<?> aClass) {
        // Unchecked cast: T is not checked against the class. A mismatch only shows up as a
        // ClassCastException where the caller assigns the result.
        ServiceFetcher<T> serviceFetcher = (ServiceFetcher<T>) serviceFetchers.get(aClass);
        return serviceFetcher != null ? serviceFetcher.getManager(this) : null;
    }
}
