/*
 * Holds a sticker image path, position and size, and turns them into the EpDraw that VideoProcess
 * adds per sticker, truncating x and y to int.
 */
package com.norvotro.mediaprocess;

import VideoHandle.EpDraw;

public class StickDraw {
    public String path;
    public float width;
    public float height;
    public float x;
    public float y;

    public StickDraw(String path, float x, float y, float width,float height) {
        this.path = path;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public EpDraw requestEpDraw() {
        return  new EpDraw(path, (int) x, (int) y, width ,height, false);
    }
}
