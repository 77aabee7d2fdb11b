// Stand-in for com.zhihu.android.module.InstanceProvider of the zhihu module SDK (not served):
// finds implementations through java.util.ServiceLoader (META-INF/services).
package com.zhihu.android.module;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class InstanceProvider {

    /**
     * The first registered implementation of type, or null when there is none.
     */
    public static <T> T get(Class<T> type) {
        List<T> services = loadService(type);
        return services.isEmpty() ? null : services.get(0);
    }

    /**
     * Every registered implementation of type, in registration order; empty when there is none.
     */
    public static <T> List<T> loadService(Class<T> type) {
        List<T> services = new ArrayList<>();
        for (T service : ServiceLoader.load(type, type.getClassLoader())) {
            services.add(service);
        }
        return services;
    }
}
