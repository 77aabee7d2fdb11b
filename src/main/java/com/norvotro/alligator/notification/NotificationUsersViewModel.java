/*
 * Loads the users attached to one notification message by delegating to a NotificationRepository
 * that each view model creates for itself.
 */
package com.norvotro.alligator.notification;

import android.app.Application;
import android.support.annotation.NonNull;

import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;

import java.util.List;

public class NotificationUsersViewModel extends BaseViewModel {

    private final NotificationRepository repository;
    public NotificationUsersViewModel(@NonNull Application application) {
        super(application);
        repository = new NotificationRepository();
    }


    /**
     * The repository task is returned without adding cache or load-type settings, unlike the paged
     * loads in NotificationViewModel.
     */
    public AlligatorLoadTask<List<User>> load(String msgId) {
        return repository.notificationUsers(msgId);
    }
}
