/*
 * Holds READY requests in a PriorityQueue ordered by DownloadRequest's natural ordering; the pool
 * purges entries whose status changed, then polls from the head to fill running slots.
 */
package com.norvotro.resdownloadv3;

import com.norvotro.resdownloadv3.net.DownloadRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public class TaskWaitingQueue {
    private PriorityQueue<DownloadRequest> mWaitingList = new PriorityQueue<>();

    public void offer(DownloadRequest request) {
        request.status = Status.READY;
        mWaitingList.offer(request);
    }

    public void multiOffer(List<DownloadRequest> requests) {
        for (DownloadRequest request : requests) {
            offer(request);
        }
    }

    /**
     * Returns at most freeSpaces requests in priority order; 0 or a negative count returns an
     * empty list.
     */
    public List<DownloadRequest> getStartingTasks(int freeSpaces) {
        List<DownloadRequest> list = new ArrayList<DownloadRequest>();
        while (freeSpaces > 0 && mWaitingList.size() > 0) {
            freeSpaces--;
            list.add(mWaitingList.poll());
        }
        return list;
    }

    public boolean checkListChange() {
        boolean signal = false;
        for (Iterator<DownloadRequest> iterator = mWaitingList.iterator(); iterator.hasNext(); ) {
            DownloadRequest request = iterator.next();
            // A request moved to RUNNING, CANCEL or any other state elsewhere is removed so it is
            // not started from here.
            if (request.status != Status.READY) {
                signal = true;
                iterator.remove();
            }
        }
        return signal;
    }
}
