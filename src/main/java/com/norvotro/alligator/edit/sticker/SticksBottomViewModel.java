/*
 * Shared view model for the sticker panel. It exposes one-shot commands that the fragment observes
 * to open search or the album. It also runs the repository's collect or remove task and reports
 * the outcome with a toast.
 */
package com.norvotro.alligator.edit.sticker;

import android.app.Application;
import android.support.annotation.NonNull;

import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.SingleLiveEvent;

public class SticksBottomViewModel extends BaseViewModel {

    private final StickerRepository repository = new StickerRepository();
    public final SingleLiveEvent<Void> savedChangeCommand = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> startSearchCommand = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> toLocalCommand = new SingleLiveEvent<>();

    public SticksBottomViewModel(@NonNull Application application) {
        super(application);
    }


    void saveSticker(boolean save, StickerItem stickerItem) {
        runTask(repository.saveSticker(save, stickerItem), resource -> {
            switch (resource.status) {
                case SUCCESS:
                // A reply with no payload counts as success as well.
                case EMPTY:
                    // Fires so observers can refresh the saved list; the toast reads "saved" or
                    // "unsaved" depending on save.
                    savedChangeCommand.call();
                    UIManager.showToast(save ? "收藏成功" : "取消收藏成功");
                    break;
                case ERROR:
                    // On failure, the message from the resource is shown as is.
                    UIManager.showToast(resource.message);
                    break;
            }
        });
    }

    public void startSearch() {
        startSearchCommand.call();
    }

    public void clickToLocal() {
        toLocalCommand.call();
    }
}
