/*
 * Wraps the profile and follow endpoints. Each method puts its arguments into a fresh parameter
 * map under the server's key names and returns the API Observable without transforming it. follow
 * is the one exception and delegates to CommonApi.
 */
package com.norvotro.alligator.profile;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.core.mvvm.BaseRepositoryImpl;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileRepositoryImpl extends BaseRepositoryImpl {

    public Observable<AlligatorResult<User>> loadUserInfo(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", id);
        return AlligatorHttpService.alligatorAPI.profile(params);
    }

    /**
     * Sends no user_id, which is the only difference from loadOtherUserFeed. Both page by
     * next_token rather than by offset.
     */
    public Observable<AlligatorResult<List<Snap>>> loadUserFeed(String nextToken, int size) {
        Map<String, Object> params = new HashMap<>();
        params.put("next_token", nextToken);
        params.put("count", size);
        return AlligatorHttpService.alligatorAPI.profileFeed(params);
    }


    public Observable<AlligatorResult<List<Snap>>> loadOtherUserFeed(String user_id, String nextToken, int size) {
        Map<String, Object> params = new HashMap<>();
        params.put("next_token", nextToken);
        params.put("count", size);
        params.put("user_id", user_id);
        return AlligatorHttpService.alligatorAPI.profileFeed(params);
    }

    public Observable<AlligatorResult<Object>> follow(String userId, boolean follow) {
        return CommonApi.follow(userId, follow);
    }

    /**
     * Sends the same offset, count and user_id keys as followedFeed; the two differ only in the
     * endpoint they call.
     */
    public Observable<AlligatorResult<List<User>>> followingFeed(int offset, int size, String targetId) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        params.put("count", size);
        params.put("user_id", targetId);
        return AlligatorHttpService.alligatorAPI.followingUserFeed(params);
    }

    public Observable<AlligatorResult<List<User>>> followedFeed(int offset, int size, String targetId) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        params.put("count", size);
        params.put("user_id", targetId);
        return AlligatorHttpService.alligatorAPI.followedUserFeed(params);
    }
}
