/*
 * Supplies the fetchers that CoreApplication registers at startup, each under its manager class.
 */
package com.norvotro.core.base;

import java.util.ArrayList;

/**
 *
 * register {@link AlligatorServiceManager}
 */

public interface IServiceRegistry {
    ArrayList<CachedServiceFetcher> getServiceList();
}
