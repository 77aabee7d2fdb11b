/*
 * Callbacks through which a snap loader reports thumbnail, media loading and upload progress; path
 * is a URI string.
 */
package com.norvotro.alligator.view.story;

import android.graphics.drawable.Drawable;

public interface SnapLoaderStateObserver {
    void onThumbLoadFinish(Drawable thumb, int color);

    void onMediaLoaded(String path);
    void onMediaLoading();
    void onMediaLoadFail();
    void onSnapUploading();
    void onSnapUploadFail();
    void onSnapUploadSuccess();


}
