/*
 * Draws a bitmap shrunk about its center on top of a filled rounded rectangle in a given color, so
 * a border of that color shows around it. The radius, color and border width are set in the
 * constructor and feed equals, hashCode and the disk cache key. Glide therefore caches results for
 * different parameters separately.
 */
package com.norvotro.alligator.utils.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RounderCornersBackground extends BitmapTransformation {

    private static final String ID = "com.norvotro.alligator.utils.transform.RounderCornersBackground";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private final int roundingRadius;
    private final int color;
    private final int width;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RounderCornersBackground(int roundingRadius, int color, int width){
        this.roundingRadius = roundingRadius;
        this.color = color;
        this.width = width;
        paint.setColor(this.color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth,
                               int outHeight) {


        Bitmap.Config newConfig;
        // Rounded corners stay see-through only with an alpha channel, which RGB_565 lacks, so
        // that config and a null one are replaced by ARGB_8888.
        if (toTransform.getConfig() != null && toTransform.getConfig() != Bitmap.Config.RGB_565) {
            newConfig = toTransform.getConfig();
        } else {
            newConfig = Bitmap.Config.ARGB_8888;
        }

        Bitmap newBitmap = pool.get(outWidth, outHeight, newConfig);
        if (newBitmap == null) {
            newBitmap = Bitmap.createBitmap(outWidth, outHeight, newConfig);
        }
        newBitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawRoundRect(0, 0, outWidth, outHeight, roundingRadius, roundingRadius,paint);

        Matrix matrix = new Matrix();
        // The factor takes width pixels off each side. For a 200x200 output with width 10 it is
        // 180/200 = 0.9, and a source that is already 200x200 is drawn over 10..190 on both axes.
        float multiple = (outWidth - (width * 2)) * 1.0f / outWidth ;
        matrix.postScale( multiple, multiple, outWidth / 2, outHeight / 2);
        canvas.drawBitmap(toTransform, matrix, null);
        // Detaches the canvas from the result before the result is returned.
        canvas.setBitmap(null);

        return newBitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RounderCornersBackground) {
            RounderCornersBackground other = (RounderCornersBackground) o;
            return roundingRadius == other.roundingRadius
                    && color == other.color
                    && width == other.width;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(),
                Util.hashCode(roundingRadius + color + width));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Each int is written as 4 big-endian bytes, so a change to any of the three parameters
        // changes the key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(roundingRadius).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(color).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(width).array());
    }
}
