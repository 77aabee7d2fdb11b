/*
 * Shows a static cover for a puzzle layout by placing one centre-cropped thumbnail ImageView at
 * each item's bounds.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

public class PuzzleCoverView extends FrameLayout {

    public PuzzleCoverView(Context context) {
        super(context);
    }

    public PuzzleCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzleCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCover(List<PuzzleView.PuzzleItem> models) {
        // Earlier thumbnails are cleared first, so each call replaces the cover, and a null list
        // leaves it empty.
        removeAllViews();
        if (models == null)
            return;
        for (int i = 0; i < models.size(); i++) {
            PuzzleView.PuzzleItem puzzleItem = models.get(i);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Items without a thumbnail still get an empty view at their position.
            if (puzzleItem.info.thumb != null)
                imageView.setImageBitmap(puzzleItem.info.thumb.get());
            // Bounds are truncated to whole pixels for both size and margins.
            FrameLayout.LayoutParams layoutParams = new LayoutParams((int) puzzleItem.bounds.width(), (int) puzzleItem.bounds.height());
            layoutParams.leftMargin = (int) puzzleItem.bounds.left;
            layoutParams.topMargin = (int) puzzleItem.bounds.top;
            addView(imageView, layoutParams);
        }
    }
}
