/*
 * Builds the two network loads the search view model pages through. One is the default user list
 * sorted by "utime" and paged by offset and count. The other is a keyword search paged by a token
 * the server returns. Each method returns a task whose loadFromNet adds these values to the common
 * parameters and returns the API call as LiveData. The request is built inside loadFromNet, so it
 * is sent only when the task calls that method.
 */
package com.norvotro.alligator.search;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import java.util.List;
import java.util.Map;

public class SearchRepository extends BaseRepo {

    /**
     * The count and offset are captured when the task is created. A later change to the caller's
     * offset does not affect a task already built.
     */
    AlligatorLoadTask<List<User>> loadDefaultData(int count, int offset) {
        return new AlligatorLoadTask<List<User>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<User>>>> loadFromNet() {
                Map<String, Object> params = AlligatorHttpService.getCommonParam();
                params.put("sort", "utime");
                params.put("offset", offset);
                params.put("count", count);
                // The response is wrapped in AlligatorResult, from which the view model reads both
                // the user list and, for search, next_token.
                return AlligatorHttpService.alligatorAPI.intimacyUsers(params).asLiveData();
            }
        };
    }

    AlligatorLoadTask<List<User>> searchUserByKey(String key, String nextToken, int count) {
        return new AlligatorLoadTask<List<User>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<User>>>> loadFromNet() {
                Map<String, Object> params = AlligatorHttpService.getCommonParam();
                params.put("keywords", key);
                // The view model sends an empty token for a new search and the previous response's
                // next_token for later pages.
                params.put("next_token", nextToken);
                params.put("count", count);
                return AlligatorHttpService.alligatorAPI.searchUser(params).asLiveData();
            }
        };
    }
}
