/*
 * Groups a user's snaps into per-day stories for a profile timeline and loads that user's album
 * list. loadFeedNew and loadFeedMore return tasks that request 20 snaps per page using next_token,
 * and their result hooks pass each page to checkTime. checkTime appends to storyList and records
 * each snap's story index in snapIndexAtStory, and removeSnap keeps both aligned when a snap is
 * deleted. Album pages flow through loadAlbum into albumDataNew and albumDataMore, paged by
 * albumNextToken, while rename and delete outcomes go out as one-shot events.
 */
package com.norvotro.alligator.profile.timeline;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.profile.ProfileRepository;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.DateUtils;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.mvvm.SingleLiveEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileTimeLineViewModel extends BaseViewModel {
    private final ProfileRepository repo;
    private final List<Story> storyList;
    /**
     * Story index of each snap; indices are shifted down when removeSnap drops a whole story.
     */
    private final Map<Snap, Integer> snapIndexAtStory;
    private String next_token;
    /**
     * Publish time of the snap that opened lastStory; set to -1 whenever the timeline is reset.
     */
    private long lastTime;
    private Story lastStory;
    /**
     * Only the first own-account feed load passes true to the cache call; every later one passes
     * false.
     */
    private boolean isFirst = true;
    private String albumNextToken;

    /**
     * 相册数据
     */
    final MutableLiveData<List<AlbumInfo>> albumDataNew;
    final MutableLiveData<List<AlbumInfo>> albumDataMore;
    final SingleLiveEvent<Integer> deleteAlbumCommand;
    final SingleLiveEvent<AlbumInfo> albumNameChangeCommand;


    public ProfileTimeLineViewModel(@NonNull Application application) {
        super(application);
        repo = new ProfileRepository();
        storyList = new ArrayList<>();
        snapIndexAtStory = new HashMap<>();
        albumDataNew = new MutableLiveData<>();
        albumDataMore = new MutableLiveData<>();
        deleteAlbumCommand = new SingleLiveEvent<>();
        albumNameChangeCommand = new SingleLiveEvent<>();
    }

    AlligatorLoadTask<List<Snap>> loadFeedNew(String id) {
        AlligatorLoadTask<List<Snap>> loadTask;
        // The viewer's own profile uses the repo call without an id; other profiles pass theirs.
        if (AccountStore.currentAccountId().equals(id)) {
            loadTask = repo.loadUserFeed("", 20).cache("profile_cache", isFirst, new TypeToken<AlligatorResult<List<Snap>>>() {
            }.getType());
            isFirst = false;
        } else {
            loadTask = repo.loadUserFeed(id, "", 20);
        }
        // next_token is stored from the raw result, and a page of 20 or more snaps is taken to
        // mean more may follow.
        return loadTask.hockAgResult(r -> next_token = r.next_token)
                .hackResult(r -> {
                    // A first page replaces the whole timeline, so the stories, the index map and
                    // lastTime are cleared before grouping.
                    storyList.clear();
                    snapIndexAtStory.clear();
                    lastTime = -1;
                    checkTime(r);
                })
                .checkHasMore(r -> r.data.size() >= 20)
                .loadType(LoadType.LOAD_NEW);
    }


    /**
     * Starts a new Story whenever a snap is not on the same day as lastTime, and otherwise appends
     * it to lastStory, so snaps must arrive in time order for each day to stay together. For
     * example, starting from -1 with A and B on one day and C on the next, A opens story 0 with
     * showTime set, B joins it, and C opens story 1, giving A→0, B→0, C→1. Because lastStory
     * persists between calls, a later page that begins on the same day keeps filling that story.
     */
    private void checkTime(List<Snap> feeds) {
        for (Snap feed : feeds) {
            if (!DateUtils.isSameDay(lastTime, feed.getPtime_ms())) {
                lastTime = feed.getPtime_ms();
                lastStory = new Story();

                List<Snap> snaps = new ArrayList<>();
                snaps.add(feed);
                lastStory.setSnaps(snaps);
                storyList.add(lastStory);
                lastStory.setSnaps_count(lastStory.getSnaps().size());
                feed.setShowTime(true);
                snapIndexAtStory.put(feed, storyList.size() - 1);
            } else {
                lastStory.getSnaps().add(feed);
                snapIndexAtStory.put(feed, storyList.size() - 1);
                lastStory.setSnaps_count(lastStory.getSnaps().size());
            }
        }
    }

    AlligatorLoadTask<List<Snap>> loadFeedMore(String id) {
        AlligatorLoadTask<List<Snap>> loadTask;
        if (AccountStore.currentAccountId().equals(id)) {
            loadTask = repo.loadUserFeed(next_token, 20);
        } else {
            loadTask = repo.loadUserFeed(id, next_token, 20);
        }
        return loadTask.hockAgResult(r -> next_token = r.next_token)
                .hackResult(r -> checkTime(r))
                .checkHasMore(r -> r.data.size() >= 20)
                .loadType(LoadType.LOAD_MORE);
    }

    List<Story> getStoryList() {
        return storyList;
    }

    Map<Snap, Integer> getSnapIndexAtStory() {
        return snapIndexAtStory;
    }

    /*
     从数据列表删除帖子
     */
    void removeSnap(Snap snap) {
        // Only the first story found from the end that holds the snap is changed. If that story
        // becomes empty it is removed and every map entry past it is decremented; with stories 0,
        // 1 and 2, emptying story 1 turns entries of 2 into 1.
        for (int i = storyList.size() - 1; i >= 0; i--) {
            Story story = storyList.get(i);
            List<Snap> snaps = story.getSnaps();
            if (snaps.remove(snap)) {
                if (snaps.size() == 0) {
                    storyList.remove(i);
                    // Resetting lastTime keeps the next grouped snap from being compared with the
                    // removed story's day.
                    if (story == lastStory) {
                        lastTime = -1;
                    }
                    for (Map.Entry<Snap, Integer> e : snapIndexAtStory.entrySet()) {
                        if (e.getValue() > i) {
                            e.setValue(e.getValue() - 1);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * For the viewer's own profile an add placeholder is posted at once, before the first album
     * page arrives.
     */
    void initAlbumData(String userId) {
        if (AccountStore.currentAccountId().equals(userId)) {
            AlbumInfo info = new AlbumInfo();
            info.isAdd = true;
            List<AlbumInfo> list = new ArrayList<>();
            list.add(info);
            albumDataNew.postValue(list);
            albumDataMore.postValue(new ArrayList<>());
        }
        loadAlbum(true, userId);
    }

    /**
     * 加载相册数据
     */
    void loadAlbum(boolean isNew, final String userId) {
        AlligatorLoadTask<List<AlbumInfo>> loadTask = isNew ? loadUserAlbumListNew(userId) : loadUserAlbumListMore(userId);
        runTask(loadTask, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    if (resource.loadType == LoadType.LOAD_NEW) {
                        // An empty first page posts nothing, which keeps any placeholder list in
                        // place; a non-empty one gets the add placeholder at index 0 for the
                        // viewer's own account.
                        if (resource.data.size() > 0) {
                            if (AccountStore.currentAccountId().equals(userId)) {
                                AlbumInfo info = new AlbumInfo();
                                info.isAdd = true;
                                resource.data.add(0, info);
                            }
                            albumDataNew.postValue(resource.data);
                        }
                        // An empty albumDataMore list signals that no pages remain.
                        if (!resource.hasMore) {
                            albumDataMore.postValue(new ArrayList<>());
                        }
                    }
                    if (resource.loadType == LoadType.LOAD_MORE) {
                        albumDataMore.setValue(resource.data);
                        if (!resource.hasMore) {
                            albumDataMore.postValue(new ArrayList<>());
                        }
                    }
                    break;
                case ERROR:
                    break;
            }
        });
    }


    private AlligatorLoadTask<List<AlbumInfo>> loadUserAlbumListNew(String userId) {
        // Cleared so the list is requested from its start; hasMore follows whether the reply
        // carries a non-empty next_token.
        albumNextToken = "";
        AlligatorLoadTask<List<AlbumInfo>> task = repo.userAlbumList(userId, albumNextToken);
        return task.loadType(LoadType.LOAD_NEW).hockAgResult(r -> albumNextToken = r.next_token)
                .checkHasMore(r -> !TextUtils.isEmpty(r.next_token));
    }

    private AlligatorLoadTask<List<AlbumInfo>> loadUserAlbumListMore(String userId) {
        AlligatorLoadTask<List<AlbumInfo>> task = repo.userAlbumList(userId, albumNextToken);
        return task.loadType(LoadType.LOAD_MORE).hockAgResult(r -> albumNextToken = r.next_token)
                .checkHasMore(r -> !TextUtils.isEmpty(r.next_token));
    }

    void changeAlbumName(final AlbumInfo info, final String newName) {
        runTask(repo.changeAlbumName(info.getId(), newName), resource -> {
            switch (resource.status) {
                case SUCCESS:
                    // The passed object is renamed in place, so observers holding it see the new
                    // name.
                    info.setName(newName);
                    albumNameChangeCommand.postValue(info);
                    UIManager.showToast("修改成功");
                    break;
                case ERROR:
                    UIManager.showToast("修改失败");
                    break;
            }
        });
    }

    void deleteAlbum(int position, AlbumInfo info) {
        runTask(repo.deleteAlbum(info.getId()), resource -> {
            switch (resource.status) {
                // EMPTY counts as success and posts the position the caller gave.
                case EMPTY:
                case SUCCESS:
                    deleteAlbumCommand.postValue(position);
                    UIManager.showToast("删除成功");
                    break;
                case ERROR:
                    UIManager.showToast(resource.message);
                    break;
            }
        });
    }
}
