/*
 * Profile story adapter whose readState, once the snap list is complete, reports the currently
 * shown snap to the repository. Unlike the feed adapter, it keeps no unread offset, cover or event
 * state, and it does not skip uploading snaps.
 */
package com.norvotro.alligator.view.story;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.view.story.loader.StoryRepository;
import com.norvotro.core.mvvm.Resource;

public class ProfileStoryAdapter extends StoryAdapter {
    private StoryRepository repository;

    ProfileStoryAdapter(Story story, MutableLiveData<Boolean> liveData, StoryRepository repository) {
        super(story, liveData);
        this.repository = repository;
    }

    @Override
    public void readState() {
        if (snapList.size() != getSnapSize()) {
            // 还未更新snaplist
            return;
        }
        Snap currentSnap = getSnapByIndex(getCurrentIndex());
        if (currentSnap != null) {
            report(currentSnap.getId());
        }
    }

    public void report(String snapId) {
        // The result is observed with the adapter as lifecycle owner and is otherwise ignored.
        repository.report(story.getId(), snapId).execute().observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> objectResource) {
                // TODO: 错误处理
            }
        });
    }
}
