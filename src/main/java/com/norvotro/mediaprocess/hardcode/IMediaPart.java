/*
 * Steps a visual layer goes through: loading, GL setup, drawing into the shared surface each
 * frame, a finish check, and stop.
 */
package com.norvotro.mediaprocess.hardcode;

interface IMediaPart {
    void start();

    void stop();

    void initRender(int width, int height);

    boolean isFinish();

    void draw(EGLHelper eglHelper, int viewWidth, int viewHeight);

    long getDuration();
}
