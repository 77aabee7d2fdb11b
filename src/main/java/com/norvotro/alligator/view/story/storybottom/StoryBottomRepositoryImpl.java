/*
 * Loads one page of users who viewed a story. It adds offset and count to the shared request
 * parameters and passes them with the story id to the HTTP API, which returns the observable
 * result.
 */
package com.norvotro.alligator.view.story.storybottom;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepositoryImpl;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class StoryBottomRepositoryImpl extends BaseRepositoryImpl {
    Observable<AlligatorResult<List<User>>> loadViewsUser(String storyId, int offset, int count) {
        Map<String, Object> args = AlligatorHttpService.getCommonParam();
        args.put("offset", offset);
        args.put("count", count);

        return AlligatorHttpService.alligatorAPI.loadViewsUser(storyId, args);
    }
}
