/*
 * Keeps the paging state for the search screen and the users gathered from the default list.
 * Default pages are offset-based: each success appends its users to data and advances
 * defaultOffset by 20. Keyword search pages follow the server's next_token. The gathered default
 * users back loadLocalByKey, which filters them by nickname on an io thread and posts the result
 * to localByKey on the main thread.
 */
package com.norvotro.alligator.search;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchViewModel extends BaseViewModel {

    private final SearchRepository repository = new SearchRepository();

    /**
     * Offset of the next default page. It grows by 20 per successful page, whatever the number of
     * users received.
     */
    private int defaultOffset;
    private String searchNextToken;
    final MutableLiveData<List<User>> localByKey = new MutableLiveData<>();
    /**
     * Only default-list pages are added here, so the local filter never sees keyword search
     * results.
     */
    private final List<User> data = new ArrayList<>();

    public SearchViewModel(@NonNull Application application) {
        super(application);
    }

    AlligatorLoadTask<List<User>> loadDefaultDataNew() {
        defaultOffset = 0;
        data.clear();
        // A new load starts at offset 0. After its success defaultOffset is 20, so the next
        // load-more asks for offset 20 and then 40.
        return repository.loadDefaultData(20, defaultOffset)
                .loadType(LoadType.LOAD_NEW)
                .hackResult(data -> {
                    this.data.addAll(data);
                    defaultOffset += 20;
                })
                .checkHasMore(data -> data.data.size() >= 20);
    }

    AlligatorLoadTask<List<User>> loadDefaultDataMore() {
        return repository.loadDefaultData(20, defaultOffset)
                .loadType(LoadType.LOAD_MORE)
                .hackResult(d -> {
                    data.addAll(d);
                    defaultOffset += 20;
                })
                .checkHasMore(data -> data.data.size() >= 20);
    }

    AlligatorLoadTask<List<User>> searchUserByKeyNew(String key) {
        // Resetting the token to "" makes the request fetch the first page and drops any token
        // left from an earlier keyword.
        searchNextToken = "";
        return repository.searchUserByKey(key, searchNextToken, 20)
                .loadType(LoadType.LOAD_NEW)
                .hockAgResult(data -> {
                    searchNextToken = data.next_token;
                })
                .checkHasMore(data -> !TextUtils.isEmpty(searchNextToken));
    }

    AlligatorLoadTask<List<User>> searchUserByKeyMore(String key) {
        return repository.searchUserByKey(key, searchNextToken, 20)
                .loadType(LoadType.LOAD_MORE)
                .hockAgResult(data -> {
                    searchNextToken = data.next_token;
                })
                .checkHasMore(data -> !TextUtils.isEmpty(searchNextToken));
    }

    void loadLocalByKey(String key) {
        // A copy of data is filtered, so the io thread does not iterate the list that later page
        // loads append to.
        Observable.just(new ArrayList<>(data))
                .map(data -> {
                    List<User> list = new ArrayList<>();
                    if (!TextUtils.isEmpty(key)) {
                        for (User user : data) {
                            // The match is a case-insensitive substring test. Key "Al" matches the
                            // nickname "alice" but not "bob".
                            if (user.getNickname().toLowerCase().contains(key.toLowerCase())) {
                                list.add(user);
                            }
                        }
                    } else {
                        list = new ArrayList<>(data);
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<List<User>>() {
                    @Override
                    public void onNext(List<User> users) {
                        // observeOn puts this on the main thread, where setValue must be called.
                        localByKey.setValue(users);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
