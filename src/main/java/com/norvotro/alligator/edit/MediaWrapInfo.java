/*
 * Describes one picked media item, an image, video or GIF, with its path, duration, size, location
 * and a cached thumbnail. The item is Serializable, but the thumbnail is transient and weakly
 * held. The bitmap can therefore vanish at any time, and callers must treat a null getThumb as
 * normal.
 */
package com.norvotro.alligator.edit;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class MediaWrapInfo implements Serializable {
    /**
     * mediaType holds one of these three constants; the is-methods compare against them, and any
     * other value makes all three return false.
     */
    public final static int TYPE_IMAGE = 0;
    public final static int TYPE_VIDEO = 1;
    public final static int TYPE_GIF = 2;


    public final int mediaType;
    public long duration;
    public String mediaPath;
    /**
     * Not serialized, so after deserialization it is null until setThumb runs again.
     */
    public transient WeakReference<Bitmap> thumb;
    public double[] location;
    public int mediaWidth;
    public int mediaHeight;

    public MediaWrapInfo(int type) {
        this.mediaType = type;
    }

    public MediaWrapInfo(String path, int type) {
        this.mediaPath = path;
        this.mediaType = type;
    }

    public boolean isImage() {
        return mediaType == TYPE_IMAGE;
    }

    public boolean isVideo() {
        return mediaType == TYPE_VIDEO;
    }

    public boolean isGif() {
        return mediaType == TYPE_GIF;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = new WeakReference<>(thumb);
    }

    /**
     * Extracts a bitmap from a loaded drawable; any other drawable kind, or null, leaves the
     * current thumbnail unchanged.
     */
    public void setThumb(Drawable d) {
        Bitmap b = null;
        if (d instanceof BitmapDrawable) {
            b = ((BitmapDrawable) d).getBitmap();
        } else if (d instanceof TransitionDrawable) {
            // the second layer holds the loaded image
            Drawable im = ((TransitionDrawable) d).getDrawable(1);
            if (im instanceof BitmapDrawable) {
                b = ((BitmapDrawable) im).getBitmap();
            } else if (im instanceof GifDrawable) {
                // A GIF is represented by its first frame as a still thumbnail.
                b = ((GifDrawable) im).getFirstFrame();
            }
        }
        if (b != null) {
            setThumb(b);
        }

    }

    public Bitmap getThumb() {
        Bitmap b = null;
        if (thumb != null) {
            b = thumb.get();
        }
        // A recycled bitmap can't be drawn, so it is reported as absent, just like a collected
        // one.
        if (b == null || b.isRecycled()) {
            b = null;
        }
        return b;
    }

    public int getHeight() {
        return mediaHeight;
    }

    public int getWidth() {
        return mediaWidth;
    }
}
