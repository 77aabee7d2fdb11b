/*
 * Sets up and tears down one EGL 1.4 state on the calling thread, for the GLES 2 drawing of the
 * filters. setSurface must be called before createGLES, because whether a surface is set decides
 * between a window config and a pbuffer config. createGLES initializes the default display, picks
 * one RGBA 8888 config, creates a context and a surface and makes them current.
 * setPresentationTime and swapBuffers then act on that surface once per frame. destroyGLES
 * releases whatever was created and resets the handles, so a second call returns at once.
 */
package com.norvotro.mediaprocess.hardcode;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * The GL context the processor renders in, on the thread that calls {@link #createGLES}: an ES 2
 * context drawing into the given surface (the encoder's input, or a preview), or into an off-screen
 * buffer of the given size when there is none.
 */
public class EGLHelper {

    /**
     * Asks for a config whose window surfaces can feed a video encoder's input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private Surface surface;
    /**
     * The handles start at the EGL "none" values; destroyGLES compares against them to skip
     * objects that were never created.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Creates the display, context and surface and makes them current; false if any step fails. */
    public boolean createGLES(int width, int height) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major version into version[0] and the minor into version[1];
        // neither is used afterwards.
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return false;
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, surface != null ? EGL14.EGL_WINDOW_BIT : EGL14.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is requested; count[0] == 0 means that no config matches the attributes.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return false;
        }
        // The context shares with no other context, and its client version 2 matches the ES2
        // renderable bit in the config.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (context == EGL14.EGL_NO_CONTEXT) {
            return false;
        }
        if (surface != null) {
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        } else {
            // The width and height are used only for this off-screen buffer; with a window
            // surface, the size comes from the Surface.
            eglSurface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        }
        // After a failure at this point, display and context are already set, so a later
        // destroyGLES still releases them.
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        // The context is bound to this thread, so every later GL call, including texture creation
        // and filter drawing, must come from this same thread.
        return EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    public int[] createTextureIDs(int count) {
        int[] ids = new int[count];
        // The names come from the current context, so createGLES must have succeeded first.
        GLES20.glGenTextures(count, ids, 0);
        return ids;
    }

    /** The time (ns) the frame drawn now is shown at. */
    public void setPresentationTime(long nanoseconds) {
        // Must be called before swapBuffers, because it stamps the frame that the swap submits;
        // VideoMediaPart passes a decoder time in µs multiplied by 1000.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nanoseconds);
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    public void destroyGLES() {
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // Unbinds the surface and context from the thread first, so that they can be destroyed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, eglSurface);
        }
        if (context != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(display, context);
        }
        EGL14.eglTerminate(display);
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
