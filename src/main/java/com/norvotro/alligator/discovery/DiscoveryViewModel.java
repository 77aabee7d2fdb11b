/*
 * Builds the list of discovery tabs. It loads recommended hashtags through the cache key
 * "discovery_tab_list" and maps them, via MapLoadTask, into TabInfo entries for the pager.
 */
package com.norvotro.alligator.discovery;

import android.app.Application;
import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.MapLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryViewModel extends BaseViewModel {

    private final DiscoveryRepository repository = new DiscoveryRepository();

    public DiscoveryViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Order is hot, then recommend, then one tab per hashtag as received, so 3 hashtags yield 5
     * tabs. A null hashtag list yields an empty list, which means even the two fixed tabs are left
     * out.
     */
    public AlligatorLoadTask<List<TabInfo>> loadTab() {
        return new MapLoadTask<>(repository.loadHashTag()
                .cache("discovery_tab_list", true, new TypeToken<AlligatorResult<List<HashTag>>>() {
                }.getType()), hashTags -> {
            List<TabInfo> list = new ArrayList<>();
            if (hashTags != null) {
                list.add(TabInfo.newTabHot());
                list.add(TabInfo.newTabRecommend());
                for (HashTag hashTag : hashTags) {
                    list.add(TabInfo.newTab(hashTag));
                }
            }
            return list;
        });
    }
}
