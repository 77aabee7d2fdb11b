/*
 * Stores the running Application in a static field during onCreate, then registers every fetcher
 * from a service registry with the AlligatorServiceManager singleton. Subclasses supply other
 * services by overriding registryServices; the default is CommonServiceRegistry. getApplication
 * and getContext return null until onCreate has run.
 */
package com.norvotro.core;

import android.app.Application;
import android.support.annotation.CallSuper;

import com.norvotro.core.base.AlligatorServiceManager;
import com.norvotro.core.base.CachedServiceFetcher;
import com.norvotro.core.base.IServiceRegistry;
import com.norvotro.core.common.CommonServiceRegistry;
import com.zhihu.android.module.BaseApplication;

import java.util.List;

/**
 *
 * 应用层需要继承CoreApplication
 */

public abstract class CoreApplication extends BaseApplication{
    private static Application application;
    public static Application getApplication(){
        return application;
    }

    /**
     * The same object as getApplication().
     */
    public static Application getContext(){
        return application;
    }

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initServices, so any fetcher whose autoInit is true creates its manager
        // during registration and can already read getApplication.
        application = this;
        initServices();
    }

    /**
     * init Services
     */
    private void initServices() {
        IServiceRegistry serviceRegistry = registryServices();
        if (serviceRegistry != null) {
            List<CachedServiceFetcher> cachedServiceFetchers = serviceRegistry.getServiceList();
            // A null registry, or a null or empty list, registers nothing. Each fetcher is keyed
            // by its manager class, so a later fetcher for the same class replaces an earlier one.
            if (cachedServiceFetchers != null && cachedServiceFetchers.size() > 0)
                for (CachedServiceFetcher cachedServiceFetcher : cachedServiceFetchers) {
                    AlligatorServiceManager.getInstance().registerManager(cachedServiceFetcher.getManagerClass(), cachedServiceFetcher);
                }
        }
    }

    /**
     * subClass can override registryServices
     */
    protected IServiceRegistry registryServices() {
        return new CommonServiceRegistry();
    }
}
