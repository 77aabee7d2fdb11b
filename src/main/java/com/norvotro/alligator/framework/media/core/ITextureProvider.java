/*
 * Declares the operations a frame source offers to a renderer. open binds it to a SurfaceTexture
 * and returns a Point, and frame reports whether a frame was produced. The other methods cover
 * close, orientation, camera switching, flash, zoom and the current timestamp.
 */
package com.norvotro.alligator.framework.media.core;

import android.graphics.Point;
import android.graphics.SurfaceTexture;

public interface ITextureProvider {

    public abstract Point open(SurfaceTexture surface);

    public abstract void close();

    public abstract boolean isLandscape();

    public abstract boolean frame();

    public abstract void switchCamera();

    public abstract void flashOn(boolean isOpen, boolean isAuto);

    public abstract void zoomCamera(float scale);

    long getTimeStamp();
}
