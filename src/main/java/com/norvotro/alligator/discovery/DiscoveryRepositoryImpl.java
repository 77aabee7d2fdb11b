/*
 * Fetches discovery data through AlligatorHttpService as RxJava observables and wraps each
 * response in a DiscoveryDataWrap result. The first page zips the recommendation request with a
 * square-feed request for 30 entries and an empty token. Later pages map a single square-feed page
 * requested with the token from the previous result.
 */
package com.norvotro.alligator.discovery;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.ExploreInfo;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepositoryImpl;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryRepositoryImpl extends BaseRepositoryImpl {

    Observable<AlligatorResult<DiscoveryDataWrap>> loadNewDiscovery() {

        // zip waits until both requests have emitted before it builds the combined result.
        return Observable.zip(loadRecommendUser(), loadDiscoveryFeed(30, ""), (recommend, square) -> {
            DiscoveryDataWrap dataWrap = new DiscoveryDataWrap();
            int code = dataWrap.wrapNew(recommend, square);
            AlligatorResult<DiscoveryDataWrap> result = new AlligatorResult<>();
            result.data = dataWrap;
            // The paging token, message and description come from the square feed, so
            // loadMoreDiscovery continues that feed. The code comes from wrapNew.
            result.next_token = square.next_token;
            result.code = code;
            result.msg = square.msg;
            result.desc = square.desc;
            return result;
        });
    }

    Observable<AlligatorResult<DiscoveryDataWrap>> loadMoreDiscovery(String nextToken) {
        // Only the square feed is requested. Recommendations are not fetched again, and the feed's
        // code is copied unchanged.
        return loadDiscoveryFeed(30, nextToken).map(result -> {
            DiscoveryDataWrap dataWrap = new DiscoveryDataWrap();
            dataWrap.wrapMore(result);
            AlligatorResult<DiscoveryDataWrap> dataWrapAlligatorResult = new AlligatorResult<>();
            dataWrapAlligatorResult.next_token = result.next_token;
            dataWrapAlligatorResult.code = result.code;
            dataWrapAlligatorResult.msg = result.msg;
            dataWrapAlligatorResult.desc = result.desc;
            dataWrapAlligatorResult.data = dataWrap;
            return dataWrapAlligatorResult;
        });
    }

    Observable<AlligatorResult<ExploreInfo>> loadRecommendUser() {
        return AlligatorHttpService.alligatorAPI.recommend();
    }

    Observable<AlligatorResult<Story>> loadDiscoveryFeed(int count, String nextToken) {
        // The square-feed endpoint receives count and next_token as a parameter map.
        Map<String, Object> map = new HashMap<>();
        map.put("count", count);
        map.put("next_token", nextToken);
        return AlligatorHttpService.alligatorAPI.squareFeed(map);
    }
}
