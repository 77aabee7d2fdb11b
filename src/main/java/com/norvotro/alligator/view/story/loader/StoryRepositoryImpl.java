/*
 * Builds story requests and returns the API's Observables. One method pages a story's snaps by
 * offset, one fetches a story detail page starting at offset zero, and report and delete pass
 * straight through to CommonApi. Unlike the other repositories here, parameter maps start empty
 * rather than from the common parameters, and the results are returned without asObservable.
 */
package com.norvotro.alligator.view.story.loader;

import android.text.TextUtils;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.core.mvvm.BaseRepositoryImpl;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryRepositoryImpl extends BaseRepositoryImpl {

    Observable<AlligatorResult<List<Snap>>> loadSnap(String id, int offset, int count) {
        Map<String, Object> param = new HashMap<>();
        param.put("offset", offset);
        param.put("count", count);
        return AlligatorHttpService.alligatorAPI.storySnaps(id, param);
    }

    Observable<AlligatorResult<Story>> loadAllSnap(String id, int count, String date, String snapId){
        Map<String, Object> param = new HashMap<>();
        param.put("offset", 0);
        param.put("count", count);
        // date and snap_id are sent only when non-empty, so both null and "" leave them out.
        if (!TextUtils.isEmpty(date)){
            param.put("date", date);
        }
        if (!TextUtils.isEmpty(snapId)){
            param.put("snap_id", snapId);
        }
        return AlligatorHttpService.alligatorAPI.storyDetail(id, param);
    }

    Observable<AlligatorResult<Object>> report(String storyId, String snapId) {
        return CommonApi.report(storyId, snapId);
    }

    Observable<AlligatorResult<Object>> delete(String id) {
        return CommonApi.delete(id);
    }

}
