/*
 * Pages trending GIFs from StickerRepository by offset and pushes them into whatever adapter the
 * fragment has placed in adapterField. loadNew resets the offset to zero and replaces the adapter
 * data; loadMore continues from the stored offset and then appends, ends or marks the load-more
 * row as failed. A response counts as valid only with non-null pagination, data and meta and a
 * meta status of 200; anything else takes the same path as a network error. showLoading is raised
 * only by init, so it covers the first load.
 */
package com.norvotro.alligator.edit.sticker;

import android.app.Application;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;

import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.model.giphy.GiphyResult;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.core.mvvm.BaseViewModel;

public class HotStickerViewModel extends BaseViewModel {

    /**
     * May be empty; in that case page results are parsed and the offset advances, but nothing is
     * displayed.
     */
    public final ObservableField<BaseQuickAdapter> adapterField = new ObservableField<>();
    public final ObservableBoolean showLoading = new ObservableBoolean();
    private final StickerRepository repository = new StickerRepository();
    /**
     * Offset of the next page, set to the last response's offset plus its count.
     */
    private int offset = 0;

    public HotStickerViewModel(@NonNull Application application) {
        super(application);
    }

    public void init() {
        showLoading.set(true);
        loadNew();
    }

    public void loadNew() {
        // A refresh always restarts from the first page, whatever loadMore reached.
        offset = 0;
        repository.loadHotGif(offset)
                .subscribe(new ObserverAdapter<GiphyResult>() {
                    @Override
                    public void onError(Throwable e) {
                        showLoading.set(false);
                        UIManager.showToast("load gif fail");
                    }

                    @Override
                    public void onNext(GiphyResult giphyResult) {
                        showLoading.set(false);
                        if (giphyResult == null ||
                                giphyResult.getPagination() == null ||
                                giphyResult.getData() == null ||
                                giphyResult.getMeta() == null ||
                                giphyResult.getMeta().getStatus() != 200
                                ) {
                            // Invoked directly so that an invalid response hides the loading state
                            // and shows the same toast as a network failure.
                            onError(new Exception("load gif fail"));
                        } else {
                            // For example, a first page with offset 0 and count 25 makes the next
                            // loadMore request offset 25.
                            offset = giphyResult.getPagination().getOffset() +
                                    giphyResult.getPagination().getCount();

                            BaseQuickAdapter adapter = adapterField.get();
                            if (adapter != null) {
                                adapter.setNewData(giphyResult.getData());
                            }
                        }
                    }
                });
    }

    public void loadMore() {
        repository.loadHotGif(offset)
                .subscribe(new ObserverAdapter<GiphyResult>() {
                    @Override
                    public void onError(Throwable e) {
                        UIManager.showToast("load gif fail");
                        // Marks the row as failed, which lets the adapter offer another loadMore
                        // from the unchanged offset.
                        BaseQuickAdapter adapter = adapterField.get();
                        if (adapter != null) {
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onNext(GiphyResult giphyResult) {
                        if (giphyResult == null ||
                                giphyResult.getPagination() == null ||
                                giphyResult.getData() == null ||
                                giphyResult.getMeta() == null ||
                                giphyResult.getMeta().getStatus() != 200
                                ) {
                            onError(new Exception("load gif fail"));
                        } else {
                            // Advanced even when the page is empty; the row is ended in that case,
                            // so no further request uses it.
                            offset = giphyResult.getPagination().getOffset() +
                                    giphyResult.getPagination().getCount();
                            BaseQuickAdapter adapter = adapterField.get();
                            if (adapter != null) {
                                // An empty page means Giphy has no more: the load-more row ends there.
                                if (giphyResult.getData().isEmpty()) {
                                    adapter.loadMoreEnd();
                                } else {
                                    adapter.addData(giphyResult.getData());
                                }
                            }
                        }
                    }
                });
    }
}
