/*
 * Declares the notification operations as RepoCall results. The ProxyRepo annotation names
 * NotificationRepoImpl, whose methods have the same names and return Observables of the same
 * result types.
 */
package com.norvotro.alligator.notification;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.User;
import com.norvotro.core.mvvm.BaseRepository;
import com.norvotro.core.mvvm.ProxyRepo;
import com.norvotro.core.mvvm.RepoCall;

import java.util.List;

@ProxyRepo(NotificationRepoImpl.class)
public interface NotificationRepo extends BaseRepository {

    RepoCall<AlligatorResult<List<Message>>> loadNotification(int offset, int count);

    /**
     * The implementation sends this id as latest_notification_id to the same endpoint that
     * loadNotification uses.
     */
    RepoCall<AlligatorResult<List<Message>>> loadUnread(String latestNotificationId);

    RepoCall<AlligatorResult<Object>> readNotification(String notificationId);

    RepoCall<AlligatorResult<List<User>>> notificationUsers(String notificationId);
}
