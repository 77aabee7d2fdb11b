/*
 * Fetches the share sheet's data: recommended hashtags for a snap, and users from the intimacy
 * endpoint sorted by utime. Each can be requested separately for paging. load combines both first
 * pages into one result for the initial screen.
 */
package com.norvotro.alligator.view.story.sharebottom;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepositoryImpl;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSnapBottomRepositoryImpl extends BaseRepositoryImpl {

    Observable<AlligatorResult<Map<String, Object>>> load(String snapId) {
        // Zips the first hashtag page (4 items, empty token) with the first 15 users, so the
        // result emits only after both respond, and an error from either fails the whole load.
        return Observable.zip(loadHashTag(snapId, "", 4), loadUser(0, 15), (a, b) -> {
            Map<String, Object> data = new HashMap<>();
            data.put("hashtags", a);
            data.put("users", b);
            AlligatorResult<Map<String, Object>> result = new AlligatorResult<>();
            result.data = data;
            // The outer code and msg are copied from the hashtag response alone; the user
            // response's status is visible only inside its nested result under "users".
            result.code = a.code;
            result.msg = a.msg;
            return result;
        });
    }

    Observable<AlligatorResult<List<HashTag>>> loadHashTag(String snapId, String nextToken, int count) {
        Map<String, Object> map = AlligatorHttpService.getCommonParam();
        // next_token is put even when it is null or empty, unlike in the hashtag timeline request.
        map.put("next_token", nextToken);
        map.put("count", count);
        map.put("snap_id", snapId);
        return AlligatorHttpService.alligatorAPI.recommendHashTag(map).asObservable();
    }

    Observable<AlligatorResult<List<User>>> loadUser(int offset, int count) {
        Map<String, Object> map = AlligatorHttpService.getCommonParam();
        map.put("sort", "utime");
        map.put("offset", offset);
        map.put("count", count);
        return AlligatorHttpService.alligatorAPI.intimacyUsers(map).asObservable();
    }
}
