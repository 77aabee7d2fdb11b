/*
 * Builds deferred network loads for a hashtag's detail and for its timeline of snaps. Each method
 * returns an AlligatorLoadTask whose loadFromNet starts from the shared common parameters, adds
 * the request-specific ones, and hands the map to the HTTP API, exposing the response as LiveData.
 * The map is built only when loadFromNet runs, not when the task is created.
 */
package com.norvotro.alligator.hashtag;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import java.util.List;
import java.util.Map;

public class HashTagRepository extends BaseRepo {

  AlligatorLoadTask<HashTag> loadHashTag(String hashTagName, String hashTagId) {
    return new AlligatorLoadTask<HashTag>() {
      @Override protected LiveData<NetWorkResponse<AlligatorResult<HashTag>>> loadFromNet() {
        Map<String, Object> params = AlligatorHttpService.getCommonParam();
        // Name and id are each sent only when non-empty, so a caller may identify the tag by
        // either one, by both, or by neither.
        if (!TextUtils.isEmpty(hashTagName)) {
          params.put("name", hashTagName);
        }
        if (!TextUtils.isEmpty(hashTagId)) {
          params.put("id", hashTagId);
        }
        return AlligatorHttpService.alligatorAPI.hashTagDetail(params).asLiveData();
      }
    };
  }

  AlligatorLoadTask<List<Snap>> loadHashTagTl(
      String hashTagName, String hashTagId, boolean sortByHot, String next_token, int count) {
    return new AlligatorLoadTask<List<Snap>>() {
      @Override protected LiveData<NetWorkResponse<AlligatorResult<List<Snap>>>> loadFromNet() {
        Map<String, Object> params = AlligatorHttpService.getCommonParam();
        // true sends "hot" and false sends "new"; the sort key is always present, unlike the
        // optional name and id.
        params.put("sort", sortByHot ? "hot" : "new");
        if (!TextUtils.isEmpty(hashTagName)) {
          params.put("name", hashTagName);
        }
        if (!TextUtils.isEmpty(hashTagId)) {
          params.put("id", hashTagId);
        }
        // The token is checked only for null, not emptiness: null requests the first page, while
        // an empty string is still sent.
        if (next_token != null) {
          params.put("next_token", next_token);
        }
        params.put("count", count);
        return AlligatorHttpService.alligatorAPI.hashTagTimeLine(params).asLiveData();
      }
    };
  }
}
