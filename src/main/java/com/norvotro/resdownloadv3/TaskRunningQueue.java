/*
 * Running list of requests, capped at MAX_DOWNLOAD_COUNT; adding marks a request RUNNING and
 * starts it. The pool first prunes non-running entries, then trims overflow, then fills the free
 * slots.
 */
package com.norvotro.resdownloadv3;

import com.norvotro.resdownloadv3.net.DownloadRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskRunningQueue {

    private static final int MAX_DOWNLOAD_COUNT = 5;

    private List<DownloadRequest> mRunningList = new ArrayList<>();


    public void add(DownloadRequest task) {
        mRunningList.add(task);
        task.status = Status.RUNNING;
        task.start();
    }

    public void addAll(List<DownloadRequest> tasks) {
        for (DownloadRequest request : tasks) {
            add(request);
        }
    }

    /**
     * 移除不在运行状态的任务
     */
    public boolean removeWattingkTask() {
        boolean signal = false;
        for (Iterator<DownloadRequest> iterator = mRunningList.iterator(); iterator.hasNext(); ) {
            DownloadRequest request = iterator.next();
            if (request.status != Status.RUNNING) {
                signal = true;
                iterator.remove();
            }
        }
        return signal;
    }

    public List<DownloadRequest> getRedundantTasks() {
        List<DownloadRequest> list = new ArrayList<>();
        // Trims from the end, so the most recently added requests are paused first; e.g. 7 entries
        // leave 5 and return 2 marked READY.
        while (mRunningList.size() > MAX_DOWNLOAD_COUNT) {
            DownloadRequest request = mRunningList.get(mRunningList.size() - 1);
            request.pause();
            request.status = Status.READY;
            mRunningList.remove(request);
            list.add(request);
        }
        return list;
    }

    public int getFreeSpaces() {
        // Clamped at 0 so an overfull list never asks for a negative number of tasks.
        int count = MAX_DOWNLOAD_COUNT - (mRunningList.size());
        return count < 0 ? 0 : count;
    }


}
