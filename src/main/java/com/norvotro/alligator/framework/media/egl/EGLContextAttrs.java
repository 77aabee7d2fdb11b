/*
 * Fluent holder for EGL context settings, turned into the attribute array passed when an EGL
 * context is created.
 */
package com.norvotro.alligator.framework.media.egl;

import android.opengl.EGL14;

public class EGLContextAttrs {

    /**
     * Client version requested for the context; it stays 2 unless version() is called.
     */
    private int version = 2;
    private boolean isDefault;

    public EGLContextAttrs version(int version) {
        this.version=version;
        return this;
    }

    public EGLContextAttrs makeDefault(boolean isDefault){
        this.isDefault = isDefault;
        return this;
    }

    public boolean isDefault(){
        return isDefault;
    }

    /**
     * Builds an attribute list of key/value pairs ending in EGL_NONE, e.g. {CLIENT_VERSION, 2,
     * NONE} with the default version.
     */
    int[] build() {
        return new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, version,
                EGL14.EGL_NONE
        };
    }
}
