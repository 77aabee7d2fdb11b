/*
 * Builds the share screen's hashtag-recommendation and user-list requests by adding paging and
 * filter keys to the map from AlligatorHttpService.getCommonParam() and then calling alligatorAPI.
 * loadHashTag returns an RxJava Observable. loadHashTagTask and loadUser wrap the same kind of
 * call in an AlligatorLoadTask whose loadFromNet returns LiveData.
 */
package com.norvotro.alligator.ui.share;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class ShareRepository extends BaseRepo {
  public Observable<AlligatorResult<List<HashTag>>> loadHashTag(String snapId, String nextToken, int count) {
    Map<String, Object> params = AlligatorHttpService.getCommonParam();
    // Unlike loadHashTagTask, this method puts next_token even when it is null.
    params.put("next_token", nextToken);
    params.put("count", count);
    params.put("snap_id", snapId);
    // subscribeOn runs the request on the IO scheduler, and observeOn delivers results on the
    // Android main thread, so subscribers may update views directly.
    return AlligatorHttpService
        .alligatorAPI
        .recommendHashTag(params)
        .asObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

  }

  public AlligatorLoadTask<List<HashTag>> loadHashTagTask(String snapId, String next_token, int count) {
    // snapId, next_token and count are captured when the task is built. The request is sent only
    // when loadFromNet runs, and other values need a new task.
    return new AlligatorLoadTask<List<HashTag>>() {
      @Override
      protected LiveData<NetWorkResponse<AlligatorResult<List<HashTag>>>> loadFromNet() {
        Map<String, Object> params = AlligatorHttpService.getCommonParam();
        // A null token leaves the next_token key out of the request entirely.
        if (next_token != null) {
          params.put("next_token", next_token);
        }
        params.put("count", count);
        params.put("snap_id", snapId);

        return AlligatorHttpService
            .alligatorAPI
            .recommendHashTag(params)
            .asLiveData();
      }
    };
  }

  /**
   * The offset is sent as "offset", and results are requested sorted by "utime".
   */
  public AlligatorLoadTask<List<User>> loadUser(int offset, int count) {
    // offset and count are fixed when the task is created, so fetching the next page needs a new
    // loadUser call.
    return new AlligatorLoadTask<List<User>>() {
      @Override
      protected LiveData<NetWorkResponse<AlligatorResult<List<User>>>> loadFromNet() {
        Map<String, Object> params = AlligatorHttpService.getCommonParam();
        params.put("sort", "utime");
        params.put("offset", offset);
        params.put("count", count);
        return AlligatorHttpService
            .alligatorAPI
            .intimacyUsers(params)
            .asLiveData();
      }
    };
  }
}
