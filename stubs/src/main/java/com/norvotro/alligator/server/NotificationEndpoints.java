/*
 * Notification endpoints of the app's server stand-in (see AlligatorServer): the unread count that
 * services.MsgPullManager polls, and marking notifications read.
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;

import static com.norvotro.alligator.server.AlligatorServer.string;

final class NotificationEndpoints {

    private NotificationEndpoints() {
    }

    static void register(AlligatorServer server) {
        server.route("GET", "notifications/unread", call -> {
            String viewer = call.requireViewer();
            Long after = notificationId(call.query("last_notification_id"));
            JsonObject unread = new JsonObject();
            unread.addProperty("count", call.store().unreadNotifications(viewer, after == null ? 0 : after));
            return AlligatorServer.Reply.of(unread);
        });
        server.route("POST", "notifications/read", call -> {
            String viewer = call.requireViewer();
            call.store().readNotifications(viewer, notificationId(string(call.json(), "notification_id")));
            return AlligatorServer.Reply.of(null);
        });
    }

    /** A notification id; null for none (the app sends the text "null" before it has seen one). */
    private static Long notificationId(String id) throws ApiError {
        if (id == null || id.isEmpty() || id.equals("null")) {
            return null;
        }
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new ApiError(AlligatorServer.BAD_REQUEST, "bad notification id", "请求格式错误");
        }
    }
}
