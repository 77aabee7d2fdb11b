/*
 * Fits a bitmap into a screen-shaped frame for Glide, choosing one of two layouts by the source's
 * aspect ratio. Sources at least 16:9 wide go to mapToColorBg, which fits the whole image inside
 * the requested size and fills the leftover bands with a color from the image's palette. Narrower
 * sources are center-cropped into a canvas that has the screen's proportions and is scaled to
 * cover the requested size. The screen size is read once per instance, when the fields are set.
 */
package com.norvotro.alligator.utils.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norvotro.alligator.framework.utils.DisplayUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BitmapTransformToScreen extends BitmapTransformation {
    private static final int VERSION = 1;
    private static final String ID = "com.norvotro.alligator.utils.transform.BitmapTransformToScreen" + VERSION;

    private final int width = DisplayUtils.getScreenWidth();
    private final int height  = DisplayUtils.getScreenHeight();


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        float imageAspectRatio = ((float) toTransform.getWidth() / toTransform.getHeight()) ;
        float wideAspectRatio = 16f / 9f;
        if (imageAspectRatio >=  wideAspectRatio) {
           return mapToColorBg(pool, toTransform, outWidth, outHeight);
        }

        Bitmap.Config newConfig = Bitmap.Config.RGB_565;
        // With a 1080x1920 screen and a 540x540 target, multiple is max(0.5, 0.28125) = 0.5, so
        // the output is 540x960: screen-shaped, and at least the target size on both axes.
        float multiple = Math.max((outWidth * 1.0f / width), (outHeight * 1.0f / height));

        int newWidth = (int) (width * multiple);
        int newHeight = (int) (height * multiple);

        Bitmap newBitmap = pool.get(newWidth, newHeight, newConfig);
        if (newBitmap == null) {
            newBitmap = Bitmap.createBitmap(newWidth, newHeight, newConfig);
        }
        newBitmap.setHasAlpha(true);

        // This is a cover scale. A 1000x1000 source in that 540x960 canvas gets max(0.54, 0.96) =
        // 0.96 and becomes 960x960 at left = -210, so 210 px on each side fall outside the canvas.
        float imageMultiple = Math.max((newWidth * 1.0f / toTransform.getWidth()), (newHeight * 1.0f / toTransform.getHeight()));
        float realWith = toTransform.getWidth() * imageMultiple;
        float realHeight = toTransform.getHeight() * imageMultiple;
        float left = (newWidth - realWith) / 2;
        float top = (newHeight - realHeight)/ 2;
        RectF rectDst = new RectF(left,top, left + realWith, top + realHeight);

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(toTransform,null, rectDst, null);

        return newBitmap;
    }

    private Bitmap mapToColorBg(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap.Config newConfig = Bitmap.Config.RGB_565;

        Bitmap newBitmap = pool.get(outWidth, outHeight, newConfig);
        newBitmap.setHasAlpha(true);
        int dominantColor = pickDominantColor(toTransform);
        // This is a fit scale, not a cover scale. A 2000x500 source in 1000x1000 gets min(0.5,
        // 2.0) = 0.5, so it is drawn at 1000x250 with top = 375, and the color shows above and
        // below it.
        float multiple = Math.min((outWidth * 1.0f / toTransform.getWidth()), (outHeight * 1.0f / toTransform.getHeight()));
        float realWith = toTransform.getWidth() * multiple;
        float realHeight = toTransform.getHeight() * multiple;
        float left = (outWidth - realWith) / 2;
        float top = (outHeight - realHeight)/ 2;
        RectF rectDst = new RectF(left,top, left + realWith, top + realHeight);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(dominantColor);
        canvas.drawBitmap(toTransform,null, rectDst, null);
        return newBitmap;
    }

    /**
     * Sorts the given list in place by population, largest first, and returns the top swatch's
     * color, or red if the list is empty.
     */
    public static int getDominantColor(List<Palette.Swatch> swatches){
        Collections.sort(swatches,
                (swatch1, swatch2) -> swatch2.getPopulation() - swatch1.getPopulation());
        if(swatches.size() > 0){
            return swatches.get(0).getRgb();
        }
        return Color.RED;

    }

    private int pickDominantColor(Bitmap bitmap) {
        Palette p = Palette.from(bitmap).generate();


        Palette.Swatch vibrantSwatch = p.getVibrantSwatch();
        if (vibrantSwatch == null) {
            vibrantSwatch = p.getLightVibrantSwatch();
        }
        if (vibrantSwatch == null) {
            vibrantSwatch = p.getDarkVibrantSwatch();
        }

        // The list is copied so the in-place sort and the reordering below leave the palette's own
        // list alone. Only the sorting done by getDominantColor is used here; its return value is
        // not.
        List<Palette.Swatch> swatches = new ArrayList<>( p.getSwatches());
        // sorts the swatches by population, most popular first
        getDominantColor(swatches);

        // Moving the vibrant swatch to the front lets it win over the most populous swatch.
        // Without one, the most populous swatch is used, and black is the result if there are no
        // swatches.
        if(vibrantSwatch != null){
            swatches.remove(vibrantSwatch);
            swatches.add(0, vibrantSwatch);
        }

        if(swatches.size() > 0){
            return swatches.get(0).getRgb();
        }
        return Color.BLACK;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapTransformToScreen;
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
        return "BitmapTransformToScreen()";
    }
}
