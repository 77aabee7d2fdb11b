// Replacement for com.danikula.videocache.file.DiskUsage of AndroidVideoCache (not served): told
// each time a cache file is used, so it can keep the cache within its limit.
package com.danikula.videocache.file;

import java.io.File;
import java.io.IOException;

public interface DiskUsage {
    void touch(File file) throws IOException;
}
