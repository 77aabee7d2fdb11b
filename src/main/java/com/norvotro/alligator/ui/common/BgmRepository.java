/*
 * Builds the network tasks for the detail screen. Each method returns an AlligatorLoadTask whose
 * loadFromNet makes one AlligatorHttpService call and exposes the reply as LiveData. The arguments
 * are captured when the method is called, but the request is only built and sent inside
 * loadFromNet, when the task runs.
 */
package com.norvotro.alligator.ui.common;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

class BgmRepository extends BaseRepo {

    AlligatorLoadTask<Bgm> loadBgm(String id) {
        return new AlligatorLoadTask<Bgm>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<Bgm>>> loadFromNet() {
                return AlligatorHttpService.alligatorAPI.loadBgmDetail(id).asLiveData();
            }
        };
    }

    AlligatorLoadTask<List<Snap>> loadBgmTimeLine(boolean mostHot, String id, String next_token, int count) {
        return new AlligatorLoadTask<List<Snap>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Snap>>>> loadFromNet() {
                // Starts from the shared common parameters, then adds sort "hot" or "new", the
                // track id and the page size.
                Map<String, Object> param = AlligatorHttpService.getCommonParam();
                param.put("sort", mostHot ? "hot" : "new");
                param.put("id", id);
                // A first-page request leaves next_token out entirely instead of sending null.
                if (next_token != null) {
                    param.put("next_token", next_token);
                }
                param.put("count", count);
                return AlligatorHttpService.alligatorAPI.loadBgmTimeLine(param).asLiveData();
            }
        };
    }

    AlligatorLoadTask<Object> saveBgm(String id, boolean collected) {
        return new AlligatorLoadTask<Object>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<Object>>> loadFromNet() {
                // JSONObject.quote escapes the id; example: id abc with collected true gives
                // {"id":"abc","action":"collect"}, and false gives action "remove".
                String data = "{\"id\":" + JSONObject.quote(id) + ",\"action\":\"" + (collected?"collect":"remove") + "\"}";
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
                return AlligatorHttpService.alligatorAPI.savedBgm(body).asLiveData();
            }
        };
    }

}
