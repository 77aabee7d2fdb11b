/*
 * Builds load tasks for a snap's viewers and its messages. Each request is assembled inside
 * loadFromNet, so creating a task sends nothing until the task framework calls it. Both tasks add
 * their paging values to AlligatorHttpService's common parameters and turn the API call into
 * LiveData.
 */
package com.norvotro.alligator.view.story.storybottom;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import java.util.List;
import java.util.Map;

public class StoryBottomRepository extends BaseRepo {

    /**
     * Paging is by position: offset is how many users are already shown and size is how many to
     * fetch. Example: offset 20 and size 20 ask for users 21 to 40.
     */
    AlligatorLoadTask<List<User>> loadViewsUser(String snapId, int offset, int size) {
        return new AlligatorLoadTask<List<User>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<User>>>> loadFromNet() {
                Map<String, Object> params = AlligatorHttpService.getCommonParam();
                params.put("offset", offset);
                params.put("count", size);
                return AlligatorHttpService.alligatorAPI.loadViewsUser(snapId, params).asLiveData();
            }
        };
    }

    public AlligatorLoadTask<List<Message>> loadMessageBySnap(String id, String next_token, int count) {
        return new AlligatorLoadTask<List<Message>>() {

            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Message>>>> loadFromNet() {
                Map<String, Object> params = AlligatorHttpService.getCommonParam();
                // An empty or null next_token is left out, which requests the first page; a
                // non-empty one continues from where the last reply ended.
                if (!TextUtils.isEmpty(next_token)) {
                    params.put("next_token", next_token);
                }
                params.put("count", count);
                return AlligatorHttpService.alligatorAPI.loadMessageBySnap(id, params).asLiveData();
            }
        };
    }
}
