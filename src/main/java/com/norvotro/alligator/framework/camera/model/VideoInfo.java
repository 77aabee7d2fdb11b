/*
 * Names a new output video file in a directory, creates it at once, and carries that recording's
 * duration, a weakly held first frame and a way to delete the file.
 */
package com.norvotro.alligator.framework.camera.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norvotro.core.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoInfo {

    private String mKey ;
    public String mOutputVideoPath;
    public WeakReference<Bitmap> firstFrame;
    public long duration;
    public String getOutputVideoPath() {
        return mOutputVideoPath;
    }

    public VideoInfo(String dir) {
        mKey = String.valueOf(System.currentTimeMillis());
        // dir is joined without a separator, so it needs a trailing slash: "/videos/" with key
        // "123" gives "/videos/123.mp4"; two objects made in the same millisecond get the same
        // path.
        mOutputVideoPath = dir + mKey + ".mp4";
        FileUtils.createNewFile(new File(mOutputVideoPath));
    }

    public void setFirstFrame(Bitmap bitmap){
        this.firstFrame = new WeakReference<>(bitmap);
    }

    public Bitmap getFirstFrame(){
        if(firstFrame != null){
            return firstFrame.get();
        }

        return null;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void deleteFile() {
        if(TextUtils.isEmpty(mOutputVideoPath)) {
            return;
        }

        FileUtils.deleteFiles(new File(mOutputVideoPath));
    }
}
