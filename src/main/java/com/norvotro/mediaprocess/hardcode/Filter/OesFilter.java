/*
 * Adapts TextureFilter to external OES textures, the kind that decoder or camera output surfaces
 * write into; it supplies only the texture target and a matching fragment shader.
 */
package com.norvotro.mediaprocess.hardcode.Filter;

import android.opengl.GLES11Ext;

/**
 * Draws an external (decoder / camera) texture.
 */
public class OesFilter extends TextureFilter {

    /**
     * The extension line must come first, because a plain sampler2D cannot read an external
     * texture; samplerExternalOES is required instead.
     */
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    public OesFilter(int textureId) {
        super(textureId);
    }

    @Override
    protected int textureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected String fragmentShader() {
        return FRAGMENT_SHADER;
    }
}
