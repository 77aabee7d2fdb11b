/*
 * Shrinks only very large bitmaps for Glide: an image is returned as it is unless it is both wider
 * than the screen and taller than twice the screen height. Such images are resized without
 * filtering by the larger of the two screen-to-image ratios, which keeps their aspect ratio.
 */
package com.norvotro.alligator.utils.transform;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norvotro.alligator.framework.utils.DisplayUtils;

import java.security.MessageDigest;

public class EditBitmapPreViewTransform extends BitmapTransformation {

    private static final int VERSION = 1;
    private static final String ID = "com.norvotro.alligator.utils.transform.EditBitmapPreViewTransform" + VERSION;

    private final int width = DisplayUtils.getScreenWidth();
    private final int height  = DisplayUtils.getScreenHeight();

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // If either check returns early, the input bitmap itself is handed back and nothing new is
        // allocated.
        if(toTransform.getWidth() <= width){
            return toTransform;
        }
        if(toTransform.getHeight() <= height * 2){
            return toTransform;
        }
        // With a 1080x1920 screen, a 2160x8000 source passes both checks and gets max(0.5, 0.24) =
        // 0.5, giving 1080x4000.
        float multiple = Math.max((width * 1.0f / toTransform.getWidth()), (height * 1.0f / toTransform.getHeight()));
        int newWidth = (int) (toTransform.getWidth() * multiple);
        int newHeight = (int) (toTransform.getHeight() * multiple);
        return Bitmap.createScaledBitmap(toTransform,
                newWidth,
                newHeight ,
                false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EditBitmapPreViewTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override public String toString() {
        return "EditBitmapPreViewTransform()";
    }
}
