package com.norvotro.alligator.framework.base;

import java.lang.reflect.Method;

/**
 * Reads a system property through the hidden android.os.SystemProperties.
 */
final class SystemProperties {

    private SystemProperties() {
    }

    /**
     * Returns the property's value ("" when unset), or null when it cannot be read.
     */
    static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
