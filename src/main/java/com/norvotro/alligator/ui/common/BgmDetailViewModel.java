/*
 * Supplies the detail screen's load tasks, all built by BgmRepository, and keeps pagination state
 * for the two timelines. A LOAD_NEW call clears the cursor for its sort. Each reply stores the
 * server's next_token, which the following LOAD_MORE call for that sort sends.
 */
package com.norvotro.alligator.ui.common;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import java.util.List;

public class BgmDetailViewModel extends BaseViewModel {

    private final BgmRepository repository = new BgmRepository();

    /**
     * Cursors returned by the server for the next page of the recent [0] and hot [1] timelines;
     * null means start from the first page, empty that there is no next page.
     */
    private final String[] next_token = new String[2];

    public BgmDetailViewModel(@NonNull Application application) {
        super(application);
    }


    AlligatorLoadTask<Bgm> loadBgmDetail(String id) {
        return repository.loadBgm(id);
    }

    AlligatorLoadTask<List<Snap>> loadBgmTlNew(boolean hot, String id) {
        // Index 1 is hot and 0 is recent; clearing the cursor makes a refresh start again from the
        // first page.
        next_token[hot ? 1 : 0] = null;
        // Pages hold 20 items; after each reply the cursor is saved, and more pages are reported
        // only while it is non-empty.
        return repository.loadBgmTimeLine(hot,id, null, 20)
                .loadType(LoadType.LOAD_NEW)
                .hockAgResult(obj -> next_token[hot ? 1 : 0] = obj.next_token)
                .checkHasMore(obj -> !TextUtils.isEmpty(obj.next_token));
    }

    AlligatorLoadTask<List<Snap>> loadBgmTlMore(boolean hot, String id) {
        // Example: if the last hot reply carried next_token "t2", this requests the hot timeline
        // from "t2"; if that token had come back empty, checkHasMore would already have reported
        // no more pages.
        return repository.loadBgmTimeLine(hot,id, next_token[hot ? 1 : 0], 20)
                .loadType(LoadType.LOAD_MORE)
                .hockAgResult(obj -> next_token[hot ? 1 : 0] = obj.next_token)
                .checkHasMore(obj -> !TextUtils.isEmpty(obj.next_token));
    }

    AlligatorLoadTask<Object> collect(String id, boolean action) {
        // action true collects the track and false removes it.
        return repository.saveBgm(id, action);
    }

}
