/*
 * Default registry. Its one fetcher builds a StorageManagerImpl from the application object the
 * first time StorageManager is requested through the service manager.
 */
package com.norvotro.core.common;

import com.norvotro.core.CoreApplication;
import com.norvotro.core.base.CachedServiceFetcher;
import com.norvotro.core.base.IServiceRegistry;
import com.norvotro.core.storage.StorageManager;
import com.norvotro.core.storage.impl.StorageManagerImpl;

import java.util.ArrayList;

/**
 *
 * register common Service
 */

public class CommonServiceRegistry implements IServiceRegistry {

    @Override
    public ArrayList<CachedServiceFetcher> getServiceList() {
        ArrayList<CachedServiceFetcher> cachedServiceFetchers = new ArrayList<>();
        cachedServiceFetchers.add(new CachedServiceFetcher<StorageManager>(StorageManager.class) {
            @Override
            public StorageManager createManager() {
                // Runs on the first fetch rather than at registration, because autoInit stays
                // false. A fetch made before CoreApplication.onCreate would pass a null
                // application.
                return new StorageManagerImpl(CoreApplication.getApplication());
            }
        });
        return cachedServiceFetchers;
    }
}
