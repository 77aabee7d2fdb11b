/*
 * Supplies the paged data for the send-options sheet: hashtags paged by a server token, five per
 * request, and users paged by an offset, fifteen per request. Each loader returns a
 * ShareRepository task with a load type, a result hook that updates the paging state kept here,
 * and a has-more test. The user loaders hold back the last user of each page as a placeholder,
 * which the fragment shows on the load-more row.
 */
package com.norvotro.alligator.edit.sendoption;

import android.app.Application;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.alligator.framework.widget.recyclerview.BaseSectionLoadAdapter;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.ui.share.ShareRepository;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import java.util.ArrayList;
import java.util.List;

public class ShareSnapViewModel extends BaseViewModel {
    /**
     * User page size; offset advances by this amount on each user result.
     */
    private static final int COUNT = 15;
    public final ObservableField<BaseSectionLoadAdapter> adapterField = new ObservableField<>();
    public final ObservableBoolean loading = new ObservableBoolean(true);
    public final ObservableBoolean error = new ObservableBoolean(false);
    private final ShareRepository repository = new ShareRepository();
    /**
     * Next-page token from the last hashtag result; null requests the first page.
     */
    String hashTagNextToken;
    private int offset;
    /**
     * Last user of the latest page, held back until the next page arrives or the list ends.
     */
    private User nextUserPlaceHolder;

    public ShareSnapViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * refresh=true clears the token so that the request starts from the first page; hasMore stays
     * true while a result carries a non-empty next_token.
     */
    AlligatorLoadTask<List<HashTag>> loadHashTag(boolean refresh) {
        if (refresh) {
            hashTagNextToken = null;
        }
        return repository.loadHashTagTask("", hashTagNextToken, 5)
                .loadType(refresh ? LoadType.LOAD_NEW : LoadType.LOAD_MORE)
                .hockAgResult(result -> {
                    hashTagNextToken = result.next_token;
                })
                .checkHasMore(result -> !TextUtils.isEmpty(result.next_token));
    }

    /**
     * Resets the offset and the placeholder, then trims a full page of 15 to 14 users plus one
     * held back. On a short page, such as 10 users, lastPage puts the held-back user straight
     * back, giving all 10 users and no further pages.
     */
    AlligatorLoadTask<List<User>> loadUserNew() {
        offset = 0;
        nextUserPlaceHolder = null;
        return repository.loadUser(offset, COUNT)
                .loadType(LoadType.LOAD_NEW)
                .hockAgResult(result -> {
                    offset += COUNT;
                    boolean lastPage = result.data.size() < COUNT;
                    result.data = fitPlaceHolder(result.data);
                    if (lastPage && nextUserPlaceHolder != null) {
                        result.data.add(nextUserPlaceHolder);
                        nextUserPlaceHolder = null;
                    }
                })
                .checkHasMore(result -> result.data.size() >= COUNT - (nextUserPlaceHolder != null ? 1 : 0));
    }

    /**
     * A full page yields the previous placeholder plus 14 new users and holds back the 15th. A
     * short page of 5 gives the old placeholder, users 1 to 4, then user 5 appended, and clears
     * the placeholder.
     */
    AlligatorLoadTask<List<User>> loadUserMore() {
        return repository.loadUser(offset, COUNT)
                .loadType(LoadType.LOAD_MORE)
                .hockAgResult(result -> {
                    offset += COUNT;
                    if (result.data.size() < COUNT) {
                        List<User> list = fitPlaceHolder(result.data);
                        if (nextUserPlaceHolder != null && !list.contains(nextUserPlaceHolder)) {
                            list.add(nextUserPlaceHolder);
                        }
                        nextUserPlaceHolder = null;
                        result.data = list;
                    } else {
                        result.data = fitPlaceHolder(result.data);
                    }
                })
                .checkHasMore(result -> result.data.size() >= COUNT - (nextUserPlaceHolder != null ? 1 : 0));
    }

    // Holds back the last user of a page; it is shown as the avatar of the load-more row
    // and put at the front of the next page.
    private List<User> fitPlaceHolder(List<User> list) {
        List<User> users = new ArrayList<>();
        if (nextUserPlaceHolder != null) {
            users.add(nextUserPlaceHolder);
            nextUserPlaceHolder = null;
        }
        // Lists of zero or one user pass through whole, so nothing is held back: for example, [a]
        // with placeholder p becomes [p, a].
        if (list.size() >= 2) {
            nextUserPlaceHolder = list.get(list.size() - 1);
            users.addAll(list.subList(0, list.size() - 1));
        } else {
            users.addAll(list);
        }
        return users;
    }

    public void setAdapter(BaseSectionLoadAdapter adapter) {
        adapterField.set(adapter);
    }

    User getNextPlaceholderUser() {
        return nextUserPlaceHolder;
    }
}
