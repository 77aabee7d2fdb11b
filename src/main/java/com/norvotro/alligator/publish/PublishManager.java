/*
 * Queues drafts for upload on a single background thread and tracks which ones are still in
 * progress. publish records an UploadingSnap, may post a NewSnapPublishEvent, and then enqueues
 * the draft. The dispatcher thread takes drafts one at a time and runs draft.action() unless the
 * draft was cancelled. Entries leave the tracked list through delete or uploadSuccess.
 */
package com.norvotro.alligator.publish;

import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.publish.model.Draft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import org.greenrobot.eventbus.EventBus;

public class PublishManager {
    /**
     * Created eagerly, so the dispatcher thread starts when the class is first used; after stop,
     * instance() returns null.
     */
    private static PublishManager instance = new PublishManager();
    private final List<UploadingSnap> uploadingDraft;
    private final BlockingDeque<Draft> uploadQueue;
    private final PublishDispatcher dispatcher;

    public static PublishManager instance() {
        return instance;
    }

    private PublishManager() {
        uploadingDraft = new CopyOnWriteArrayList<>();
        // Bounded at 100 waiting drafts; add throws IllegalStateException when the queue is full.
        uploadQueue = new LinkedBlockingDeque<>(100);
        dispatcher = new PublishDispatcher(uploadQueue);
        start();
    }

    public void start() {
        dispatcher.start();
    }

    public void stop() {
        // interrupt wakes a thread blocked in take so that run returns, and the flag covers a
        // thread that is between takes.
        dispatcher.interrupt();
        dispatcher.stopIt();
        uploadingDraft.clear();
        uploadQueue.clear();
        instance = null;
    }

    public void delete(UploadingSnap uploadingSnap) {
        uploadingDraft.remove(uploadingSnap);
        // The cancel flag makes the dispatcher skip this draft if it is still waiting in the
        // queue.
        uploadingSnap.draft.setCancel(true);
    }

    public void uploadSuccess(Draft mUploadingDraft) {
        for (UploadingSnap uploadingSnap : uploadingDraft) {
            // Matches by reference and removes only the first entry for that draft; removing
            // during iteration is allowed because the copy-on-write iterator works on a snapshot.
            if (uploadingSnap.draft == mUploadingDraft) {
                uploadingDraft.remove(uploadingSnap);
                break;
            }
        }
    }

    public List<UploadingSnap> getUploadSnap() {
        // Returns a copy, so callers cannot change the tracked list.
        return new ArrayList<>(uploadingDraft);
    }

    public boolean hasUploading() {
        return uploadingDraft.size() > 0;
    }

    public void publish(Draft draft) {
        uploadingDraft.add(new UploadingSnap(draft));
        // True only when action has no bits outside SEND_TYPE_UPLOAD, for example when it equals
        // SEND_TYPE_UPLOAD or is zero.
        if ((draft.action | Draft.SEND_TYPE_UPLOAD) == Draft.SEND_TYPE_UPLOAD) {
            EventBus.getDefault().post(new Events.NewSnapPublishEvent(draft));
        }
        // Queued last: the publish thread may end the draft at once, and its uploadSuccess and
        // events must come after it is tracked and announced.
        uploadQueue.add(draft);
    }

    public void retry(Draft draft) {
        // Re-enqueues the draft without adding a tracking entry or posting an event.
        uploadQueue.add(draft);
    }

    private static class PublishDispatcher extends Thread {
        private BlockingQueue<Draft> mBlockingQueue;
        private boolean mStop;

        public PublishDispatcher(BlockingQueue<Draft> blockingQueue) {
            mBlockingQueue = blockingQueue;
            setName("publish-dispatcher");
        }

        public void stopIt() {
            mStop = true;
        }

        @Override
        public void run() {
            while (!mStop) {
                try {
                    Draft draft = mBlockingQueue.take();
                    if (!draft.isCancel()) {
                        draft.action();
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
