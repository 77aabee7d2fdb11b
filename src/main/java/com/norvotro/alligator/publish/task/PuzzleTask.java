/*
 * Holds the shared inputs for puzzle exports: the list of items and the output size. Each
 * PuzzleItem names one media file, the rect it fills in display coordinates, and whether it is a
 * video. ImagePuzzleTask draws these items in list order.
 */
package com.norvotro.alligator.publish.task;

import android.graphics.RectF;

import com.norvotro.alligator.publish.model.Draft;

import java.util.List;

public abstract class PuzzleTask extends BaseDraftTask {

    final List<PuzzleItem> itemList;
    final Draft.Size displaySize;

    PuzzleTask(List<PuzzleItem> itemList, Draft.Size displaySize) {
        this.itemList = itemList;
        this.displaySize = displaySize;
    }

    /**
     * bounds is both the cell size and its top-left offset on the display-size output. mediaSize
     * is the only field that can be changed after construction.
     */
    public static class PuzzleItem {
        public Draft.Size mediaSize;

        final String mediaPath;
        final RectF bounds;
        final boolean isVideo;

        public PuzzleItem(String mediaPath, RectF bounds, boolean isVideo) {
            this.mediaPath = mediaPath;
            this.bounds = bounds;
            this.isVideo = isVideo;
        }
    }
}
