/*
 * Builds the pages for the recent-and-saved sticker grid from StickerRepository.loadSavedSticker.
 * loadNew resets the paging token, rebuilds the history section from StickerRecentManager and puts
 * it in front of the first saved page. loadMore asks for the next page with the token that the
 * previous result stored. The observable fields are set by MineStickerFragment.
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

import java.util.ArrayList;
import java.util.List;

public class MineStickerViewModel extends BaseViewModel {
    public final ObservableField<BaseQuickAdapter> adapterField = new ObservableField<>();
    public final ObservableBoolean showLoading = new ObservableBoolean();
    public final ObservableBoolean showError = new ObservableBoolean();
    public final ObservableBoolean showEmpty = new ObservableBoolean();

    private final StickerRepository repository = new StickerRepository();

    /**
     * Rebuilt by each loadNew; its items are added by reference to the front of the first page.
     */
    private final List<StickerItem> historyStickerList = new ArrayList<>();
    private final List<StickerItem> savedStickerList=new ArrayList<>();
    /**
     * Written by every result hook and read by the next loadMore; loadNew sets it to null to
     * request the first page.
     */
    private String next_token;

    public MineStickerViewModel(@NonNull Application application) {
        super(application);
    }

    public AlligatorLoadTask<List<StickerItem>> loadNew() {
        this.refreshHistory();
        next_token = null;
        // A page of 20 or more items counts as having more, so 20 keeps paging open and 19 ends
        // it.
        return this.repository.loadSavedSticker(next_token)
                .loadType(LoadType.LOAD_NEW)
                .checkHasMore(listAgResult -> listAgResult.data.size()>=20)
                .hackResult(list -> {
                    // The saved label item is added only when saved items exist, but the history
                    // label from refreshHistory is always present. Example: 2 history ids and 3
                    // saved items give [history label, h1, h2, saved label, s1, s2, s3]. No
                    // history and no saved items give just [history label].
                    if (list.size()>0){
                        list.add(0,new StickerItem(true,"我的收藏"));
                    }
                    list.addAll(0,historyStickerList);


                }).hockAgResult(stickerItemAgResult -> next_token = stickerItemAgResult.next_token);
    }

    private void refreshHistory() {
        historyStickerList.clear();
        List<String> historys= StickerRecentManager.instance().loadHistory();
        // The label item is added even when there are no history ids.
        historyStickerList.add(new StickerItem(true,"最近使用"));
        for(String id:historys){
            historyStickerList.add(new StickerItem(id));
        }
    }

    public AlligatorLoadTask<List<StickerItem>> loadMore() {
        return this.repository.loadSavedSticker(next_token)
                .loadType(LoadType.LOAD_MORE)
                .checkHasMore(listAgResult -> listAgResult.data.size()>=20)
                .hockAgResult(stickerItemAgResult -> next_token = stickerItemAgResult.next_token);
    }
}
