/*
 * Holds the paging state for the feed and the story strip and hands FeedFragment load tasks that
 * update it. Feed paging keeps the next token from each response. Story paging keeps an item
 * offset that starts at 0 and moves forward by 20 as pages arrive. The *New methods reset their
 * state before building the task, and the result hooks write it afterwards.
 */
package com.norvotro.alligator.newfeed;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import java.util.ArrayList;
import java.util.List;

public class FeedViewModel extends BaseViewModel {

    private final FeedRepository repository = new FeedRepository();

    public FeedViewModel(@NonNull Application application) {
        super(application);
    }

    private String feed_next_token;

    AlligatorLoadTask<List<Snap>> loadFeedNew() {
        // Cleared first so the request goes out without a token and fetches the first page.
        feed_next_token = null;
        // Each response stores its next token for the following loadFeedMore; an empty token means
        // there are no more pages.
        return repository.loadFeed(feed_next_token)
                .loadType(LoadType.LOAD_NEW)
                .hockAgResult(result -> feed_next_token = result.next_token)
                .checkHasMore(result -> !TextUtils.isEmpty(result.next_token));
    }

    AlligatorLoadTask<List<Snap>> loadFeedMore() {
        return repository.loadFeed(feed_next_token)
                .loadType(LoadType.LOAD_MORE)
                .hockAgResult(result -> feed_next_token = result.next_token)
                .checkHasMore(result -> !TextUtils.isEmpty(result.next_token));
    }

    private int storyOffset;

    AlligatorLoadTask<List<Story>> loadStoryNew(boolean cache) {
        storyOffset = 0;
        // Always starts at offset 0 and forwards the cache flag under "feed_cache"; hasMore holds
        // while a page returns at least 20 stories.
        return repository.loadStory(storyOffset)
                .cache("feed_cache", cache, new TypeToken<AlligatorResult<List<Story>>>() {
                }.getType())
                .loadType(LoadType.LOAD_NEW)
                .checkHasMore(result -> result.data.size() >= 20)
                .hackResult(list -> {
                    // The next page starts after the first 20 items.
                    storyOffset = 20;
                    // append snaps still uploading to the current user's own story
                    for (Story story : list) {
                        // Only the first story of the current user gets the uploading snaps; e.g.
                        // 3 loaded snaps plus 2 uploading give a count of 5.
                        if (story.isMe()) {
                            List<Snap> snaps = story.getSnaps();
                            if (snaps != null) {
                                snaps.addAll(PublishManager.instance().getUploadSnap());
                            } else {
                                snaps = new ArrayList<>();
                                snaps.addAll(PublishManager.instance().getUploadSnap());
                            }
                            story.setSnaps(snaps);
                            story.setSnaps_count(snaps.size());
                            break;
                        }
                    }
                });
    }

    public AlligatorLoadTask<List<Story>> loadStoryMore() {
        // Requests the offset left by the last result, then moves it forward 20 when this page's
        // result arrives, e.g. 20 to 40.
        return repository.loadStory(storyOffset)
                .loadType(LoadType.LOAD_MORE)
                .checkHasMore(result -> result.data.size() >= 20)
                .hackResult(list -> storyOffset += 20);
    }
}
