/*
 * Backs a single discovery tab's paged feed. init reads the tab kind and either restores a saved
 * list and cursor or signals a fresh load. loadNew and loadMore build load tasks from the
 * repository, and both write the returned cursor into the shared next_token field.
 * onSaveInstanceState packs the current list with that cursor so a later init can restore them.
 * init must run before either load method, because both switch on tabInfo.
 */
package com.norvotro.alligator.discovery;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import java.io.Serializable;
import java.util.List;

public class DiscoveryItemViewModel extends BaseViewModel {

    private final DiscoveryRepository repository = new DiscoveryRepository();
    /**
     * Paging cursor taken from the latest result. An empty or null value makes checkHasMore report
     * that no further page exists.
     */
    private String next_token;
    private TabInfo tabInfo;

    /**
     * firstLoadLive is set to true only when nothing was restored, which tells the observer to
     * start a fresh load. saveStateLive instead carries the restored list and cursor.
     */
    final MutableLiveData<Boolean> firstLoadLive = new MutableLiveData<>();
    final MutableLiveData<SaveState> saveStateLive = new MutableLiveData<>();

    public DiscoveryItemViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The arguments bundle is expected to hold a TabInfo under "tab_info". The restore key
     * "discovery_save" matches the one that onSaveInstanceState writes.
     */
    public void init(Bundle bundle, Bundle savedInstanceState) {
        tabInfo = (TabInfo) bundle.getSerializable("tab_info");
        SaveState saveState = savedInstanceState != null ?
                (SaveState) savedInstanceState.getSerializable("discovery_save") : null;
        if (saveState != null) {
            next_token = saveState.nextToken;
            saveStateLive.setValue(saveState);
        } else {
            firstLoadLive.setValue(true);
        }
    }

    /**
     * Only the hot and recommend feeds go through the cache, each under its own key and only when
     * needCache is true. Hashtag feeds are always requested sorted by hot, 20 items per page.
     */
    public AlligatorLoadTask<List<Snap>> loadNew(boolean needCache) {
        // An empty cursor makes the request start from the first page; the stored cursor is kept
        // until this load returns a result.
        String startToken = "";
        AlligatorLoadTask<List<Snap>> loadTask = null;
        // The three cases cover every kind that TabInfo's factories can produce.
        switch (tabInfo.getType()) {
            case TabInfo.TYPE_HASHTAG:
                loadTask = repository.loadFeedByHashTag(tabInfo.hashTag.getName(), true, startToken, 20);
                break;
            case TabInfo.TYPE_HOT:
                loadTask = repository.loadFeedByHot(startToken, 20)
                        .cache("discovery_hot_feed", needCache, new TypeToken<AlligatorResult<List<Snap>>>() {
                        }.getType());
                break;
            case TabInfo.TYPE_RECOMMEND:
                loadTask = repository.loadFeedByRecommend(startToken, 20)
                        .cache("discovery_hot_recommend", needCache, new TypeToken<AlligatorResult<List<Snap>>>() {
                        }.getType());
                break;

        }
        // Example: a result whose next_token is "" stores "" and marks the list as having no more
        // pages.
        return loadTask.loadType(LoadType.LOAD_NEW).hockAgResult(alligatorResult -> next_token = alligatorResult.next_token)
                .checkHasMore(alligatorResult -> !TextUtils.isEmpty(alligatorResult.next_token));
    }

    /**
     * Continues from the stored cursor without the cache, so every page after the first comes from
     * the network.
     */
    public AlligatorLoadTask<List<Snap>> loadMore() {
        AlligatorLoadTask<List<Snap>> loadTask = null;
        switch (tabInfo.getType()) {
            case TabInfo.TYPE_HASHTAG:
                loadTask = repository.loadFeedByHashTag(tabInfo.hashTag.getName(), true, next_token, 20);
                break;
            case TabInfo.TYPE_HOT:
                loadTask = repository.loadFeedByHot(next_token, 20);
                break;
            case TabInfo.TYPE_RECOMMEND:
                loadTask = repository.loadFeedByRecommend(next_token, 20);
                break;

        }
        return loadTask
                .loadType(LoadType.LOAD_MORE)
                .hockAgResult(alligatorResult -> next_token = alligatorResult.next_token)
                .checkHasMore(alligatorResult -> !TextUtils.isEmpty(alligatorResult.next_token));
    }

    /**
     * Saved under the same key that init reads. The caller supplies the list because this class
     * keeps no copy of the loaded items.
     */
    void onSaveInstanceState(Bundle outState, List<Snap> snapList) {
        SaveState saveState = new SaveState();
        saveState.snapList = snapList;
        saveState.nextToken = next_token;
        outState.putSerializable("discovery_save", saveState);
    }

    public static class SaveState implements Serializable {
        public List<Snap> snapList;
        public String nextToken;
    }
}
