/*
 * Builds the network load task for one page of the home feed from the shared request parameters
 * plus a paging window.
 */
package com.norvotro.alligator.feed;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import java.util.List;
import java.util.Map;

public class FeedRepository extends BaseRepo {
    AlligatorLoadTask<List<Story>> loadFeed(int offset) {
        return new AlligatorLoadTask<List<Story>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Story>>>> loadFromNet() {
                // The map is built inside loadFromNet, so it is filled again each time the task
                // loads from the network.
                Map<String, Object> map = AlligatorHttpService.getCommonParam();
                map.put("offset", offset);
                // The page size is fixed at 20, matching the offset steps of 20 in FeedViewModel.
                map.put("count", 20);
                LiveData<NetWorkResponse<AlligatorResult<List<Story>>>> feedResponse = AlligatorHttpService
                        .alligatorAPI.homeFeed(map).asLiveData();
                return feedResponse;
            }
        };
    }
}
