/*
 * Notification endpoints of the app's server stand-in (see AlligatorServer): the user's
 * notifications (the app's Message JSON, newest first) paged by cursors both ways, the users of
 * one notification, deleting one, the unread counts that services.MsgPullManager polls (with the
 * new recommended users and those who joined through the user's invite, see ShareEndpoints), and
 * marking notifications read (each one up to the id sent).
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;
import com.norvotro.alligator.server.AlligatorServer.Reply;

import java.util.ArrayList;
import java.util.List;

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
            synchronized (call.store()) {
                unread.addProperty("explore_user_count", ShareEndpoints.newRecommendations(call.store(), viewer));
                unread.addProperty("active_count", call.store().invitedCount(viewer));
            }
            return Reply.of(unread);
        });
        server.route("POST", "notifications/read", call -> {
            String viewer = call.requireViewer();
            call.store().readNotifications(viewer, notificationId(string(call.json(), "notification_id")));
            return Reply.of(null);
        });
        server.route("GET", "notifications", call -> {
            String viewer = call.requireViewer();
            Long newer = notificationId(call.query("pre_id"));
            if (newer == null) {
                newer = notificationId(call.query("latest_notification_id"));
            }
            Long older = notificationId(call.query("next_id"));
            ServerStore store = call.store();
            synchronized (store) {
                return Reply.of(page(store, viewer, newer, older, call.intQuery("count", 16)));
            }
        });
        server.route("GET", "notifications/users", call -> {
            String viewer = call.requireViewer();
            synchronized (call.store()) {
                JsonObject notification = find(call.store(), viewer, call.query("notification_id"));
                return Reply.of(render(call.store(), notification, viewer).get("from_users"));
            }
        });
        server.route("DELETE", "notifications/{id}", call -> {
            String viewer = call.requireViewer();
            synchronized (call.store()) {
                call.store().notifications.get(viewer).remove(find(call.store(), viewer, call.path("id")));
            }
            return Reply.of(null);
        });
    }

    /**
     * Newest first, at most count: the ones just newer than newer when it is given (so that the
     * next page after them starts where this one ends), else the newest ones older than older
     * (all when it is null).
     */
    private static JsonArray page(ServerStore store, String viewer, Long newer, Long older, int count) {
        List<JsonObject> all = store.notifications.getOrDefault(viewer, new ArrayList<>());
        List<JsonObject> page = new ArrayList<>();
        if (newer != null) {
            for (JsonObject notification : all) {
                if (id(notification) > newer && page.size() < count) {
                    page.add(0, notification);
                }
            }
        } else {
            for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
                if (older == null || id(all.get(i)) < older) {
                    page.add(all.get(i));
                }
            }
        }
        JsonArray json = new JsonArray();
        for (JsonObject notification : page) {
            json.add(render(store, notification, viewer));
        }
        return json;
    }

    /** The notification as the viewer reads it now: whether it is read, and its users as they are now. */
    private static JsonObject render(ServerStore store, JsonObject notification, String viewer) {
        JsonObject json = notification.deepCopy();
        json.addProperty("is_read", id(notification) <= store.notificationsRead.getOrDefault(viewer, 0L));
        JsonArray users = new JsonArray();
        if (notification.has("from_users")) {
            for (JsonElement user : notification.getAsJsonArray("from_users")) {
                users.add(store.userJson(string(user.getAsJsonObject(), "id"), viewer));
            }
        }
        json.add("from_users", users);
        return json;
    }

    private static JsonObject find(ServerStore store, String viewer, String id) throws ApiError {
        for (JsonObject notification : store.notifications.getOrDefault(viewer, new ArrayList<>())) {
            if (notification.get("id").getAsString().equals(id)) {
                return notification;
            }
        }
        throw new ApiError(AlligatorServer.NOT_FOUND, "notification not found", "通知不存在");
    }

    private static long id(JsonObject notification) {
        return notification.get("id").getAsLong();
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
