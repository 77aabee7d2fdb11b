/*
 * Receives the processing outcome on the main looper: a failure, a progress fraction, or the
 * output path.
 */
package com.norvotro.mediaprocess.hardcode;

import android.support.annotation.FloatRange;

public interface OnProcessMediaListener {
    void onFail(MediaProcessException e);

    void onProgress(@FloatRange(from = 0.0, to = 1.0) float progress);

    void onSuccess(String path);
}
