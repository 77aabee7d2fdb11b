/*
 * Holds activity-scoped state shared by the album activity and its pages. init reads the mode and
 * an optional album JSON from the intent, loads all of the album's snaps when an album is given,
 * and then fires initCommand. Creating goes through createFinish, which shows the name overlay,
 * and then nameCreateFinish, which hides it and calls the server. Editing needs setRemoveIds
 * before setAddIds, because setAddIds starts the save using both sets. Results go out as EventBus
 * events, and finishCommand closes the activity.
 */
package com.norvotro.alligator.profile.album;

import android.app.Application;
import android.content.Intent;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;

import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.profile.ProfileRepository;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.SingleLiveEvent;
import com.norvotro.core.mvvm.Status;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class AlbumViewModel extends BaseViewModel {
    /**
     * Bound to the layout; the activity also reads it to choose which pages to build.
     */
    public final ObservableInt type = new ObservableInt();
    /**
     * Set by createFinish and sent by nameCreateFinish; it is the create page's live set.
     */
    private Set<String> createIdList ;
    private final ProfileRepository repository = new ProfileRepository();
    final SingleLiveEvent<Void> finishCommand = new SingleLiveEvent<>() ;
    final SingleLiveEvent<Void> nextStepCommand = new SingleLiveEvent<>() ;
    final SingleLiveEvent<Boolean> showEditNameCommand = new SingleLiveEvent<>() ;
    final SingleLiveEvent<Void> initCommand = new SingleLiveEvent<>() ;

    private AlbumInfo albumInfo ;
    private Set<String> addIds ;
    private Map<String, Snap> addSnapMap ;
    private Set<String> removeIds ;
    public AlbumViewModel(@NonNull Application application) {
        super(application);
    }

    public void init(Intent intent) {
        // A missing extra means ALBUMMANAGER_ADD.
        type.set(intent.getIntExtra("TYPE",AlbumManagerActivity.ALBUMMANAGER_ADD));
        String json = intent.getStringExtra("album") ;
        albumInfo = JsonUtil.getInstance().fromJsonSafe(json, AlbumInfo.class) ;
        // With no album, the pages are built at once. With an album, they are built only after its
        // snaps load successfully; any other status never fires initCommand.
        if (albumInfo != null) {
            runTask(repository.loadAlbumAllSnap(albumInfo.getId()) , r -> {
               if (r.status == Status.SUCCESS) {
                   List<Snap> list = r.data.getSnaps() ;
                   // Replaces the album's snap list with the full list, so the remove and add
                   // pages see every snap.
                   albumInfo.setSnaps(list);
                   initCommand.call();
               }
            });
        } else {
            initCommand.call();
        }
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo ;
    }
    public void clickFinish() {
        finishCommand.call();
    }

    public void nextStep() {
        nextStepCommand.call();
    }

    void createFinish(Set<String> idList) {
        createIdList = idList ;
        // Posted rather than set directly, so the overlay appears on a later pass of the main
        // thread.
        showEditNameCommand.postValue(true);
    }

    void nameCreateCancel() {
        showEditNameCommand.postValue(false);
    }

    void nameCreateFinish(String desc) {
        // Hides the overlay before the request returns; on failure the user only sees a toast.
        showEditNameCommand.postValue(false);
        runTask(repository.createAlbum(desc, createIdList), r -> {
            if (r.status == Status.SUCCESS) {
                finishCommand.call();
                EventBus.getDefault().post(new Events.AlbumInfoCreateEvent(r.data));
            } else if (r.status == Status.ERROR) {
                UIManager.showToast(r.message);
            }
        }) ;

    }

    void setRemoveIds(Set<String> removeIds) {
        this.removeIds = removeIds ;
    }

    void setAddIds(Set<String> addIds, Map<String, Snap> addSnapMap) {
        this.addIds = addIds ;
        this.addSnapMap = addSnapMap ;
        // The save starts here, so removeIds must already be set; in edit mode the remove page
        // runs nextStep first.
        editAlbum();
    }

    private void editAlbum() {
        // Needs albumInfo to be non-null, so editing requires an album in the intent.
        runTask(repository.editAlbum(addIds, removeIds, albumInfo.getId()), r -> {
            if (r.status == Status.SUCCESS) {
                finishCommand.call();
                List<Snap> list = albumInfo.getSnaps();
                // Walks backwards so that removing an item does not skip the one after it.
                for (int i = list.size() - 1; i >= 0; i--) {
                    Snap snap = list.get(i) ;
                    if (removeIds.contains(snap.getId())) {
                        list.remove(snap);
                    }
                }
                // New snaps are added to the list only when every old snap was removed. Example:
                // with album [a, b], remove {a, b} and add {c}, the list becomes [c]. With remove
                // {a} instead, the list stays [b].
                if (list.size() == 0) {
                    for (String id : addIds) {
                        Snap snap =addSnapMap.get(id) ;
                        if (snap != null) {
                            list.add(snap) ;
                        }
                    }
                }
                // The album returned by the server is given the locally updated list before it is
                // broadcast.
                r.data.setSnaps(list);
                EventBus.getDefault().post(new Events.AlbumInfoChangeEvent(r.data));
            } else if (r.status == Status.EMPTY) {
                finishCommand.call();
                EventBus.getDefault().post(new Events.AlbumInfoDeleteEvent(albumInfo));
            } else if (r.status == Status.ERROR) {
                UIManager.showToast(r.message);
            }
        });

    }
}
