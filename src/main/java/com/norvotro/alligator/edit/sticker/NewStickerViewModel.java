/*
 * Pages the newest stickers from StickerRepository.loadNewSticker for NewStickerFragment. loadNew
 * clears the token and requests the first page. loadMore requests with the token that the previous
 * result stored, so it depends on an earlier load having returned. init raises showLoading, and
 * the fragment clears it on success.
 */
package com.norvotro.alligator.edit.sticker;

import android.app.Application;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;

import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import java.util.List;

public class NewStickerViewModel extends BaseViewModel {
    public final ObservableField<BaseQuickAdapter> adapterField = new ObservableField<>();
    public final ObservableBoolean showLoading = new ObservableBoolean();

    private final StickerRepository repository = new StickerRepository();
    /**
     * Written by each result hook and read by the next loadMore.
     */
    private String next_token;

    public NewStickerViewModel(@NonNull Application application) {
        super(application);
    }

    public void init() {
        this.showLoading.set(true);
    }

    public AlligatorLoadTask<List<StickerItem>> loadNew() {
        next_token = null;
        // In both loads, 20 or more items means more pages: a page of 20 keeps paging open and a
        // page of 19 ends it.
        return this.repository.loadNewSticker(next_token)
                .loadType(LoadType.LOAD_NEW)
                .checkHasMore(listAgResult -> listAgResult.data.size() >= 20)
                .hockAgResult(stickerItemAgResult -> next_token = stickerItemAgResult.next_token);
    }

    public AlligatorLoadTask<List<StickerItem>> loadMore() {
        return this.repository.loadNewSticker(next_token)
                .loadType(LoadType.LOAD_MORE)
                .checkHasMore(listAgResult -> listAgResult.data.size() >= 20)
                .hockAgResult(stickerItemAgResult -> next_token = stickerItemAgResult.next_token);
    }
}
