/*
 * Base for tasks that may pad the output into a tall frame before their own processing. process()
 * optionally grows displaySize and sets offsetTop, then calls onProcess(), so subclasses see the
 * final size and offset.
 */
package com.norvotro.alligator.publish.task;

import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.model.Draft;

public abstract class FrameTask extends BaseDraftTask {

    private static final float FRAME_MODE_MAX_SIZE = 2.1666667f;
    protected String mediaPath;
    protected Draft.Size displaySize;
    protected boolean needFrameMode;
    protected int offsetTop;


    FrameTask(String mediaPath, Draft.Size size, boolean needFrameMode) {
        this.mediaPath = mediaPath;
        this.displaySize = size;
        this.needFrameMode = needFrameMode;
    }

    @Override
    public String process() throws ProcessMediaException {
        // With frame mode on and height/width at most 2.1666667, the height grows to width times
        // that ratio and offsetTop becomes half the added height: 1080x1920 becomes 1080x2340 with
        // offsetTop 210. The Size object passed in is changed in place.
        if (needFrameMode && displaySize.height * 1.0f / displaySize.width <= FRAME_MODE_MAX_SIZE) {
            int height = (int) (displaySize.width * FRAME_MODE_MAX_SIZE);
            offsetTop = (height - displaySize.height) / 2;
            displaySize.height = height;
        }
        return onProcess();
    }

    protected abstract String onProcess() throws ProcessMediaException;

    @Override
    public int getOffsetTop() {
        return offsetTop;
    }
}
