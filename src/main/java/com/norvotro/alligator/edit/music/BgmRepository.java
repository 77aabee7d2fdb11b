/*
 * Builds AlligatorLoadTask objects whose loadFromNet sends one request to the app's HTTP API and
 * returns the response as LiveData. The three list loads add offset and count, plus a sort key or
 * a list type, to the common parameters. The collect call instead sends a JSON body. Every
 * argument is captured when the task is created, so a task always requests the page it was built
 * for.
 */
package com.norvotro.alligator.edit.music;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class BgmRepository extends BaseRepo {

    /**
     * The sort value is passed through unchanged; BgmViewModel supplies "hot" or "new".
     */
    AlligatorLoadTask<List<Bgm>> loadBgmListByType(int offset, int count, String sort) {
        return new AlligatorLoadTask<List<Bgm>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Bgm>>>> loadFromNet() {
                Map<String, Object> param = AlligatorHttpService.getCommonParam();
                param.put("offset", offset);
                param.put("count", count);
                param.put("sort", sort);
                return AlligatorHttpService.alligatorAPI.loadBgmList(param).asLiveData();
            }
        };
    }

    /**
     * Uses the same endpoint as loadBgmListByMine, and only the type value separates the two
     * lists.
     */
    AlligatorLoadTask<List<Bgm>> loadBgmListBySaved(int offset, int count) {
        return new AlligatorLoadTask<List<Bgm>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Bgm>>>> loadFromNet() {
                Map<String, Object> param = AlligatorHttpService.getCommonParam();
                param.put("offset", offset);
                param.put("count", count);
                // type=[published|collected]
                param.put("type", "collected");
                return AlligatorHttpService.alligatorAPI.loadBgmListByMe(param).asLiveData();
            }
        };
    }

    AlligatorLoadTask<List<Bgm>> loadBgmListByMine(int offset, int count) {
        return new AlligatorLoadTask<List<Bgm>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Bgm>>>> loadFromNet() {
                Map<String, Object> param = AlligatorHttpService.getCommonParam();
                param.put("offset", offset);
                param.put("count", count);
                // type=[published|collected]
                param.put("type", "published");
                return AlligatorHttpService.alligatorAPI.loadBgmListByMe(param).asLiveData();
            }
        };
    }

    AlligatorLoadTask<Object> saveBgm(String bgmId, boolean isCollect) {
        return new AlligatorLoadTask<Object>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<Object>>> loadFromNet() {
                // For id 42 and isCollect true the body is {"id":"42","action":"collect"};
                // JSONObject.quote adds the quotes and escapes the id.
                String body = "{\"id\":" + JSONObject.quote(String.valueOf(bgmId)) + ",\"action\":\"" + (isCollect ? "collect" : "remove") + "\"}";
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
                return AlligatorHttpService.alligatorAPI.savedBgm(requestBody).asLiveData();
            }
        };
    }

}
