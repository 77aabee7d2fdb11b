/*
 * Receives each cache file as it is used; implementations may fail with IOException.
 */
package com.norvotro.resdownloadv3;

import java.io.File;
import java.io.IOException;

public interface DiskUsage {
    void touch(File file) throws IOException;
}
