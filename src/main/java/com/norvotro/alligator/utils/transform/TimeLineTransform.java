/*
 * Passes a bitmap to Glide unchanged unless it is wider than the screen and also taller than twice
 * the screen height. Only such images are resized, without filtering, by the larger of the two
 * screen-to-image ratios. The screen size is read once per instance, and every instance shares one
 * cache key.
 */
package com.norvotro.alligator.utils.transform;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norvotro.alligator.framework.utils.DisplayUtils;

import java.security.MessageDigest;

public class TimeLineTransform extends BitmapTransformation {

    private static final int VERSION = 1;
    /**
     * Changing VERSION changes ID and with it the cache key, so results cached under the old key
     * are not reused.
     */
    private static final String ID = "com.norvotro.alligator.utils.transform.TimeLineTransform" + VERSION;

    private final int width = DisplayUtils.getScreenWidth();
    private final int height  = DisplayUtils.getScreenHeight();

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if(toTransform.getWidth() <= width){
            return toTransform;
        }
        if(toTransform.getHeight() <= height * 2){
            return toTransform;
        }
        // With a 720x1280 screen, a 1440x6000 source gets max(0.5, 0.213) = 0.5 and becomes
        // 720x3000.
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
        return o instanceof TimeLineTransform;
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
        return "TimeLineTransform()";
    }
}
