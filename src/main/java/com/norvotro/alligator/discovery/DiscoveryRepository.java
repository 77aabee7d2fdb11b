/*
 * Turns discovery endpoints into AlligatorLoadTask objects. Each method returns an anonymous task
 * whose loadFromNet builds the request from the method's captured arguments, so nothing is sent
 * when the method itself returns. Hashtag requests start from the shared common parameter map and
 * add their own keys. The hot and featured feeds pass the cursor and page size straight to the API
 * call.
 */
package com.norvotro.alligator.discovery;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import java.util.List;
import java.util.Map;

class DiscoveryRepository extends BaseRepo {

    /**
     * Requests up to 50 recommended hashtags, which DiscoveryViewModel turns into tabs.
     */
    AlligatorLoadTask<List<HashTag>> loadHashTag() {
        return new AlligatorLoadTask<List<HashTag>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<HashTag>>>> loadFromNet() {
                Map<String, Object> commonParams = AlligatorHttpService.getCommonParam();
                commonParams.put("count", 50);
                return AlligatorHttpService.alligatorAPI.recommendHashTag(commonParams).asLiveData();
            }
        };
    }

    /**
     * sortByHot picks the "hot" or "new" ordering. A null cursor leaves next_token out of the
     * request, while an empty string is still sent, as loadNew does.
     */
    AlligatorLoadTask<List<Snap>> loadFeedByHashTag(String name, boolean sortByHot, String next, int count) {
        return new AlligatorLoadTask<List<Snap>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Snap>>>> loadFromNet() {
                Map<String, Object> commonParams = AlligatorHttpService.getCommonParam();
                commonParams.put("sort", sortByHot ? "hot" : "new");
                commonParams.put("name", name);
                if (next != null)
                    commonParams.put("next_token", next);
                commonParams.put("count", count);
                return AlligatorHttpService.alligatorAPI.hashTagTimeLine(commonParams).asLiveData();
            }
        };
    }

    /**
     * Feeds the hot tab. The cursor and count go to exploreHot as separate arguments rather than
     * through the common map.
     */
    AlligatorLoadTask<List<Snap>> loadFeedByHot(String next_token, int count) {
        return new AlligatorLoadTask<List<Snap>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Snap>>>> loadFromNet() {
                return AlligatorHttpService.alligatorAPI.exploreHot(next_token, count).asLiveData();
            }
        };
    }

    /**
     * The featured endpoint backs the recommend tab.
     */
    AlligatorLoadTask<List<Snap>> loadFeedByRecommend(String next_token, int count) {
        return new AlligatorLoadTask<List<Snap>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Snap>>>> loadFromNet() {
                return AlligatorHttpService.alligatorAPI.exploreFeatured(next_token, count).asLiveData();
            }
        };
    }
}
