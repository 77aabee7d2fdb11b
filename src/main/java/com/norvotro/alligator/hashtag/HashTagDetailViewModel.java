/*
 * Gives the hashtag detail screen its load task from a HashTagRepository and sends follow toggles
 * to CommonApi.
 */
package com.norvotro.alligator.hashtag;

import android.app.Application;
import android.support.annotation.NonNull;

import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.core.mvvm.BaseViewModel;

public class HashTagDetailViewModel extends BaseViewModel {
    private HashTagRepository repository;

    public HashTagDetailViewModel(@NonNull Application application) {
        super(application);
        repository = new HashTagRepository();
    }

    AlligatorLoadTask<HashTag> loadHashTag(String hashTagName, String id) {
        return repository.loadHashTag(hashTagName, id);
    }

    /**
     * isFollow is the subscription state before the toggle. The activity passes it before flipping
     * its local copy.
     */
    public void followHashTag(String hashtagId, boolean isFollow) {
        CommonApi.followHashTag(hashtagId, isFollow);
    }
}
