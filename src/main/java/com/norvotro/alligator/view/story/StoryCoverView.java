/*
 * Shows a story cover, center-cropped, either from a StoryCoverManager task that may still be
 * loading or from a ready drawable. hideCover makes the view transparent, and both display paths
 * stop any running animation and restore full opacity.
 */
package com.norvotro.alligator.view.story;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvotro.alligator.view.StickerCoverView;

public class StoryCoverView extends StickerCoverView {
    private StoryCoverManager.ThumbInflateTask thumbInflateTask;

    public StoryCoverView(@NonNull Context context) {
        this(context, null);
    }

    public StoryCoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void hideCover() {
        clearAnimation();
        setAlpha(0f);
    }

    /**
     * A null task is ignored and leaves the current image; otherwise the old task is detached so
     * its late result cannot overwrite this view.
     */
    public void displayCover(StoryCoverManager.ThumbInflateTask thumbInflateTask) {
        if (thumbInflateTask == null) {
            return;
        }
        clearAnimation();
        setAlpha(1f);
        if (this.thumbInflateTask != null) {
            this.thumbInflateTask.cancel();
        }
        this.thumbInflateTask = thumbInflateTask;
        this.thumbInflateTask.into(this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    /**
     * Dropping the task reference means a late result from it cannot replace this drawable.
     */
    public void displayCover(Drawable thumbDrawable) {
        clearAnimation();
        setAlpha(1f);
        if (thumbInflateTask != null) {
            thumbInflateTask.cancel();
            thumbInflateTask = null;
        }
        setImageDrawable(thumbDrawable);
    }
}
