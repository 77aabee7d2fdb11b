/*
 * Stand-in for the surface of a hardware-drawn TextureView (a device's renderer, not rebuilt).
 * On a device, the first hardware draw of an attached TextureView makes its SurfaceTexture and
 * tells the listener onSurfaceTextureAvailable; Robolectric draws no hardware layer, so none ever
 * comes. This shadow hands one out the same way once the view is attached and laid out (nothing
 * is drawn on it). Detaching releases it through TextureView's own code. Registered in
 * src/test/resources/robolectric.properties.
 */
package com.norvotro.alligator.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowDeviceTextureView extends ShadowTextureView {

    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        // the first draw comes after the layout of this traversal
        view.post(() -> {
            if (view.isAttachedToWindow() && view.getSurfaceTexture() == null) {
                SurfaceTexture surface = new SurfaceTexture(false);
                reflector(TextureViewReflector.class, view).setSurface(surface);
                if (view.getSurfaceTextureListener() != null) {
                    view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
                }
            }
        });
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);
    }
}
