/*
 * Drives the paged notification list through three loads that share two cursors. loadNew fetches
 * with empty cursors and caches the response. loadUnread sends pre_id as the first cursor, and
 * loadMore sends next_id as the second. pre_id holds the first message's id from the latest
 * non-empty loadNew or loadUnread result, and next_id holds the last message's id from the latest
 * non-empty loadNew or loadMore result. Both cursors stay null until a load returns messages, so
 * loadNew is the call that seeds them.
 */
package com.norvotro.alligator.notification;

import android.app.Application;
import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.services.MsgPullManager;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;

import java.util.List;

public class NotificationViewModel extends BaseViewModel {
    /**
     * This value is also copied to MsgPullManager through updateLastId.
     */
    private String pre_id;
    private String next_id;
    private final NotificationRepository repository;
    public NotificationViewModel(@NonNull Application application) {
        super(application);
        repository = new NotificationRepository();
    }

    public AlligatorLoadTask<List<Message>> loadNew() {
        // The TypeToken gives the cache the full generic type AlligatorResult<List<Message>> for
        // deserialization, which List.class alone would lose to type erasure.
        return repository.loadNotification("", "", 16)
                .cache("notification_cache",
                        true, new TypeToken<AlligatorResult<List<Message>>>(){}.getType())
                .loadType(LoadType.LOAD_NEW)
                .hackResult(messages -> {
                    int size = messages.size();
                    // Every message is decorated, from last to first, before the cursors are read
                    // from the list.
                    for (int i = size - 1; i >=0; i--) {
                        Message message = messages.get(i);
                        message.decorateContent();
                    }
                    // Index 0 becomes pre_id and the last index becomes next_id; for ids a, b, c,
                    // pre_id is a and next_id is c.
                    if (!messages.isEmpty()) {
                        updateLastId((messages.get(0)).getId());
                    }
                    if (messages.size() > 0) {
                        next_id = (messages.get(messages.size() - 1)).getId();
                    }
                });
    }

    public AlligatorLoadTask<List<Message>> loadUnread() {
        return repository.loadNotification(pre_id, "", 16)
                .loadType(LoadType.LOAD_PRE)
                .hackResult(messages -> {
                    int size = messages.size();
                    for (int i = size - 1; i >=0; i--) {
                        Message message = messages.get(i);
                        message.decorateContent();
                    }
                    // An empty result leaves pre_id unchanged, so the next call sends the same
                    // cursor again.
                    if (!messages.isEmpty()) {
                        updateLastId((messages.get(0)).getId());
                    }
                });
    }

    public AlligatorLoadTask<List<Message>> loadMore() {
        return repository.loadNotification("", next_id, 16)
                .loadType(LoadType.LOAD_MORE)
                .hackResult(messages -> {
                    int size = messages.size();
                    for (int i = size - 1; i >=0; i--) {
                        Message message = messages.get(i);
                        message.decorateContent();
                    }
                    // An empty result leaves next_id unchanged, so a further loadMore repeats the
                    // same request.
                    if (!messages.isEmpty()) {
                        next_id = (messages.get(messages.size() - 1)).getId();
                    }
                });
    }

    public void readStatus(String message_id) {
        // The subscribe handlers are empty, so both the result and any error are discarded.
        repository.readNotification(message_id)
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>(){
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AlligatorResult<Object> result) {

                    }
                });
    }

    private void updateLastId(String pre_id) {
        this.pre_id = pre_id;
        // The same id is passed to the MsgPullManager singleton so that it tracks the same cursor.
        MsgPullManager.instance().updateLastNotificationId(pre_id);
    }


}
