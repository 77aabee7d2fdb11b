/*
 * Contract for an audio edit task whose listener receives progress, success or failure.
 */
package com.norvotro.mediaprocess.audio;

public interface IAudioEdit {

    /**
     * 启动任务
     */
    void start(OnProcessListener listener);

    interface OnProcessListener {
        void onProgress(float percentage);

        void onSuccess();

        void onFail(String msg);
    }
}
