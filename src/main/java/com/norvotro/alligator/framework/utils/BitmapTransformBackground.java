/*
 * Glide transformation that leaves images narrower than 16:9 unchanged and letterboxes wider ones.
 * For a wide image it takes a bitmap from the pool at the requested output size, fills it with a
 * colour picked from the image by Palette, and draws the image scaled to fit and centred on top.
 * The colour choice prefers a vibrant swatch and otherwise takes the most populous swatch. Glide
 * caching relies on ID in hashCode and updateDiskCacheKey, and equals treats any two instances as
 * the same transformation.
 */
package com.norvotro.alligator.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BitmapTransformBackground extends BitmapTransformation {

    private static final String ID = "com.norvotro.alligator.utils.transform.BitmapTransformBackground1";

    private static final int VERSION = 1;

    private final int width = DisplayUtils.getScreenWidth();
    private final int height = DisplayUtils.getScreenHeight();

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        /**
         *    图片宽高比 >= 16:9 时，图片居中显示，然后使用图片提取颜色作为四周填充色
         *    图片宽高比 < 16:9 时，则按照原有图片显示
         */
        float imgWidthHeightScale = 1.0f * toTransform.getWidth() / toTransform.getHeight();

        // The threshold is 16/9 as a float. Example: a 2000x1000 image gives 2.0 and is
        // letterboxed, while 1000x1000 gives 1.0 and is returned as is.
        if (imgWidthHeightScale >= 1.7777778F) {
            return mapToColorBg(pool, toTransform, outWidth, outHeight);
        }

        return toTransform;
    }


    /**
     * @param toTransform
     * @return Bitmap
     */
    private Bitmap mapToColorBg(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.RGB_565);
        result.setHasAlpha(true);

        //提取颜色，然后填充四周
        float scale = Math.min(outWidth * 1.0f / toTransform.getWidth(), outHeight * 1.0f / toTransform.getHeight());
        float realWidth = toTransform.getWidth() * scale;
        float realHeight = toTransform.getHeight() * scale;

        float imgLeft = (outWidth - realWidth) / 2;
        float imgTop = (outHeight - realHeight) / 2;

        RectF dec = new RectF(imgLeft, imgTop, realWidth + imgLeft, realHeight + imgTop);
        Canvas canvas = new Canvas(result);
        // The background is drawn first so that the image drawn next covers it and only the bands
        // around it keep the fill colour.
        canvas.drawColor(pickDominantColor(toTransform));
        canvas.drawBitmap(toTransform, null, dec, null);
        return result;
    }


    /**
     * 选取颜色
     *
     * @param listSwatch
     * @return
     */
    public static int getDominantColor(final List<Palette.Swatch> listSwatch) {
        // Sorts the given list in place by population, largest first; an empty list yields
        // Color.RED.
        Collections.sort(listSwatch, new Comparator<Palette.Swatch>() {
            @Override
            public int compare(Palette.Swatch swatch, Palette.Swatch swatch1) {
                return swatch1.getPopulation() - swatch.getPopulation();
            }
        });
        return listSwatch.size() > 0 ? listSwatch.get(0).getRgb() : Color.RED;
    }

    /**
     * @param myBitmap
     * @return int
     */
    private int pickDominantColor(Bitmap myBitmap) {
        Palette palette = Palette.from(myBitmap).generate();
        int resultColor = Color.BLACK;
        Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
        if (vibrantSwatch == null) {
            vibrantSwatch = palette.getLightVibrantSwatch();
        }
        if (vibrantSwatch == null) {
            vibrantSwatch = palette.getDarkVibrantSwatch();
        }

        List<Palette.Swatch> listSwatch = new ArrayList<>(palette.getSwatches());
        // The returned colour is ignored; the call is made for its in-place sort of listSwatch.
        getDominantColor(listSwatch);

        // Moving the vibrant swatch to the front makes it win over the most populous one; with no
        // swatches at all the result stays black.
        if (vibrantSwatch != null) {
            listSwatch.remove(vibrantSwatch);
            listSwatch.add(0, vibrantSwatch);
        }

        if (listSwatch.size() > 0) {
            resultColor = listSwatch.get(0).getRgb();
        }
        return resultColor;
    }


    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapTransformBackground;
    }


    @Override
    public int hashCode() {
        return ID.hashCode();
    }


    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public String toString() {
        return "BitmapTransformToScreen()";
    }
}
