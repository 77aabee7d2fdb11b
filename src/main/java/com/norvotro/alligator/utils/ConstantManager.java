package com.norvotro.alligator.utils;

import android.content.Context;
import android.os.Environment;

import com.norvotro.core.CoreApplication;

import java.io.File;

/**
 * App-wide folders and names.
 */
public class ConstantManager {

    /**
     * Folders, each ending in "/" so that a file name can be appended directly, and each created
     * when this class loads (which needs the application to exist).
     */
    public static class Path {
        /**
         * Cached API answers; the system may clear it when storage runs low.
         */
        public static final String DATA_CACHE_PATH;
        /**
         * The bundled stickers, unpacked from assets/stickers.zip.
         */
        public static final String STICKS_PATH;
        /**
         * Copies of the stickers used last.
         */
        public static final String STICKS_HISTORY_PATH;
        /**
         * LUT images of the colour filters, copied from assets.
         */
        public static final String FILTER_LUT_PATH;
        /**
         * Backed-up snaps, in the public "Alligator" folder beside the saved photos
         * (FileManager.APP_SAVED_PATH).
         */
        public static final String APP_BACKUP_PATH;

        static {
            Context context = CoreApplication.getApplication();
            DATA_CACHE_PATH = folder(context.getCacheDir(), "data_cache");
            STICKS_PATH = folder(context.getFilesDir(), "sticks");
            STICKS_HISTORY_PATH = folder(context.getFilesDir(), "sticks_history");
            FILTER_LUT_PATH = folder(context.getFilesDir(), "filter_lut");
            APP_BACKUP_PATH = folder(Environment.getExternalStoragePublicDirectory("Alligator"), "backup");
        }

        private static String folder(File parent, String name) {
            File dir = new File(parent, name);
            dir.mkdirs();
            return dir.getAbsolutePath() + "/";
        }
    }

    /**
     * Same as {@link DataCache#genetateUniqueName(String)}.
     */
    public static String genetateUniqueName(String suffix) {
        return DataCache.genetateUniqueName(suffix);
    }
}
