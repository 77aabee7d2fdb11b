/*
 * Lifecycle contract for a GL renderer: create, resize, draw a texture, destroy.
 */
package com.norvotro.mediaprocess.hardcode;

/**
 * <p>
 * 用于处理OpenGL中流程运行的interface
 */
public interface Renderer {
    void create();

    void sizeChanged(int width, int height);

    void draw(int textureId, boolean isOES);

    void destroy();
}
