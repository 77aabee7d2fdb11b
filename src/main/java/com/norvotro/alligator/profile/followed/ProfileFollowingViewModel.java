/*
 * Pages through one user's following feed, 20 users per request, and keeps the next offset between
 * calls. loadFollowingNew resets the offset to 0, and loadFollowingMore continues from it. Each
 * adds 20 in its result hook and tags the task with the load type the fragment reads.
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

public class ProfileFollowingViewModel extends BaseViewModel {

  private final ProfileRepository repo = new ProfileRepository();

  /**
   * Offset of the next page. A refresh followed by one more page leaves it at 40.
   */
  private int followingOffset = 0;

  public ProfileFollowingViewModel(@NonNull Application application) {
    super(application);
  }

  AlligatorLoadTask<List<User>> loadFollowingNew(String userId) {
    followingOffset = 0;
    // hasMore holds only for a full page: 20 users means another page may exist, and 19 or fewer
    // ends paging.
    return repo.followingFeed(followingOffset, 20, userId)
        .hackResult(result -> followingOffset += 20)
        .checkHasMore(result -> result.data.size() >= 20)
        .loadType(LoadType.LOAD_NEW);
  }

  AlligatorLoadTask<List<User>> loadFollowingMore(String userId) {
    return repo.followingFeed(followingOffset, 20, userId)
        .hackResult(result -> followingOffset += 20)
        .checkHasMore(result -> result.data.size() >= 20)
        .loadType(LoadType.LOAD_MORE);
  }
}
