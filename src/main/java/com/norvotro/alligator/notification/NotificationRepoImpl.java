/*
 * Sends notification requests. Both list methods call one endpoint, one by offset and count and
 * the other by the latest seen id, and decorate every returned message before passing the result
 * on. Marking a notification read posts a hand-built JSON body, and the user lookup passes the id
 * straight through.
 */
package com.norvotro.alligator.notification;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepositoryImpl;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NotificationRepoImpl extends BaseRepositoryImpl {

    public Observable<AlligatorResult<List<Message>>> loadNotification(int offset, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        params.put("count", count);
        // The map step runs decorateContent on each message, so subscribers receive decorated
        // content. A null data list passes through untouched.
        return AlligatorHttpService.alligatorAPI.loadNotification(params).map(r -> {
            if (r.data != null) {
                for (Message m : r.data) {
                    m.decorateContent();
                }
            }
            return r;
        });
    }

    public Observable<AlligatorResult<List<Message>>> loadUnread(String latestId) {
        Map<String, Object> params = new HashMap<>();
        params.put("latest_notification_id", latestId);
        // Same endpoint and decoration as loadNotification; only the parameter key differs.
        return AlligatorHttpService.alligatorAPI.loadNotification(params).map(r -> {
            if (r.data != null) {
                for (Message m : r.data) {
                    m.decorateContent();
                }
            }
            return r;
        });
    }

    public Observable<AlligatorResult<Object>> readNotification(String notificationId) {
        // escape backslashes and quotes so the id cannot break out of the JSON string
        String escapedId = notificationId == null ? null
                : notificationId.replace("\\", "\\\\").replace("\"", "\\\"");

        // Example: the id a"b becomes a\"b, giving {"notification_id":"a\"b"}. A null id produces
        // the text null inside the quotes.
        String content = "{\n" +
                "    \"notification_id\":\"" + escapedId + "\"}";

        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(jsonType, content);

        // The body is sent as application/json with UTF-8 encoding.
        return AlligatorHttpService.alligatorAPI.readNotification(body);
    }

    public Observable<AlligatorResult<List<User>>> notificationUsers(String notificationId) {
        return AlligatorHttpService.alligatorAPI.notificationUsers(notificationId);
    }

}
