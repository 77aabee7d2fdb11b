/*
 * Builds the network load tasks behind the feed and the story strip. Each task adds paging
 * parameters to the common request parameters and returns the API call as LiveData when it loads.
 * The feed pages by a token from the previous response, the stories by an item offset, and both
 * ask for 20 items per page.
 */
package com.norvotro.alligator.newfeed;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import java.util.List;
import java.util.Map;

public class FeedRepository extends BaseRepo {

    AlligatorLoadTask<List<Snap>> loadFeed(final String next_token) {
        return new AlligatorLoadTask<List<Snap>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Snap>>>> loadFromNet() {
                Map<String, Object> commonParam = AlligatorHttpService.getCommonParam();
                // A null or empty token leaves the parameter out, which requests the first page.
                if (!TextUtils.isEmpty(next_token))
                    commonParam.put("next_token", next_token);
                commonParam.put("count", 20);
                return AlligatorHttpService.alligatorAPI.feed(commonParam).asLiveData();
            }
        };
    }

    /**
     * offset is an item offset (0, 20, 40, ...) that matches the page size of 20.
     */
    AlligatorLoadTask<List<Story>> loadStory(final int offset) {
        return new AlligatorLoadTask<List<Story>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Story>>>> loadFromNet() {
                Map<String, Object> commonParam = AlligatorHttpService.getCommonParam();
                commonParam.put("offset", offset);
                // FeedViewModel treats a page of at least 20 stories as having more and advances
                // the offset by 20, so this count must stay in step with both.
                commonParam.put("count", 20);
                return AlligatorHttpService.alligatorAPI.homeFeed(commonParam).asLiveData();
            }
        };
    }
}
