/*
 * Holds the snaps of one story for the story screen and tracks which snap is current, publishing
 * changes through two LiveData fields that the view observes. The story may be only partly loaded:
 * snapList is a window covering absolute indices startPos..endPos of a story of getSnapSize()
 * snaps, and a current index outside that window yields a null SnapLoader. Navigation, updateStory
 * and removeSnap each move currentSnapIndex and then publish through snapChange and
 * snapSizeUpdate. SnapLoaders are created lazily and cached per snap, and removing the last snap
 * sets finishActivity to true.
 */
package com.norvotro.alligator.view.story;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.alligator.view.story.loader.StoryDownLoadManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * story view adapter
 */

public abstract class StoryAdapter implements LifecycleOwner {
    /**
     * Caches one SnapLoader per Snap so returning to a snap reuses its loader; entries are removed
     * only in removeSnap, where the loader is cancelled first.
     */
    private final Map<Snap, SnapLoader> loaderMap = new HashMap<>();
    /**
     * Loaded window of the story; element 0 is absolute index startPos, so absolute index i maps
     * to snapList.get(i - startPos).
     */
    protected final List<Snap> snapList = new ArrayList<>();
    protected Story story;
    /**
     * Republished with the story whenever the snap count or list may have changed; the view reads
     * getSnaps_count() from it.
     */
    final MutableLiveData<Story> snapSizeUpdate = new MutableLiveData<>();
    /**
     * Emits the loader for the new current snap, or null when that snap lies outside the loaded
     * window.
     */
    final MutableLiveData<SnapLoader> snapChange = new MutableLiveData<>();
    private final StoryDownLoadManager storyDownLoadManager = new StoryDownLoadManager();
    private final StoryCoverManager storyCoverManager = new StoryCoverManager();
    private LifecycleRegistry registry = new LifecycleRegistry(this);
    private final MutableLiveData<Boolean> finishActivity;

    StoryAdapter(Story story, MutableLiveData<Boolean> finishActivity) {
        this.story = story;
        storyDownLoadManager.update(story);
        storyCoverManager.update(story);
        this.finishActivity = finishActivity;
        // For an id-only story no snaps are loaded: startPos and endPos of -1 leave every index
        // outside the window, so requestCurrentSnapLoader returns null until updateStory supplies
        // snaps.
        if (story.isOnlyId) {
            startPos = -1;
            endPos = -1;
            return;
        }
        snapList.addAll(story.getSnaps());
        // When all snaps are present the window starts at 0; otherwise the loaded snaps begin at
        // the first snap offset, e.g. 3 snaps with offset 4 give startPos 4 and endPos 6, and
        // index 4 reads snapList.get(0).
        if (snapList.size() == story.getSnaps_count()) {
            currentSnapIndex = story.getFirst_snap_offset();
            startPos = 0;
            endPos = snapList.size() - 1;
        } else {
            currentSnapIndex = story.getFirst_snap_offset();
            startPos = story.getFirst_snap_offset();
            endPos = startPos + snapList.size() - 1;
        }
    }

    /**
     * Absolute, inclusive bounds of snapList within the story; currentSnapIndex is absolute too.
     */
    private int startPos;
    private int endPos;
    private int currentSnapIndex;

    public boolean requestNextSnap() {
        // Bounds use the story's snap count rather than snapList size, so the index may move
        // outside the loaded window and publish a null loader; at the last snap the step is undone
        // and false is returned.
        currentSnapIndex++;
        if (currentSnapIndex >= getSnapSize()) {
            currentSnapIndex--;
            return false;
        }
        SnapLoader loader = requestCurrentSnapLoader();
        snapChange.setValue(loader);
        return true;

    }

    boolean requestPreSnap() {
        // At index 0 the decrement is undone and false returned, leaving the current snap
        // unchanged.
        currentSnapIndex--;
        if (currentSnapIndex < 0) {
            currentSnapIndex ++;
            return false;
        }
        SnapLoader loader = requestCurrentSnapLoader();
        snapChange.setValue(loader);
        return true;
    }

    boolean hasPreSnap() {
        return currentSnapIndex != 0;
    }

    boolean hasNextSnap() {
        return currentSnapIndex != getSnapSize() - 1;
    }

    /**
     * Forces download and cover loading of the current snap before handing out its loader; outside
     * the window it returns null without touching the cache.
     */
    private SnapLoader requestCurrentSnapLoader() {
        SnapLoader loader = null;
        if (currentSnapIndex >= startPos && currentSnapIndex <= endPos) {
            Snap snap = snapList.get(currentSnapIndex - startPos);
            storyDownLoadManager.forceLoad(snap);
            storyCoverManager.forceLoad(snap);
            loader = loaderMap.get(snap);
            if (loader == null) {
                loader = SnapLoader.newSnapLoader(currentSnapIndex, snap, storyDownLoadManager);
                loaderMap.put(snap, loader);
            }
        }
        return loader;
    }

    StoryCoverManager.ThumbInflateTask requestCover(Snap snap) {
        return storyCoverManager.getCoverTask(snap);
    }

    /**
     * Count reported by the story, which may exceed snapList.size() while only part of the story
     * is loaded.
     */
    int getSnapSize() {
        return story.getSnaps_count();
    }


