package com.norvotro.alligator.utils;

import java.io.File;
import java.util.UUID;

/**
 * Names for the files the app writes while editing and publishing.
 */
public class DataCache {

    /**
     * A name no other call returns, ending in the given suffix as is (pass the dot too): ".png"
     * gives e.g. "3f2b...9c.png", "" gives the bare 32-character name.
     */
    public static String genetateUniqueName(String suffix) {
        return UUID.randomUUID().toString().replace("-", "") + suffix;
    }

    /**
     * The file to write an image to. A folder (a path ending in a separator, or an existing
     * directory) gets a new unique ".png" file inside it; a file path is used as it is.
     */
    public static String generateImagePath(String path) {
        if (path.endsWith(File.separator) || new File(path).isDirectory()) {
            String folder = path.endsWith(File.separator) ? path : path + File.separator;
            return folder + genetateUniqueName(".png");
        }
        return path;
    }
}
