// Replacement for com.danikula.videocache.sourcestorage.SourceInfoStorage of AndroidVideoCache
// (not served): remembers length and MIME type per url.
package com.danikula.videocache.sourcestorage;

import com.danikula.videocache.SourceInfo;

public interface SourceInfoStorage {
    /**
     * The stored info of url, or null.
     */
    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);
}
