/*
 * Profile endpoints of the app's server stand-in (see AlligatorServer): saving the own profile,
 * a user's snaps, followers and followed users, following and unfollowing (a follow gives the
 * followed user a follow notification; follows while it is unread join it, one notification with
 * its users), binding and unbinding the third-party sign-ins, and image uploads (kept as served
 * media).
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;
import com.norvotro.alligator.server.AlligatorServer.Call;
import com.norvotro.alligator.server.AlligatorServer.Part;
import com.norvotro.alligator.server.AlligatorServer.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.norvotro.alligator.server.AlligatorServer.string;

final class ProfileEndpoints {

    static final int ALREADY_BOUND = 10006;

    private ProfileEndpoints() {
    }

    static void register(AlligatorServer server) {
        server.route("POST", "users/profile", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            String nickname = string(body, "nickname");
            if (nickname != null && nickname.trim().isEmpty()) {
                throw new ApiError(AlligatorServer.BAD_REQUEST, "empty nickname", "昵称不能为空");
            }
            ServerStore store = call.store();
            synchronized (store) {
                ServerStore.UserRecord user = store.users.get(viewer);
                user.nickname = nickname != null ? nickname.trim() : user.nickname;
                user.bio = body.has("bio") ? string(body, "bio") : user.bio;
                user.avatarUrl = body.has("avatar_url") ? string(body, "avatar_url") : user.avatarUrl;
                return Reply.of(store.userJson(viewer, viewer));
            }
        });
        server.route("GET", "users/snaps", call -> {
            String viewer = call.requireViewer();
            ServerStore store = call.store();
            synchronized (store) {
                List<ServerStore.SnapRecord> snaps = store.snapsOf(user(call, call.query("user_id"), viewer));
                Collections.reverse(snaps);
                int offset = call.intQuery("next_token", 0);
                int count = call.intQuery("count", 20);
                JsonArray page = new JsonArray();
                for (ServerStore.SnapRecord snap : AlligatorServer.page(snaps, offset, count)) {
                    page.add(store.snapJson(snap, viewer));
                }
                return Reply.of(page).nextToken(AlligatorServer.nextToken(offset, count, snaps.size()));
            }
        });
        server.route("GET", "users/followers", call -> users(call, true));
        server.route("GET", "users/following", call -> users(call, false));
        server.route("POST", "follow/user", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            ServerStore store = call.store();
            synchronized (store) {
                String id = user(call, string(body, "user_id"), null);
                if ("unfollow".equals(string(body, "action"))) {
                    store.unfollow(viewer, id);
                } else if (!store.follows(viewer, id)) {
                    if (id.equals(viewer)) {
                        throw new ApiError(AlligatorServer.BAD_REQUEST, "cannot follow oneself", "不能关注自己");
                    }
                    store.follow(viewer, id);
                    followed(store, viewer, id);
                }
            }
            return Reply.of(null);
        });
        server.route("POST", "account/bind", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            String platform = body.get("qq") instanceof JsonObject ? ServerStore.QQ
                    : body.get("zhihu") instanceof JsonObject ? ServerStore.ZHIHU : ServerStore.WECHAT;
            JsonElement vouch = body.get(platform);
            String id = vouch instanceof JsonObject ? string((JsonObject) vouch,
                    platform.equals(ServerStore.QQ) ? "openid" : platform.equals(ServerStore.ZHIHU) ? "access_token" : "code")
                    : null;
            if (id == null || id.isEmpty() || id.equals("null")) {
                throw new ApiError(AlligatorServer.BAD_REQUEST, "nothing to bind", "请求格式错误");
            }
            ServerStore store = call.store();
            synchronized (store) {
                String owner = store.thirdParty.putIfAbsent(platform + ":" + id, viewer);
                if (owner != null && !owner.equals(viewer)) {
                    throw new ApiError(ALREADY_BOUND, "bound to another user", "该帐号已绑定其他用户");
                }
                store.users.get(viewer).bindings.add(platform);
                return Reply.of(store.userJson(viewer, viewer));
            }
        });
        server.route("POST", "account/unbind", call -> {
            String viewer = call.requireViewer();
            String type = string(call.json(), "type");
            String platform = "QQ".equals(type) ? ServerStore.QQ : "WX".equals(type) ? ServerStore.WECHAT
                    : "ZH".equals(type) ? ServerStore.ZHIHU : null;
            ServerStore store = call.store();
            synchronized (store) {
                if (platform == null || !store.users.get(viewer).bindings.remove(platform)) {
                    throw new ApiError(AlligatorServer.BAD_REQUEST, "not bound", "没有绑定这个帐号");
                }
                store.thirdParty.entrySet().removeIf(e -> e.getKey().startsWith(platform + ":") && e.getValue().equals(viewer));
                return Reply.of(store.userJson(viewer, viewer));
            }
        });
        server.route("POST", "upload/image", ProfileEndpoints::upload);
        server.route("POST", "upload/image_v2", ProfileEndpoints::upload);
    }

    /** The user of this id (else the other one), who must exist. */
    private static String user(Call call, String id, String otherwise) throws ApiError {
        id = id == null || id.isEmpty() ? otherwise : id;
        if (id == null || !call.store().users.containsKey(id)) {
            throw new ApiError(AlligatorServer.NOT_FOUND, "user not found", "用户不存在");
        }
        return id;
    }

    /** A page (offset, count) of the user's followers or followed users, the latest first. */
    private static Reply users(Call call, boolean followers) throws ApiError {
        String viewer = call.requireViewer();
        ServerStore store = call.store();
        synchronized (store) {
            String id = user(call, call.query("user_id"), viewer);
            List<String> ids = followers ? store.followers(id) : new ArrayList<>(store.users.get(id).following.keySet());
            Collections.reverse(ids);
            JsonArray page = new JsonArray();
            for (String user : AlligatorServer.page(ids, call.intQuery("offset", 0), call.intQuery("count", 20))) {
                page.add(store.userJson(user, viewer));
            }
            return Reply.of(page);
        }
    }

    /**
     * Tells the followed user: a follow notification, or, while one is still unread, that one
     * again as new with this follower first among its users.
     */
    static void followed(ServerStore store, String follower, String followedId) {
        List<JsonObject> notifications = store.notifications.computeIfAbsent(followedId, k -> new ArrayList<>());
        long read = store.notificationsRead.getOrDefault(followedId, 0L);
        JsonArray users = new JsonArray();
        JsonObject self = new JsonObject();
        self.addProperty("id", follower);
        users.add(self);
        for (int i = notifications.size() - 1; i >= 0; i--) {
            JsonObject unread = notifications.get(i);
            String type = string(unread, "type");
            if (unread.get("id").getAsLong() > read && ("follow".equals(type) || "multi_follow".equals(type))) {
                for (JsonElement user : notifications.remove(i).getAsJsonArray("from_users")) {
                    if (!follower.equals(string(user.getAsJsonObject(), "id"))) {
                        users.add(user);
                    }
                }
                break;
            }
        }
        String nickname = store.users.get(follower).nickname;
        JsonObject notification = new JsonObject();
        notification.addProperty("type", users.size() == 1 ? "follow" : "multi_follow");
        notification.addProperty("content", users.size() == 1 ? nickname + " 关注了你"
                : nickname + " 等 " + users.size() + " 人关注了你");
        notification.addProperty("ctime", System.currentTimeMillis() / 1000);
        notification.add("from_users", users);
        store.notify(followedId, notification);
    }

    /** Keeps the uploaded picture (the part "file") as served media; answers where (full_url). */
    private static Reply upload(Call call) throws ApiError {
        call.requireViewer();
        Part file = call.part("file");
        if (file == null || file.bytes.length == 0) {
            throw new ApiError(AlligatorServer.BAD_REQUEST, "no file", "没有上传的图片");
        }
        String extension = file.type.startsWith("image/") ? file.type.substring(6).replace("jpeg", "jpg") : "png";
        JsonObject image = new JsonObject();
        synchronized (call.store()) {
            image.addProperty("full_url", call.store().mediaUrl(call.store().addMedia(file.bytes, extension)));
        }
        return Reply.of(image);
    }
}
