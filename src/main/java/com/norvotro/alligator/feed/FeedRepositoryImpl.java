/*
 * Builds the home feed request by adding an offset and a fixed count of 20 to the shared common
 * parameters. The API Observable is returned unchanged.
 */
package com.norvotro.alligator.feed;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepositoryImpl;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class FeedRepositoryImpl extends BaseRepositoryImpl {

    /**
     * The offset is sent with a fixed page size of 20.
     */
    Observable<AlligatorResult<List<Story>>> loadFeed(int offset) {
        // The common parameter map is the base; offset and count are added on top of it.
        Map<String, Object> params = AlligatorHttpService.getCommonParam();
        params.put("offset", offset);
        params.put("count", 20);
        return AlligatorHttpService.alligatorAPI.homeFeed(params);
    }
}
