/*
 * Runs a paged Giphy search for the sticker search screen and feeds the results into whatever
 * adapter the view has put in adapterField. searchNew resets the offset and replaces the adapter's
 * data with the first page. searchMore appends the page that starts at the offset left by the last
 * accepted response. Both share offset, searchKey and searchGeneration, and searchNew has to run
 * first because searchMore reuses the stored key. The generation counter lets a load-more reply
 * that started before a newer search be dropped, and finishCommand asks the view to close.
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
import com.norvotro.core.mvvm.SingleLiveEvent;

public class SearchGifStickerViewModel extends BaseViewModel {

    public final ObservableField<BaseQuickAdapter> adapterField = new ObservableField<>();
    public final ObservableBoolean showLoading = new ObservableBoolean();
    private final StickerRepository repository = new StickerRepository();
    private String searchKey;
    final SingleLiveEvent<Void> finishCommand = new SingleLiveEvent<>();
    private int offset = 0;
    /**
     * Bumped by each searchNew; searchMore captures it and ignores any reply that arrives after it
     * has changed.
     */
    private int searchGeneration = 0;

    public SearchGifStickerViewModel(@NonNull Application application) {
        super(application);
    }

    void searchNew(String searchKey) {
        this.offset = 0;
        // Incrementing here invalidates any searchMore request still in flight for the previous
        // keyword.
        this.searchGeneration++;
        this.searchKey = searchKey;
        repository.searchGif(this.searchKey, offset)
                  .subscribe(new ObserverAdapter<GiphyResult>() {
                      @Override
                      public void onNext(GiphyResult giphyResult) {
                          showLoading.set(false);
                          // A page is accepted only when pagination, data and meta are all present
                          // and meta status is 200; anything else is routed to onError.
                          if (giphyResult != null && giphyResult.getPagination() != null && giphyResult.getData() != null && giphyResult.getMeta() != null && giphyResult.getMeta().getStatus() == 200) {
                              // The next request starts where this page ended: a reply with offset
                              // 0 and count 20 sets offset to 20, so the next searchMore asks from
                              // 20.
                              offset = giphyResult.getPagination().getOffset() + giphyResult.getPagination().getCount();
                              BaseQuickAdapter adapter = adapterField.get();
                              if (adapter != null)
                                  adapter.setNewData(giphyResult.getData());
                          } else {
                              // Calling onError directly keeps the failure handling (loading off,
                              // toast) in one place.
                              onError(new Exception("load gif fail"));
                          }
                      }

                      @Override
                      public void onError(Throwable e) {
                          showLoading.set(false);
                          UIManager.showToast("load gif fail");
                      }
                  });
    }

    void searchMore() {
        // Captured before the request so the callbacks can tell whether a newer search has started
        // meanwhile.
        final int generation = searchGeneration;
        repository.searchGif(searchKey, offset)
                  .subscribe(new ObserverAdapter<GiphyResult>() {
                      @Override
                      public void onNext(GiphyResult giphyResult) {
                          if (generation != searchGeneration)
                              return;
                          if (giphyResult != null && giphyResult.getPagination() != null && giphyResult.getData() != null && giphyResult.getMeta() != null && giphyResult.getMeta().getStatus() == 200) {
                              // Same offset arithmetic as in searchNew: offset 20 with count 20
                              // moves the cursor to 40.
                              offset = giphyResult.getPagination().getOffset() + giphyResult.getPagination().getCount();
                              BaseQuickAdapter adapter = adapterField.get();
                              if (adapter != null && giphyResult.getData().isEmpty())
                                  // An empty page means Giphy has no more: the load-more row ends there.
                                  adapter.loadMoreEnd();
                              else if (adapter != null)
                                  adapter.addData(giphyResult.getData());
                          } else {
                              onError(new Exception("load gif fail"));
                          }
                      }

                      @Override
                      public void onError(Throwable e) {
                          // Stale failures are dropped too, so an old request cannot toast or mark
                          // load-more failed over a newer search.
                          if (generation != searchGeneration)
                              return;
                          UIManager.showToast("load gif fail");
                          // Tells the adapter that this load-more attempt failed, instead of
                          // leaving its load-more row pending.
                          BaseQuickAdapter adapter = adapterField.get();
                          if (adapter != null)
                              adapter.loadMoreFail();
                      }
                  });
    }

    public void finish() {
        finishCommand.call();
    }
}
