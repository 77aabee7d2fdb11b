package com.norvotro.mediaprocess.hardcode.Utils;

/**
 * Texture coordinates for the filters' quad (bottom-left, bottom-right, top-left, top-right), with
 * the texture's top at t = 0 as Android bitmaps load.
 */
public class MatrixUtils {

    /**
     * Fills {@code coords} (8 floats) so the quad shows the part of the texture that starts
     * {@code top} and {@code left} in and is {@code height} and {@code width} big, all as fractions of
     * the texture; returns {@code coords}.
     */
    public static float[] crop(float[] coords, float top, float left, float height, float width) {
        float right = left + width;
        float bottom = top + height;
        coords[0] = left;
        coords[1] = bottom;
        coords[2] = right;
        coords[3] = bottom;
        coords[4] = left;
        coords[5] = top;
        coords[6] = right;
        coords[7] = top;
        return coords;
    }
}
