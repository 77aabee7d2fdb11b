/*
 * Describes one visual input for composition: its path, the rectangles it fills, and whether it is
 * the main input, a video or a GIF. A crop offset can be given.
 */
package com.norvotro.mediaprocess.hardcode;

import android.graphics.RectF;

import java.util.List;

public class MediaPart {
    final boolean isMain;
    final boolean isVideo;

    final String path;
    final List<RectF> boundsList;
    final boolean isGif;
    /**
     * Left non-final and 0 unless the cropTop constructor sets it.
     */
    int cropTop;

    public MediaPart(String path, List<RectF> boundsList, boolean isMain, boolean isVideo) {
        this.path = path;
        this.boundsList = boundsList;
        this.isGif = false;
        this.isMain = isMain;
        this.isVideo = isVideo;
        cropTop = 0;
    }

    public MediaPart(String path, List<RectF> boundsList, boolean isMain, int cropTop, boolean isVideo) {
        this.path = path;
        this.boundsList = boundsList;
        this.isGif = false;
        this.isMain = isMain;
        this.isVideo = isVideo;
        this.cropTop = cropTop;
    }

    /**
     * isGif is set to true whatever flag is passed. The part counts as neither video nor main, and
     * cropTop keeps its default of 0.
     */
    public MediaPart(String imagePath, List<RectF> boundsList, boolean isGif) {

        this.path = imagePath;
        this.boundsList = boundsList;
        isVideo = false;
        isMain = false;
        this.isGif = true;
    }
}
