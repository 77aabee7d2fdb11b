/*
 * Drives the share sheet's hashtag and user lists by pushing pages into two FeedDataObservables.
 * load fills both lists from one combined request; loadHashTagMore pages hashtags by server token,
 * and loadUsersNew and loadUsersMore page users by offset. User pages pass through fitPlaceHolder,
 * which holds back the last user of each full page and places it at the front of the next one.
 * offset and the held user must therefore move together, and loadUsersNew resets both before it
 * makes its request.
 */
package com.norvotro.alligator.view.story.sharebottom;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.AlligatorCallBack;
import com.norvotro.core.common.FeedDataObservable;
import com.norvotro.core.mvvm.BaseViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareSnapViewModel extends BaseViewModel {

    /**
     * Page size for user requests; it matches the 15 users the combined load requests, which is
     * why load sets offset to COUNT.
     */
    private static final int COUNT = 15;
    public final FeedDataObservable<List<HashTag>> hashTag = new FeedDataObservable<>();
    public final FeedDataObservable<List<User>> user = new FeedDataObservable<>();

    /**
     * Continuation token from the last hashtag page; null or empty means no more pages.
     */
    private String hashTagNextToken;
    /**
     * Set to COUNT by a successful load (its first page of COUNT users) and reset to 0 by
     * loadUsersNew. Each successful user page moves it forward by COUNT.
     */
    private int offset = 20;
    /**
     * Last user of the previous page, withheld from the list until the next page arrives.
     */
    private User nextUserPlaceHolder;

    public ShareSnapViewModel(@NonNull Application application) {
        super(application);
    }

    public void load(String snapId) {
        RP(ShareSnapBottomRepository.class).load(snapId).enqueue(new AlligatorCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(AlligatorResult<Map<String, Object>> data) {
                // The combined map holds the two original responses under "hashtags" and "users";
                // these casts recover them from the Object values.
                AlligatorResult<List<HashTag>> hashTagResult = (AlligatorResult<List<HashTag>>) data.data.get("hashtags");
                AlligatorResult<List<User>> userResult = (AlligatorResult<List<User>>) data.data.get("users");
                if (hashTagResult != null)
                    hashTag.setNewData(hashTagResult.data);
                // The user list is replaced only when the users response has data; otherwise user
                // is not updated.
                if (userResult != null && userResult.data != null) {
                    offset = COUNT;
                    user.setNewData(fitPlaceHolder(userResult.data));
                }

                hashTagNextToken = hashTagResult.next_token;
                // No token after the first page, so an empty more-page tells the hashtag list it
                // has ended.
                if (TextUtils.isEmpty(hashTagNextToken))
                    hashTag.setMoreData(new ArrayList<>());
            }

            @Override
            public void onFail(String msg) {
                // The combined request fails as one unit, so both lists show the same error.
                hashTag.setNewError(msg);
                user.setNewError(msg);
            }

            @Override
            public void onEmpty() {
                hashTag.setNewData(new ArrayList<>());
                user.setNewData(new ArrayList<>());
            }
        });
    }

    public void loadHashTagMore(String snapId) {

        // Asks for 4 hashtags at a time, continuing from the token saved by the previous page.
        RP(ShareSnapBottomRepository.class).loadHashTag(snapId, hashTagNextToken, 4)
                .enqueue(new AlligatorCallBack<List<HashTag>>() {
                    @Override
                    public void onSuccess(AlligatorResult<List<HashTag>> data) {
                        hashTag.setMoreData(data.data);

                        hashTagNextToken = data.next_token;
                        // A missing token ends paging: onEmpty appends an empty page after the
                        // real one.
                        if (TextUtils.isEmpty(hashTagNextToken))
                            onEmpty();
                    }

                    @Override
                    public void onFail(String msg) {
                        hashTag.setMoreError(msg);
                    }

                    @Override
                    public void onEmpty() {
                        hashTag.setMoreData(new ArrayList<>());
                    }
                });
    }

    // Holds back the last user of a page so it can lead the next page
    private List<User> fitPlaceHolder(List<User> data) {
        // Example: with held user H, the page [A, B, C] gives [H, A, B] and holds C; a one-user
        // page [A] gives [H, A] and holds nothing; an empty page gives [H].
        List<User> users = new ArrayList<>();
        if (nextUserPlaceHolder != null) {
            users.add(nextUserPlaceHolder);
            nextUserPlaceHolder = null;
        }
        if (data.size() >= 2) {
            nextUserPlaceHolder = data.get(data.size() - 1);
            users.addAll(data.subList(0, data.size() - 1));
        } else {
            users.addAll(data);
        }
        return users;
    }

    public void loadUsersNew() {
        // Resetting both restarts paging; otherwise a user held from the old list would lead the
        // new one.
        offset = 0;
        nextUserPlaceHolder = null;
        RP(ShareSnapBottomRepository.class).loadUser(offset,COUNT).enqueue(new AlligatorCallBack<List<User>>() {
            @Override
            public void onSuccess(AlligatorResult<List<User>> data) {
                offset += COUNT;
                // A short page (for example 9 users) is shown whole, with nobody held, and an
                // empty more-page marks the end; a full page of 15 shows 14 and holds the 15th.
                if (data.data.size() < COUNT) {
                    user.setNewData(data.data);
                    user.setMoreData(new ArrayList<>());
                } else {
                    user.setNewData(fitPlaceHolder(data.data));
                }
            }

            @Override
            public void onFail(String msg) {
                user.setNewError(msg);
            }

            @Override
            public void onEmpty() {
                user.setNewData(new ArrayList<>());
            }
        });
    }

    public void loadUsersMore() {
        RP(ShareSnapBottomRepository.class).loadUser(offset,COUNT).enqueue(new AlligatorCallBack<List<User>>() {
            @Override
            public void onSuccess(AlligatorResult<List<User>> data) {
                offset += COUNT;
                if (data.data.size() < COUNT) {
                    // Last page: fitPlaceHolder puts the held user first and may hold the new last
                    // one, which is then appended unless already present. Example: held H and [A,
                    // B] give [H, A] holding B, then B is added, showing [H, A, B].
                    List<User> placeHolder = fitPlaceHolder(data.data);
                    if (nextUserPlaceHolder != null && !placeHolder.contains(nextUserPlaceHolder)) {
                        placeHolder.add(nextUserPlaceHolder);
                    }
                    nextUserPlaceHolder = null;
                    user.setMoreData(placeHolder);
                    onEmpty();
                } else {
                    user.setMoreData(fitPlaceHolder(data.data));
                }
            }

            @Override
            public void onFail(String msg) {
                user.setMoreError(msg);
            }

            @Override
            public void onEmpty() {
                user.setMoreData(new ArrayList<>());
            }
        });
    }

    /**
     * Returns the withheld user, or null when none is held, as after the last page.
     */
    public User getNextPlaceholderUser() {
        return nextUserPlaceHolder;
    }
}
