/*
 * Owns one DownLoadTask and the single thread that runs it, and fans the task's callbacks out to
 * registered listeners. start registers a listener and starts the thread on the first call only;
 * later calls just add listeners to the running task. Each callback is posted through
 * Platform.get() rather than delivered on the download thread. When the task ends, onFinish
 * removes this object from AgDownloadManager's map, so a new request builds a new task.
 */
package com.norvotro.resdownload;

import com.norvotro.alligator.view.story.loader.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoad implements DownLoadTask.DownLoadTaskState {

    private final DownLoadTask loadTask;
    private final List<DownLoadListener> listenerLists = new ArrayList<>();
    private Thread downloadThread;
    private final String url;


    DownLoad(String url, Config config, long maxLength) {
        this.url = url;
        loadTask = new DownLoadTask(url, config, maxLength, this);
    }

    DownLoad(String url, Config config) {
        // -1 disables the length limit, since DownLoadTask applies maxLength only when it is
        // positive.
        this(url, config, -1);
    }

    public void setFront(boolean isFront) {
        // Has no effect before start, because the thread does not exist yet.
        if (downloadThread != null) {
            downloadThread.setPriority(isFront ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY);
        }
    }

    public void start(DownLoadListener downLoadListener) {
        // Null and duplicate listeners are ignored, so one listener gets each event once.
        if (downLoadListener != null && !listenerLists.contains(downLoadListener)) {
            listenerLists.add(downLoadListener);
        }
        startThread();
    }

    private void startThread() {
        // The thread field is never cleared, so a DownLoad runs its task at most once; a finished
        // one is dropped by the manager instead of being restarted.
        if (downloadThread != null) {
            return;
        }
        downloadThread = new Thread(loadTask);
        downloadThread.setPriority(Thread.NORM_PRIORITY);
        downloadThread.start();
    }

    @Override
    public void onProgress(final float progress) {
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                for (DownLoadListener loadListener : listenerLists) {
                    loadListener.onProgress(progress);
                }
            }
        });
    }

    @Override
    public void onSuccess(final File file) {
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                for (DownLoadListener loadListener : listenerLists) {
                    loadListener.onFinish(file);
                }
            }
        });
    }

    @Override
    public void onFail(final String errorMsg) {
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                for (DownLoadListener loadListener : listenerLists) {
                    loadListener.onFail(errorMsg);
                }
            }
        });
    }

    @Override
    public void onCancel() {
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                for (DownLoadListener loadListener : listenerLists) {
                    loadListener.onCancel();
                }
            }
        });
    }

    @Override
    public void onFinish() {
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                AgDownloadManager.removeDownload(DownLoad.this);
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public void removeListener(DownLoadListener downLoadListener) {
        listenerLists.remove(downLoadListener);
    }

    void shutdown() {
        // downloadThread is still null if start was never called; the task checks for that before
        // interrupting.
        loadTask.shutdown(downloadThread);
    }
}
