/*
 * Pages through one user's followed feed, 20 users per request, and keeps the next offset between
 * calls. loadFollowedNew resets the offset to 0, and loadFollowedMore continues from it. Both add
 * 20 in their result hook and tag the task with its load type, which the fragment reads.
 */
package com.norvotro.alligator.profile.followed;

import android.app.Application;
import android.support.annotation.NonNull;

import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.profile.ProfileRepository;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import java.util.List;

public class ProfileFollowedViewModel extends BaseViewModel {

  public final ProfileRepository repo = new ProfileRepository();

  /**
   * Offset of the next page. After a refresh and two more pages it stands at 60.
   */
  private int followedOffset = 0;

  public ProfileFollowedViewModel(@NonNull Application application) {
    super(application);
  }

  AlligatorLoadTask<List<User>> loadFollowedNew(String userId) {
    followedOffset = 0;
    // hasMore is true only for a full page: 20 users may mean another page follows, and 19 or
    // fewer ends paging.
    return repo.followedFeed(followedOffset, 20, userId)
        .hackResult(result -> followedOffset += 20)
        .checkHasMore(result -> result.data.size() >= 20)
        .loadType(LoadType.LOAD_NEW);
  }

  AlligatorLoadTask<List<User>> loadFollowedMore(String userId) {
    return repo.followedFeed(followedOffset, 20, userId)
        .hackResult(result -> followedOffset += 20)
        .checkHasMore(result -> result.data.size() >= 20)
        .loadType(LoadType.LOAD_MORE);
  }
}
