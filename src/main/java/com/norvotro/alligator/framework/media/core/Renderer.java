/*
 * Declares a renderer lifecycle: create, resize, draw a texture, destroy.
 */
package com.norvotro.alligator.framework.media.core;

public interface Renderer {

    void create();

    void sizeChanged(int width, int height);

    void draw(int textureId);

    void destroy();
}
