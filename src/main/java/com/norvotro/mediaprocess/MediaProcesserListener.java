/*
 * Callback through which VideoProcess reports a job's output path or failure.
 */
package com.norvotro.mediaprocess;

public interface MediaProcesserListener {
    void onSuccess(String path);
    void onFail();
}
