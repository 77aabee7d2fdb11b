/*
 * Keeps the source path, source size and output size for tasks built from one media file. The
 * fields are non-final, and ImageSampleTask overwrites mediaSize with the decoded dimensions.
 */
package com.norvotro.alligator.publish.task;

import com.norvotro.alligator.publish.model.Draft;

public abstract class SampleTask extends BaseDraftTask {

    protected String mediaPath;
    protected Draft.Size mediaSize;

    protected Draft.Size displaySize;

    SampleTask(String mediaPath, Draft.Size mediaSize, Draft.Size displaySize) {
        this.mediaPath = mediaPath;
        this.mediaSize = mediaSize;
        this.displaySize = displaySize;
    }
}
