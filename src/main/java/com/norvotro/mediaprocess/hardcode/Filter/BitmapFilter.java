package com.norvotro.mediaprocess.hardcode.Filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Draws a bitmap: the one given to {@link #setBitmap} is loaded into the texture at the next draw; a
 * null bitmap keeps the picture loaded before.
 */
public class BitmapFilter extends TextureFilter {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    private Bitmap pending;

    public BitmapFilter(int textureId) {
        super(textureId);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            pending = bitmap;
        }
    }

    @Override
    protected int textureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    protected String fragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    protected void onBindTexture() {
        if (pending != null && !pending.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, pending, 0);
        }
        pending = null;
    }
}
