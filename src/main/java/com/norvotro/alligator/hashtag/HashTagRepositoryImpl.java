/*
 * Builds request parameters for hashtag calls and returns the API responses as RxJava Observables.
 * One call fetches a hashtag's detail by name, and the other pages its timeline of snaps, sorted
 * hot or new.
 */
package com.norvotro.alligator.hashtag;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepositoryImpl;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class HashTagRepositoryImpl extends BaseRepositoryImpl {

    Observable<AlligatorResult<HashTag>> loadHashTag(String name) {
        Map<String, Object> param = AlligatorHttpService.getCommonParam();
        param.put("name", name);
        return AlligatorHttpService.alligatorAPI.hashTagDetail(param).asObservable();
    }

    Observable<AlligatorResult<List<Snap>>> loadHashTagTl(String name, boolean isHot, String nextToken, int count) {
        Map<String, Object> param = AlligatorHttpService.getCommonParam();
        param.put("sort", isHot ? "hot" : "new");
        param.put("name", name);
        // The token is sent only when it is non-null, so null leaves the key out entirely, while
        // an empty string would still be sent.
        if (nextToken != null)
            param.put("next_token", nextToken);
        param.put("count", count);
        return AlligatorHttpService.alligatorAPI.hashTagTimeLine(param).asObservable();
    }
}
