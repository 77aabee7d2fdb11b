/*
 * Draws one texture with a small GLES 2 program onto a quad that covers the whole current
 * viewport. onCreate must run once on the GL thread, with a context current, before any onDraw.
 * Callers choose the target rectangle with glViewport, because the positions always span the full
 * clip space. setTextureCo picks the part of the texture that is sampled. onBindTexture lets a
 * subclass upload pixels while its texture is bound.
 */
package com.norvotro.mediaprocess.hardcode.Filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one texture over the whole viewport, through the texture coordinates set last (the whole
 * texture by default). Subclasses give the texture kind and sampler.
 */
public abstract class TextureFilter {

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * t is 1 at the two bottom corners, so an image loaded top row first shows upright.
     */
    private static final float[] WHOLE_TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    protected final int textureId;
    /**
     * Direct buffers in native order, because glVertexAttribPointer reads client memory directly.
     */
    private final FloatBuffer positions = floats(POSITIONS);
    private final FloatBuffer textureCo = floats(WHOLE_TEXTURE);
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int textureHandle;

    protected TextureFilter(int textureId) {
        this.textureId = textureId;
    }

    /** GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES. */
    protected abstract int textureTarget();

    protected abstract String fragmentShader();

    /** Builds the program; on the GL thread, with a current context. */
    public void onCreate() {
        // The attribute and uniform names looked up below must match the shader sources.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragmentShader()));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        // The sampling parameters are set once here; clamp-to-edge keeps a cropped region from
        // wrapping to the opposite edge.
        GLES20.glBindTexture(textureTarget(), textureId);
        GLES20.glTexParameteri(textureTarget(), GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget(), GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget(), GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget(), GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Eight texture coordinates, in the quad's order (see MatrixUtils.crop). */
    public void setTextureCo(float[] coords) {
        // clear() resets the position and limit before the put; any array longer than 8 floats
        // overflows the buffer.
        textureCo.clear();
        textureCo.put(coords).position(0);
    }

    /** Called with the texture bound, before drawing. */
    protected void onBindTexture() {
    }

    public void onDraw() {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget(), textureId);
        onBindTexture();
        // The sampler reads texture unit 0, the unit activated above.
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Two floats per vertex with stride 0, so the floats are tightly packed.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureCo);
        // Four vertices in a strip form two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The arrays are disabled after the draw, so a later program does not inherit them
        // enabled.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
