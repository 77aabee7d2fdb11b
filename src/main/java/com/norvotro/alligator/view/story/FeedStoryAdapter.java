/*
 * Drives a feed story: the constructor reads the optional date and snap query parameters from the
 * story's form URI, asks the repository for up to 100 snaps and passes a successful result to
 * updateStory. Each readState call, once the snap list is complete, does three things: it advances
 * the story's first unread offset, updates the story's cover and unread flag, and reports the
 * viewed snap to the repository. It also posts an event when the last snap is reached.
 */
package com.norvotro.alligator.view.story;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.view.story.loader.StoryRepository;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.Status;

import org.greenrobot.eventbus.EventBus;

public class FeedStoryAdapter extends StoryAdapter {
    private StoryRepository repository;
    private String         date;
    private String         snapId;

    public FeedStoryAdapter(Story story, MutableLiveData<Boolean> liveData, StoryRepository repository) {
        super(story, liveData);
        this.repository = repository;
        // With an empty form URI, date and snapId stay null and are passed to the repository that
        // way.
        if (!TextUtils.isEmpty(story.formUri)) {
            date = Uri.parse(story.formUri).getQueryParameter("date");
            snapId = Uri.parse(story.formUri).getQueryParameter("snap");
        }
        loadAllSnap();
    }

    private void loadAllSnap() {
        // The adapter is the lifecycle owner of the returned live data, so updates follow its
        // lifecycle. Loading and error results are ignored.
        repository.loadAllSnap(story.getId(), 100, date,snapId,story.isAlbum).execute().observe(this, new Observer<Resource<Story>>() {
            @Override
            public void onChanged(@Nullable Resource<Story> resource) {
                if (resource.status == Status.SUCCESS){
                    updateStory(resource.data,snapId);
                }
            }
        });
    }


    public void report(String viewedSnapId) {
        repository.report(story.getId(), viewedSnapId).execute().observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> objectResource) {
                // TODO: 错误处理
            }
        });
    }

    @Override
    public void readState() {
        if (snapList.size() != getSnapSize()) {
            // 还未更新snaplist
            return;
        }
        // The offset only moves forward, so going back to an earlier snap keeps the stored offset.
        // Example with 5 snaps while viewing index 4: next is 5, which wraps to 0 and clears
        // has_new.
        if (story.getFirst_snap_offset() <= getCurrentIndex()) {
            int next = getCurrentIndex() + 1;
            if (next >= getSnapSize()) {
                // 最后一项已读
                story.setHas_new(false);
                next = 0;
            }
            story.setFirst_snap_offset(next);
            Snap snap = getSnapByIndex(next);
            if (snap != null) {
                // An uploading snap is kept on the story to show instead. Otherwise the next
                // snap's thumbnail becomes the cover and hasDiff is set.
                if (snap instanceof UploadingSnap){
                    story.needShowSnap = (UploadingSnap) snap;
                }else {
                    story.setThumbnail(snap.getThumbnail());
                    story.needShowSnap = null;
                    story.hasDiff = true;
                }
            }
        }
        // Reporting runs on every complete readState, whether or not the offset moved.
        Snap currentSnap = getSnapByIndex(getCurrentIndex());
        if (currentSnap != null && !(currentSnap instanceof UploadingSnap)) {
            report(currentSnap.getId());
        }
        if (getCurrentIndex() == getSnapSize() - 1) {
            EventBus.getDefault().post(new Events.StoryAllReadedEvent(story.getId()));
        }
    }
}