    void notifyDataChange() {
        // The loader is resolved first so loading has started, and size observers run before
        // loader observers see the snap.
        SnapLoader loader = requestCurrentSnapLoader();
        snapSizeUpdate.setValue(story);
        snapChange.setValue(loader);
    }

    int getCurrentIndex() {
        return currentSnapIndex;
    }

    Snap getSnapByIndex(int index) {
        if (index >= startPos && index <= endPos)
            return snapList.get(index - startPos);
        return null;
    }

    /**
     * 更新story
     *
     * @param story      新的story内容
     * @param oldSnapUid 预选中的snapUid
     */
    final void updateStory(Story story, String oldSnapUid) {
        // The snaps come from the new story argument but are stored into the existing this.story,
        // so the field keeps pointing at the same Story object.
        List<Snap> snaps = story.getSnaps();
        boolean refresh = false;
        if (story.isMe()) {
            //1.先处理上传相关的UI
            //1.1 记录数据
            List<UploadingSnap> uploadSnaps = PublishManager.instance().getUploadSnap();
            boolean snapUploading = uploadSnaps.size() >0;
            if(snapUploading) {
                // With uploads pending the index points at the first uploading snap, which sits
                // right after the server snaps, e.g. 5 snaps plus 2 uploads select index 5.
                currentSnapIndex = snaps.size();
            }
            snaps.addAll(uploadSnaps);
            this.story.uploadingSnapList = uploadSnaps;
            refresh = true;

        }
        this.story.setSnaps(snaps);
        this.story.setSnaps_count(snaps.size());

        //2.如果在范围内，校准偏移值
        if (currentSnapIndex >= startPos && currentSnapIndex <= endPos) {
            Snap currentSnap = snapList.get(currentSnapIndex - startPos);
            int newIndex = currentSnapIndex;
            for (int i = 0; i < snaps.size(); i++) {
                Snap snap = snaps.get(i);
                if (currentSnap.getId().equals(snap.getId())) {
                    newIndex = i;
                    break;
                }
            }
            if (newIndex != currentSnapIndex) {
                currentSnapIndex = newIndex;
            }
        } else {
            refresh = true;
        }

        // Clamps to the last snap when the list shrank; afterwards the whole list is loaded, so
        // the window becomes 0..size-1.
        if (currentSnapIndex >= snaps.size())
            currentSnapIndex = snaps.size() - 1;
        snapList.clear();
        snapList.addAll(snaps);
        startPos = 0;
        endPos = snaps.size() - 1;
        snapSizeUpdate.setValue(this.story);
        if (this.story.isOnlyId) {
            currentSnapIndex = story.getFirst_snap_offset();
        }

        // A given preselected id overrides the earlier index choices; if no snap has that id the
        // earlier choice stands.
        if (!TextUtils.isEmpty(oldSnapUid)) {
            for (int i = 0; i < snapList.size(); i++) {
                Snap snap = snapList.get(i);
                if (snap.getId().equals(oldSnapUid)) {
                    this.currentSnapIndex = i;
                    break;
                }
            }
        }


        // Without a refresh only the size observers are notified and the current loader is not
        // republished.
        if (refresh) {
            notifyDataChange();
        }
    }



    abstract public void readState();


    //删除snap
    void removeSnap(Snap snap) {
        // The event is posted before local removal; uploading snaps are cancelled through
        // PublishManager and the others are deleted on the server.
        EventBus.getDefault().post(new Events.SnapDeleteEvent(snap));
        //如果是上传中的snap，则设置状态
        if (snap instanceof UploadingSnap){
            PublishManager.instance().delete((UploadingSnap) snap);
        }else{
            //正常的，则走网络删除
            removeSnapByNet(snap);
        }

        boolean result = false;
        // Removal matches by id, while the loader lookup below uses the passed object as key.
        for (int i = 0; i < snapList.size(); i++) {
            Snap snap1 = snapList.get(i);
            if (snap.getId().equals(snap1.getId())) {
                result = snapList.remove(snap1);
            }
        }
        if (result) {
            SnapLoader loader = loaderMap.get(snap);
            if (loader != null) {
                loader.cancel();
                loaderMap.remove(snap);
            }
        }
        // The count now follows the local list, so getSnapSize() drops with each removal.
        story.setSnaps_count(snapList.size());

        //是否删完了
        if(story.getSnaps_count() == 0) {
            finishActivity.setValue(true);
        } else {
            //否，还有剩余，计算偏移值:偏移值大于最大值，减一
            if(this.currentSnapIndex >= getSnapSize()) {
                requestPreSnap();
                snapSizeUpdate.setValue(this.story);
            }else {
                //偏移值无需调整，刷新即可
                notifyDataChange();
            }
        }
    }

    private void removeSnapByNet(Snap snap) {
        // The request runs on the io scheduler, results arrive on the main thread, and both
        // success and errors are ignored.
        CommonApi.delete(snap.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>() {
                    @Override
                    public void onNext(AlligatorResult<Object> t) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    String getStoryId() {
        return story == null ? "" : story.getId();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    /**
     * Moves this owner through ON_CREATE to STARTED; detach destroys it.
     */
    void attach() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    void detach() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }
}
