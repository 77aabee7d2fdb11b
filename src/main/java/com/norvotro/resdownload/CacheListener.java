/*
 * Callback for the percentage of a resource now held in cache.
 */
package com.norvotro.resdownload;

public interface CacheListener {

    void onCacheAvailable(int percentsAvailable);
}
