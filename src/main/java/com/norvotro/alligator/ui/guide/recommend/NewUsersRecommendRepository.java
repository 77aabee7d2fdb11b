/*
 * Builds the load task for the new-user recommendation list. The task fetches from the network and
 * exposes the response as LiveData.
 */
package com.norvotro.alligator.ui.guide.recommend;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Source;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import java.util.List;

public class NewUsersRecommendRepository  extends BaseRepo {

    /**
     * Each call returns a new task; loadFromNet calls the recommend endpoint and wraps the
     * response as LiveData.
     */
    AlligatorLoadTask<List<Source>> loadRecommend() {
        return new AlligatorLoadTask<List<Source>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Source>>>> loadFromNet() {
                return AlligatorHttpService.alligatorAPI.newUserRecommendUser().asLiveData();
            }
        };
    }
}
