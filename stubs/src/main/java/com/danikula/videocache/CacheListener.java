// Replacement for com.danikula.videocache.CacheListener of AndroidVideoCache (not served): told on
// the main thread how much of a url the proxy has cached.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
