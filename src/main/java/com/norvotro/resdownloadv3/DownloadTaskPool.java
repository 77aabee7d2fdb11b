/*
 * Schedules download requests for the whole process: each DownloadCreate is mapped by key to one
 * shared DownloadRequest, new requests wait in a priority queue, and refreshList moves them into a
 * capped running list. Starting and stopping are synchronized on the pool and end in refreshList.
 * AgDownloadManager.init must run before the first instance() call.
 */
package com.norvotro.resdownloadv3;

import android.util.Log;

import com.norvotro.resdownloadv3.exception.AgDownloadException;
import com.norvotro.resdownloadv3.net.DownloadRequest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskPool {
    private final TaskRunningQueue runningQueue;
    private final TaskWaitingQueue waitingQueue;
    private final Map<String, DownloadRequest> mAllRequestMap = new ConcurrentHashMap<>();
    private GlobalConfig config;
    static volatile DownloadTaskPool instance;

    /**
     * Double-checked locking; the volatile field makes the built pool visible to other threads.
     */
    public static DownloadTaskPool instance() {
        if (instance == null) {
            synchronized (DownloadTaskPool.class) {
                if (instance == null) {
                    instance = new DownloadTaskPool();
                }
            }
        }
        return instance;
    }

    /**
     * Throws if init was not called; the config is read once here, so later init calls do not
     * reach this pool.
     */
    DownloadTaskPool() {
        this.runningQueue = new TaskRunningQueue();
        this.waitingQueue = new TaskWaitingQueue();
        if (AgDownloadManager.globalConfig == null) {
            throw new NullPointerException("是否没有调用AgDownloadManager.init(GlobalConfig)方法");
        }
        config = AgDownloadManager.globalConfig;
    }

    void runAsync(final DownloadCreate downloadCreate) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                startDownload(downloadCreate);
            }
        });
        thread.start();
    }

    public DownloadRequest run(DownloadCreate downloadCreate) {
        return startDownload(downloadCreate);
    }

    /**
     * A second order with the same key reuses and updates the existing request instead of
     * downloading twice; if building a new request fails, the error goes to UIController and null
     * is returned without counting the order.
     */
    private synchronized DownloadRequest startDownload(DownloadCreate downloadCreate) {
        UIController.instance().addDownloadCreate(downloadCreate);
        DownloadRequest request = null;
        if (mAllRequestMap.containsKey(downloadCreate.key)) {
            request = mAllRequestMap.get(downloadCreate.key);
            request.update(downloadCreate);
        } else {
            try {
                request = new DownloadRequest(downloadCreate, config);
                this.mAllRequestMap.put(downloadCreate.key, request);
                this.waitingQueue.offer(request);
            } catch (AgDownloadException ex) {
                UIController.instance().setDownloadError(downloadCreate.key, ex);
                return null;
            }
        }
        // Counts this order on the request; stopDownload undoes it and stops the request only when
        // the count reaches 0.
        request.addDownloadCreate();
        refreshList();
        return request;
    }

    public synchronized void stopDownload(DownloadCreate downloadCreate) {
        DownloadRequest request = null;
        if (mAllRequestMap.containsKey(downloadCreate.key)) {
            request = mAllRequestMap.get(downloadCreate.key);
        }
        UIController.instance().removeDownloadCreate(downloadCreate);
        if (request != null) {
            request.removeDownloadCreate();
            if (request.downloadCreateCount() == 0) {
                request.status = Status.CANCEL;
                request.stop();
                Log.e("test--", "pause ");
                this.mAllRequestMap.remove(downloadCreate.key);
                refreshList();
            }
        }
    }

    /**
     * Order matters: stale entries are dropped from both queues and cancelled requests from the
     * map, then overflow in the running list goes back to waiting, and only then are free slots
     * filled, e.g. 3 running of 5 slots pulls 2 from the waiting queue. Not synchronized itself;
     * startDownload and stopDownload call it while holding the pool lock.
     */
    public void refreshList() {
        runningQueue.removeWattingkTask();
        waitingQueue.checkListChange();
        for (String key : mAllRequestMap.keySet()) {
            DownloadRequest request = mAllRequestMap.get(key);
            if (request != null && request.status == Status.CANCEL) {
                mAllRequestMap.remove(key);
            }
        }
        List<DownloadRequest> redundantTasks = runningQueue.getRedundantTasks();
        waitingQueue.multiOffer(redundantTasks);
        int freeSpaces = runningQueue.getFreeSpaces();
        List<DownloadRequest> tasks = waitingQueue.getStartingTasks(freeSpaces);
        runningQueue.addAll(tasks);
    }
}
