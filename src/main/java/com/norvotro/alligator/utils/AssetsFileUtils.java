package com.norvotro.alligator.utils;

import android.content.res.AssetManager;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.edit.Filter;
import com.norvotro.core.CoreApplication;
import com.norvotro.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data the app ships in its assets.
 */
public class AssetsFileUtils {

    private static final String FILTER_LIST = "FilterList.json";
    /**
     * Assets folder of the LUT images named by the filters' paths.
     */
    private static final String FILTER_LUT_ASSETS = "filter/";

    /**
     * The editor's filters from assets/FilterList.json, in its order. Each LUT filter's image is
     * copied from assets/filter/ to ConstantManager.Path.FILTER_LUT_PATH first if it is not there
     * yet, so the renderers find it. Empty when the list cannot be read.
     */
    public static List<Filter> loadFilterList() {
        AssetManager assets = CoreApplication.getApplication().getAssets();
        try {
            String json = FileUtils.readString(assets.open(FILTER_LIST), "utf-8");
            List<Filter> filters = JsonUtil.getInstance().fromJson(json, new TypeToken<List<Filter>>() {
            }.getType());
            for (Filter filter : filters) {
                if (filter.getType() == Filter.TYPE_LUT) {
                    File lut = new File(ConstantManager.Path.FILTER_LUT_PATH, filter.getPath());
                    if (!lut.exists()) {
                        FileUtils.copy(assets.open(FILTER_LUT_ASSETS + filter.getPath()), FileUtils.getEmptyFileOutputStream(lut));
                    }
                }
            }
            return filters;
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
