/*
 * Builds and creates per-module storage directories, choosing between the app's external and
 * internal files area and a retention subfolder. The static block resolves the base directories
 * once, at class load. A Builder then joins the root, the strategy folder, an optional account
 * folder and the module name, creates the directories, and returns the path string. The STRATEGY
 * values only select a folder name; their integer values play no part in the path.
 */
package com.norvotro.alligator.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.core.utils.FileUtils;

import java.io.File;

public class PathManager {

    public enum STRATEGY {
        TEMP(0),
        EXPIRED(1),
        LIMIT(2),
        KEEP(3);

        private int value;

        STRATEGY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final String STRATEGY_PATH_TEMP = "temp";
    private static final String STRATEGY_PATH_EXPIRED = "expired";
    private static final String STRATEGY_PATH_LIMIT = "limit";
    private static final String STRATEGY_PATH_KEEP = "keep";

    private static final String APP_DATA_PATH;
    private static final String APP_CACHE_PATH; //cache 目录当内部储存空间不足时可能会被删除
    private static final String APP_EXT_CACHE_PATH; //外储存卡上的一些临时文件目录
    private static final String APP_EXT_DATA_PATH; //外储存卡上的一些资源文件目录

    static {
        APP_DATA_PATH = AlligatorApplication.getApplication().getFilesDir().getAbsolutePath() + "/";
        APP_CACHE_PATH = AlligatorApplication.getApplication().getCacheDir().getAbsolutePath() + "/";
        // getExternalCacheDir and getExternalFilesDir can return null when external storage is
        // unavailable, so each external path falls back to its internal counterpart and the
        // external data root may in fact be internal.
        File extCacheDir = AlligatorApplication.getApplication().getExternalCacheDir();
        APP_EXT_CACHE_PATH = extCacheDir != null ? extCacheDir.getAbsolutePath() + "/" : APP_CACHE_PATH;
        File extDataDir = AlligatorApplication.getApplication().getExternalFilesDir(null);
        APP_EXT_DATA_PATH = extDataDir != null ? extDataDir.getAbsolutePath() + "/" : APP_DATA_PATH;
    }

    public static class Builder {
        private final String path;
        private STRATEGY strategy = STRATEGY.KEEP;
        private boolean useExt = true; //default use storage_ext
        private String account;

        public Builder(String module) {
            path = module;
        }

        public Builder strategy(STRATEGY strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder strategy(STRATEGY strategy, boolean useExt) {
            this.strategy = strategy;
            this.useExt = useExt;
            return this;
        }

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        /**
         * The result is root + strategy folder + "/" + account + "/" (only for a non-empty
         * account) + module, with no separator added after the module; e.g. module "video/", KEEP,
         * useExt false and account "42" give filesDir + "/keep/42/video/". mkdirs runs on every
         * call, so the directory exists on return.
         */
        public String build() {
            String rootDir = getParentPathByStrategy(strategy, useExt);
            String fullPath = rootDir;
            if (!TextUtils.isEmpty(account)) fullPath += account + "/";
            fullPath += path;
            FileUtils.mkdirs(new File(fullPath));
            return fullPath;
        }
    }

    private static String getParentPathByStrategy(STRATEGY strategy, boolean useExt) {
        return getRootPath(useExt) + getStrategyPath(strategy) + "/";
    }

    private static String getStrategyPath(STRATEGY strategy) {
        if (strategy == STRATEGY.TEMP) {
            return STRATEGY_PATH_TEMP;
        } else if (strategy == STRATEGY.EXPIRED) {
            return STRATEGY_PATH_EXPIRED;
        } else if (strategy == STRATEGY.LIMIT) {
            return STRATEGY_PATH_LIMIT;
        } else if (strategy == STRATEGY.KEEP) {
            return STRATEGY_PATH_KEEP;
        }
        // Reached only when strategy is null, for example after strategy(null), so a missing
        // strategy falls back to the temp folder.
        return STRATEGY_PATH_TEMP;
    }

    private static String getRootPath(boolean useExt) {
        // External storage is chosen only when requested and mounted at call time, though the
        // external base path itself was fixed at class load.
        return (useExt && hasExt()) ? APP_EXT_DATA_PATH : APP_DATA_PATH;
    }

    public static boolean hasExt() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Both end in a slash because build appends the module name without adding one.
     */
    public static final String TEMP_EDIT_PATH = "temp_edit_path/";
    public static final String FINAL_MEDIA_PATH = "final_media_path/";

}
