package com.norvotro.alligator.edit.music;

import android.app.Application;
import android.support.annotation.NonNull;

import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import java.util.List;

/**
 * Keeps one paging offset in this view model, shared by every list load. Each load asks for 20
 * items, and the lambda given to hackResult advances offset by 20. A fresh load resets offset to
 * 0, so a first page is requested at 0 and the next at 20 once the lambda has run.
 */
public class BgmViewModel extends BaseViewModel {

    private final BgmRepository repository = new BgmRepository();

    private int offset;


    public BgmViewModel(@NonNull Application application) {
        super(application);
    }

    AlligatorLoadTask<List<Bgm>> loadNewBgmTask(boolean isHot) {
        offset = 0;
        // The repository captures offset now, so the increment affects only the next request
        // built.
        return repository.loadBgmListByType(offset, 20, getSort(isHot)).loadType(LoadType.LOAD_NEW).hackResult((bgms) -> offset += 20);
    }

    AlligatorLoadTask<List<Bgm>> loadMoreBgmTask(boolean isHot) {
        return repository.loadBgmListByType(offset, 20, getSort(isHot)).loadType(LoadType.LOAD_MORE).hackResult((bgms) -> offset += 20);
    }

    /**
     * true resets to offset 0 and tags the task LOAD_NEW; false continues from offset and tags it
     * LOAD_MORE.
     */
    AlligatorLoadTask<List<Bgm>> loadNewBgmTaskBySaved(boolean reloadData) {
        if (reloadData) {
            offset = 0;
        }
        return repository.loadBgmListBySaved(offset, 20).loadType(reloadData ? LoadType.LOAD_NEW : LoadType.LOAD_MORE).hackResult((bgms) -> offset += 20);
    }

    AlligatorLoadTask<List<Bgm>> loadNewBgmTaskByMine(boolean reloadData) {
        if (reloadData) {
            offset = 0;
        }
        return repository.loadBgmListByMine(offset, 20).loadType(reloadData ? LoadType.LOAD_NEW : LoadType.LOAD_MORE).hackResult((bgms) -> offset += 20);
    }

    AlligatorLoadTask<Object> collectBgm(String id, boolean isCollect) {
        return repository.saveBgm(id, isCollect);
    }


    /**
     * Gives the sort key sent as the "sort" parameter.
     */
    String getSort(boolean isHot) {
        return isHot ? "hot" : "new";
    }
}
