/*
 * Receives a DownLoad's progress fraction, finished file, failure message or cancellation.
 */
package com.norvotro.resdownload;

import java.io.File;

public interface DownLoadListener {

    void onProgress(float progress);

    void onFinish(File file);

    void onFail(String errorMsg);

    void onCancel();

}
