package com.norvotro.alligator.edit;

/**
 * A colour filter of the editor, as listed in assets/FilterList.json.
 */
public class Filter {

    /**
     * Type 1 renders through a 2D LUT image; any other type leaves the picture as it is.
     */
    public static final int TYPE_LUT = 1;

    private String name;
    private int type;
    /**
     * The LUT image's file name under ConstantManager.Path.FILTER_LUT_PATH (type 1 only).
     */
    private String path;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
