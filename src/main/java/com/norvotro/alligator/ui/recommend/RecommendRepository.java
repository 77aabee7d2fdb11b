package com.norvotro.alligator.ui.recommend;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendRepository extends BaseRepo {

    /**
     * count is the page size. nextToken is sent as next_token, the cursor from the previous
     * response.
     */
    public AlligatorLoadTask<List<RecommendUser>> loadRecommendUser(int count,String nextToken){
        return new AlligatorLoadTask<List<RecommendUser>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<RecommendUser>>>> loadFromNet() {
                // The map is built when loadFromNet runs, using the count and nextToken captured
                // when the task was created.
                Map<String,Object> hashMap = new HashMap<>();
                hashMap.put("count",count);
                hashMap.put("next_token",nextToken);
                return AlligatorHttpService.alligatorAPI.recommendUserAll(hashMap).asLiveData();
            }
        };
    }

    /**
     * Deletes one recommended user on the server. The activity removes the row locally without
     * waiting for this result.
     */
    AlligatorLoadTask<Object> delete(String id){
        return new AlligatorLoadTask<Object>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<Object>>> loadFromNet() {
                return AlligatorHttpService.alligatorAPI.deleteExploreUser(id).asLiveData();
            }
        };
    }
}
