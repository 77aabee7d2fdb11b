/*
 * Loads one snap's thumbnail and media and reports progress to one registered observer through a
 * main-thread wrapper. Uploading snaps are served from their local draft: the cover bitmap, the
 * current upload state and the final media file, with the loader bound as the draft's progress
 * listener until the upload succeeds. Other snaps download images or stream videos through
 * AgDownloadManager and tell the story download manager when the current item finishes. Callbacks
 * that run while no observer is set are dropped.
 */
package com.norvotro.alligator.view.story;

import android.arch.lifecycle.LifecycleOwner;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.view.story.loader.StoryDownLoadManager;
import com.norvotro.resdownload.AgDownloadManager;
import com.norvotro.resdownload.DownLoad;
import com.norvotro.resdownload.DownLoadListener;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class SnapLoader implements Draft.UploadProgressListener {
    private final int pos;

    private Snap snap;
    private RunUiSnapLoaderStateObserver observer;
    private final StoryDownLoadManager storyDownloadManager;
    private DownLoad downLoad;

    /**
     * Used for image downloads. Progress ticks only signal loading, and both failure and
     * cancellation are reported as a load failure.
     */
    private DownLoadListener loadListener = new DownLoadListener() {
        @Override
        public void onProgress(float progress) {
            observer.onMediaLoading();
        }

        @Override
        public void onFinish(File file) {
            // The story download manager is told the current item is done before the file URI is
            // reported.
            storyDownloadManager.finishCurrent();
            observer.onMediaLoaded(file.toURI().toString());
        }

        @Override
        public void onFail(String errorMsg) {
            observer.onMediaLoadFail();
        }

        @Override
        public void onCancel() {
            observer.onMediaLoadFail();
        }

    };

    static SnapLoader newSnapLoader(int pos, Snap snap, StoryDownLoadManager storyDownLoadManager) {
        return new SnapLoader(pos, snap, storyDownLoadManager);
    }

    private SnapLoader(int pos, Snap snap, StoryDownLoadManager storyDownLoadManager) {
        this.snap = snap;
        this.pos = pos;
        this.storyDownloadManager = storyDownLoadManager;
        observer = new RunUiSnapLoaderStateObserver();
    }

    public Snap getSnap() {
        return snap;
    }

    public void register(SnapLoaderStateObserver observer) {
        this.observer.setObserver(observer);
    }


    void loadThumb(StoryAdapter adapter) {
        if (snap instanceof UploadingSnap) {
            // Uploading snaps use the draft's cover bitmap with black as the dominant colour,
            // bypassing the adapter's cover manager.
            observer.onThumbLoadFinish(((UploadingSnap) snap).coverBitmap, Color.BLACK);
        } else {
            StoryCoverManager.ThumbInflateTask task = adapter.requestCover(snap);
            task.into((bitmap) -> {
                observer.onThumbLoadFinish(new BitmapDrawable(bitmap), task.dominantColor);
            });
        }
    }

    public int getPos() {
        return pos;
    }

    public void load() {
        loadSnapRes();
    }

    private void loadSnapRes() {
        if (snap instanceof UploadingSnap) {
            // 上传中
            int state = ((UploadingSnap) snap).getUploadState();
            // Replays the draft's current upload state to the observer before any listener is
            // bound.
            onStateChange(state);
            // STATE_SUCCESS is the finished case in onStateChange, so the listener is bound only
            // while the upload is unfinished.
            if(state!= Draft.STATE_SUCCESS){
                // 未完成绑定监听
                ((UploadingSnap) snap).draft.bindUploadProgressListener(this);
            }
            // A known final media path is reported as a file URI even while the upload is still
            // running.
            if (!TextUtils.isEmpty(((UploadingSnap) snap).draft.finalMediaPath)) {
                File file = new File(((UploadingSnap) snap).draft.finalMediaPath);
                observer.onMediaLoaded(file.toURI().toString());
            }
        } else {
            if (snap.isImage()) {
                downLoad = AgDownloadManager.download(snap.getRes_url());
                downLoad.start(loadListener);
                // unregister later removes the listener and clears this front mark.
                downLoad.setFront(true);
            } else if (snap.isVideo()) {
                // Starts true and is cleared at the first progress of 100, so finishCurrent runs
                // at most once even if 100 is reported again.
                AtomicBoolean finished = new AtomicBoolean(true);
                AgDownloadManager.proxy(snap.getRes_url(), proxyUrl -> {
                    // Videos play from the proxy URL as soon as it is given, without waiting for
                    // caching to finish.
                    observer.onMediaLoaded(proxyUrl);
                }, (cacheFile, url, progress) -> {
                    if (progress == 100 && finished.get()){
                        finished.set(false);
                        storyDownloadManager.finishCurrent();
                    }
                });
            }

        }
    }

    public void unregister(LifecycleOwner lifecycleOwner) {
        // Cleared first so queued main-thread callbacks for this loader are dropped.
        observer.setObserver(null);
        if (snap != null) {
            if (snap instanceof UploadingSnap) {
                ((UploadingSnap) snap).draft.unBindProgressListener(this);
            } else {
                if (downLoad != null) {
                    downLoad.removeListener(loadListener);
                    downLoad.setFront(false);
                    downLoad = null;
                }
                if (snap.isVideo()) {
                    // Video caching is cancelled by URL.
                    AgDownloadManager.cancel(snap.getRes_url());
                }
            }
        }
    }

    public void cancel() {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onStateChange(int state) {
        // STATE_PROCESS and STATE_UPLOADING both mean uploading; any other value without a case
        // is ignored.
        switch (state) {
            case Draft.STATE_PROCESS:
                // 上传中
                observer.onSnapUploading();
                break;
            case Draft.STATE_UPLOADING:
                // 上传中
                observer.onSnapUploading();
                break;
            case Draft.STATE_SUCCESS:
                observer.onSnapUploadSuccess();
                // Within this class the state comes from an uploading snap's draft, which the cast
                // relies on.
                UploadingSnap snap = (UploadingSnap) this.snap;
                File file = new File(snap.draft.finalMediaPath);
                observer.onMediaLoaded(file.toURI().toString());
                break;
            case Draft.STATE_FAIL:
                observer.onSnapUploadFail();
                break;
            default:
                break;
        }
    }
}
