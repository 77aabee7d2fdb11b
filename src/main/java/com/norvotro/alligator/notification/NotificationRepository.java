/*
 * Builds the network requests behind the notification screen. The list calls return
 * AlligatorLoadTask objects whose loadFromNet sends the request as LiveData when the task runs.
 * readNotification instead returns an RxJava Observable that runs on the io scheduler and delivers
 * on the main thread.
 */
package com.norvotro.alligator.notification;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class NotificationRepository extends BaseRepo {

    /**
     * A page of notifications around the given ids; null ids are still put into the parameter map.
     */
    public AlligatorLoadTask<List<Message>> loadNotification(String pre_id, String next_id, int count) {

        return new AlligatorLoadTask<List<Message>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Message>>>> loadFromNet() {
                Map<String, Object> params = new HashMap<>();
                params.put("pre_id", pre_id);
                params.put("next_id", next_id);
                params.put("count", count);
                return AlligatorHttpService.alligatorAPI.loadNotification(params).asLiveData();
            }
        };
    }

    /**
     * Uses the same list endpoint as loadNotification, but sends only latest_notification_id, so
     * the server gets no paging ids and no count.
     */
    public AlligatorLoadTask<List<Message>> loadUnread(String last_id) {

        return new AlligatorLoadTask<List<Message>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Message>>>> loadFromNet() {
                Map<String, Object> params = new HashMap<>();
                params.put("latest_notification_id", last_id);
                return AlligatorHttpService.alligatorAPI.loadNotification(params).asLiveData();
            }
        };
    }

    public Observable<AlligatorResult<Object>> readNotification(String notification_id) {
        // JSONObject.quote wraps the id in quotes and escapes it, so quotes or backslashes in the
        // id cannot break the JSON body.
        String rawJson = "{\n" +
                "    \"notification_id\":" + JSONObject.quote(notification_id) +
                "}";

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                rawJson);

        return AlligatorHttpService.alligatorAPI.readNotification(requestBody).asObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks for the users behind one notification; the request is only sent when the returned task
     * runs.
     */
    public AlligatorLoadTask<List<User>> notificationUsers(String notification_id) {

        return new AlligatorLoadTask<List<User>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<User>>>> loadFromNet() {
                return AlligatorHttpService.alligatorAPI.notificationUsers(notification_id).asLiveData();
            }
        };
    }
}
