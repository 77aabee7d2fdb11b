/*
 * Declares the share sheet's repository calls, each returning a RepoCall for the caller to
 * enqueue. The ProxyRepo annotation names ShareSnapBottomRepositoryImpl, whose same-named
 * Observable methods make the requests.
 */
package com.norvotro.alligator.view.story.sharebottom;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.core.mvvm.BaseRepository;
import com.norvotro.core.mvvm.ProxyRepo;
import com.norvotro.core.mvvm.RepoCall;

import java.util.List;
import java.util.Map;

@ProxyRepo(ShareSnapBottomRepositoryImpl.class)
public interface ShareSnapBottomRepository extends BaseRepository {

    RepoCall<AlligatorResult<Map<String, Object>>> load(String snapId);

    RepoCall<AlligatorResult<List<HashTag>>> loadHashTag(String snapId, String nextToken, int count);

    RepoCall<AlligatorResult<List<User>>> loadUser(int offset,int count);
}
