/*
 * Scales a bitmap evenly by the larger of the two target-to-source ratios. The result covers the
 * requested size on both axes and keeps the source's aspect ratio, and it is drawn uncropped into
 * a bitmap of exactly the scaled size. Instances hold no state, so equals, hashCode and the disk
 * cache key all come from ID alone.
 */
package com.norvotro.alligator.utils.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class AlbumTransformation extends BitmapTransformation {

    private static final int VERSION = 1;
    private static final String ID = "com.norvotro.alligator.utils.transform.AlbumTransformation" + VERSION;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap.Config newConfig;
        // getConfig can return null for some bitmaps, and RGB_565 is used then.
        if (toTransform.getConfig() != null) {
            newConfig = toTransform.getConfig();
        } else {
            newConfig = Bitmap.Config.RGB_565;
        }
        // For a 400x200 source and a 100x100 target, multiple is max(0.25, 0.5) = 0.5, which gives
        // a 200x100 result: wider than asked for rather than cropped.
        float multiple = Math.max((outWidth * 1.0f / toTransform.getWidth()), (outHeight * 1.0f / toTransform.getHeight()));

        int newWidth = (int) (toTransform.getWidth() * multiple);
        int newHeight = (int) (toTransform.getHeight() * multiple);

        Bitmap newBitmap = pool.get(newWidth, newHeight, newConfig);
        if (newBitmap == null) {
            newBitmap = Bitmap.createBitmap(newWidth, newHeight, newConfig);
        }
        newBitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(newBitmap);
        Matrix matrix = new Matrix();
        matrix.postScale(multiple, multiple);
        canvas.drawBitmap(toTransform, matrix, null);

        return newBitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumTransformation;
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
        return "AlbumTransformation()";
    }
}
