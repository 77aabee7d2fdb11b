/*
 * Callbacks a DownloadCreate forwards for progress, completion with the file, errors and
 * cancellation.
 */
package com.norvotro.resdownloadv3;

import java.io.File;

public interface OnDownloadListener {
    void onDownloadCompletion(File file);

    void onError(Throwable e);

    void onProgress(float progress);

    void onDownloadCancel();
}
