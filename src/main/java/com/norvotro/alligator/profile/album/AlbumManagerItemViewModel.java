/*
 * Pages through the user's feed 20 snaps at a time for the album pickers. loadFeedNew starts from
 * an empty token, and loadFeedMore continues from the token saved by the last response, so a
 * more-load has to follow a new-load. A page counts as having more whenever it returned a full 20
 * snaps.
 */
package com.norvotro.alligator.profile.album;

import android.app.Application;
import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.profile.ProfileRepository;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import java.util.List;

public class AlbumManagerItemViewModel extends BaseViewModel {
    private String next_token;
    private final ProfileRepository repo = new ProfileRepository();
    /**
     * True only until the first loadFeedNew builds its task.
     */
    private boolean isFirst = true;

    public AlbumManagerItemViewModel(@NonNull Application application) {
        super(application);
    }

    AlligatorLoadTask<List<Snap>> loadFeedNew() {
        // Only the first load may be served from the cache
        AlligatorLoadTask<List<Snap>> task = repo.loadUserFeed("", 20)
                .cache("profile_cache", isFirst, new TypeToken<AlligatorResult<List<Snap>>>() {
                }.getType());
        // Cleared once the first task is built, so later refreshes pass false to cache.
        isFirst = false;
        // Each response's token replaces next_token, whichever load produced it.
        return task
                .hockAgResult(r -> next_token = r.next_token)
                .checkHasMore(r -> r.data.size() >= 20)
                .loadType(LoadType.LOAD_NEW);
    }

    AlligatorLoadTask<List<Snap>> loadFeedMore() {
        return repo.loadUserFeed(next_token, 20)
                .hockAgResult(r -> next_token = r.next_token)
                .checkHasMore(r -> r.data.size() >= 20)
                .loadType(LoadType.LOAD_MORE);
    }
}
