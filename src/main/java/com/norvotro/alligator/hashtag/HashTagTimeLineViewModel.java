/*
 * Drives hashtag timeline paging. loadNew and loadMore both request 20 snaps, store the next_token
 * from each result, and report more pages only while that token is non-empty.
 */
package com.norvotro.alligator.hashtag;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import java.util.List;

public class HashTagTimeLineViewModel extends BaseViewModel {

  private final HashTagRepository repository = new HashTagRepository();

  /**
   * Paging cursor shared by both loads and overwritten by each result. It stays null until a first
   * result arrives, and while it is null loadMore fetches the first page.
   */
  String next_token;

  public HashTagTimeLineViewModel(@NonNull Application application) {
    super(application);
  }

  public AlligatorLoadTask<List<Snap>> loadNew(String hashTagName, String hashTagId,
      boolean sortByHot) {
    // Always passes null, so a refresh restarts from the first page whatever token is stored.
    return repository.loadHashTagTl(hashTagName, hashTagId, sortByHot, null, 20)
        .loadType(LoadType.LOAD_NEW)
        .hockAgResult(data -> next_token = data.next_token)
        .checkHasMore(data -> !TextUtils.isEmpty(data.next_token));
  }

  public AlligatorLoadTask<List<Snap>> loadMore(String hashTagName, String hashTagId,
      boolean sortByHot) {
    return repository.loadHashTagTl(hashTagName, hashTagId, sortByHot, next_token, 20)
        .loadType(LoadType.LOAD_MORE)
        .hockAgResult(data -> next_token = data.next_token)
        .checkHasMore(data -> !TextUtils.isEmpty(data.next_token));
  }
}
