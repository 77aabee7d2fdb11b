/*
 * Feed, story and message endpoints of the app's server stand-in (see AlligatorServer): the home
 * feed of stories (the viewer's own first, then the followed users' with snaps of the last day,
 * newest first), the timeline of the followed users' and own snaps, a story and its snaps, the
 * viewed-snap reports, a snap's viewers and messages, a snap's hashtags, deleting a snap, and
 * sending a message, which the receiver also gets as a notification.
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;
import com.norvotro.alligator.server.AlligatorServer.Call;
import com.norvotro.alligator.server.AlligatorServer.Reply;
import com.norvotro.alligator.server.ServerStore.HashTagRecord;
import com.norvotro.alligator.server.ServerStore.MessageRecord;
import com.norvotro.alligator.server.ServerStore.SnapRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.norvotro.alligator.server.AlligatorServer.nextToken;
import static com.norvotro.alligator.server.AlligatorServer.page;
import static com.norvotro.alligator.server.AlligatorServer.string;

final class FeedEndpoints {

    /** Another user's snap: only its author may do this. */
    static final int NOT_YOURS = 10006;

    private FeedEndpoints() {
    }

    static void register(AlligatorServer server) {
        server.route("GET", "feed/home", call -> {
            String viewer = call.requireViewer();
            ServerStore store = call.store();
            synchronized (store) {
                List<String> authors = new ArrayList<>(store.users.get(viewer).following.keySet());
                authors.removeIf(id -> store.storySnaps(id).isEmpty());
                authors.sort(Comparator.comparingLong((String id) -> newest(store.storySnaps(id))).reversed());
                authors.add(0, viewer);
                int offset = call.intQuery("offset", 0);
                int count = call.intQuery("count", 20);
                JsonArray stories = new JsonArray();
                for (String id : page(authors, offset, count)) {
                    stories.add(store.storyJson(id, store.storySnaps(id), viewer));
                }
                return Reply.of(stories).nextToken(nextToken(offset, count, authors.size()));
            }
        });
        server.route("GET", "feed/timeline", call -> {
            String viewer = call.requireViewer();
            ServerStore store = call.store();
            synchronized (store) {
                List<SnapRecord> snaps = new ArrayList<>();
                for (SnapRecord snap : store.snaps.values()) {
                    if (snap.authorId.equals(viewer) || store.follows(viewer, snap.authorId)) {
                        snaps.add(snap);
                    }
                }
                Collections.reverse(snaps);
                return snapPage(call, snaps, viewer, call.intQuery("next_token", 0));
            }
        });
        server.route("GET", "stories/{id}", call -> {
            String viewer = call.requireViewer();
            ServerStore store = call.store();
            synchronized (store) {
                // an album (AlbumEndpoints) opens as a story of its snaps, a hashtag's id as its story
                AlbumEndpoints.AlbumRecord album = AlbumEndpoints.visible(store, call.path("id"), viewer);
                ServerStore.HashTagRecord tag = album != null ? null : store.hashtagOfId(call.path("id"));
                String userId = album != null ? album.ownerId : tag != null ? null : storyOwner(call);
                List<SnapRecord> snaps = album != null ? AlbumEndpoints.snaps(store, album) : tag != null ? store.hashtagStory(tag)
                        : "true".equals(call.query("history_all")) ? store.snapsOf(userId) : store.storySnaps(userId);
                JsonObject story = tag != null ? store.storyJson(tag, snaps, viewer) : store.storyJson(userId, snaps, viewer);
                if (album != null) {
                    story.addProperty("id", album.id);
                }
                // the page asked for, opening at the snap asked for where it is in the story
                int offset = call.intQuery("offset", 0);
                JsonArray list = new JsonArray();
                for (SnapRecord snap : page(snaps, offset, call.intQuery("count", 100))) {
                    list.add(store.snapJson(snap, viewer));
                    if (snap.id.equals(call.query("snap_id"))) {
                        story.addProperty("first_snap_offset", list.size() - 1);
                    }
                }
                story.add("snaps", list);
                return Reply.of(story);
            }
        });
        server.route("GET", "stories/{id}/snaps", call -> {
            String viewer = call.requireViewer();
            synchronized (call.store()) {
                ServerStore.HashTagRecord tag = call.store().hashtagOfId(call.path("id"));
                List<SnapRecord> snaps = tag != null ? call.store().hashtagStory(tag) : call.store().storySnaps(storyOwner(call));
                return snapPage(call, snaps, viewer, call.intQuery("offset", 0));
            }
        });
        server.route("POST", "snaps/viewed", call -> {
            String viewer = call.requireViewer();
            JsonElement data = call.json().get("data");
            if (data == null || !data.isJsonArray()) {
                throw new ApiError(AlligatorServer.BAD_REQUEST, "missing data", "请求缺少 data");
            }
            for (JsonElement report : data.getAsJsonArray()) {
                if (report.isJsonObject()) {
                    call.store().view(string(report.getAsJsonObject(), "snap_id"), viewer);
                }
            }
            return Reply.of(null);
        });
        server.route("GET", "snaps/{id}/viewers", call -> {
            String viewer = call.requireViewer();
            ServerStore store = call.store();
            synchronized (store) {
                SnapRecord snap = snap(call);
                // newest first, and listed to the author only
                List<String> viewers = new ArrayList<>();
                if (snap.authorId.equals(viewer)) {
                    viewers.addAll(snap.viewers.keySet());
                    Collections.reverse(viewers);
                }
                int offset = call.intQuery("offset", 0);
                int count = call.intQuery("count", 20);
                JsonArray users = new JsonArray();
                for (String id : page(viewers, offset, count)) {
                    users.add(store.userJson(id, viewer));
                }
                return Reply.of(users).nextToken(nextToken(offset, count, viewers.size()));
            }
        });
        server.route("GET", "snaps/{id}/messages", call -> {
            String viewer = call.requireViewer();
            ServerStore store = call.store();
            synchronized (store) {
                String snapId = snap(call).id;
                // the viewer's messages about the snap, newest first
                List<MessageRecord> messages = new ArrayList<>();
                for (MessageRecord message : store.messages) {
                    if (snapId.equals(message.snapId) && (viewer.equals(message.from) || viewer.equals(message.to))) {
                        messages.add(0, message);
                    }
                }
                int offset = call.intQuery("next_token", 0);
                int count = call.intQuery("count", 20);
                JsonArray list = new JsonArray();
                for (MessageRecord message : page(messages, offset, count)) {
                    list.add(messageJson(store, message, viewer));
                }
                return Reply.of(list).nextToken(nextToken(offset, count, messages.size()));
            }
        });
        server.route("POST", "snaps/{id}/hashtags", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            ServerStore store = call.store();
            synchronized (store) {
                SnapRecord snap = snap(call);
                boolean add = "add".equals(string(body, "action"));
                if (!add && !"remove".equals(string(body, "action"))) {
                    throw new ApiError(AlligatorServer.BAD_REQUEST, "bad action", "请求格式错误");
                }
                // anyone may add a hashtag to a snap; only its author removes one
                if (!add) {
                    mine(snap, viewer);
                }
                JsonElement names = body.get("hashtags");
                for (JsonElement name : names != null && names.isJsonArray() ? names.getAsJsonArray() : new JsonArray()) {
                    String tag = name.getAsString();
                    if (!add) {
                        snap.hashtags.remove(tag);
                    } else if (!tag.isEmpty() && !snap.hashtags.contains(tag)) {
                        snap.hashtags.add(store.hashtag(tag).name);
                    }
                }
                return Reply.of(null);
            }
        });
        server.route("DELETE", "snaps/{id}", call -> {
            String viewer = call.requireViewer();
            ServerStore store = call.store();
            synchronized (store) {
                SnapRecord snap = mine(snap(call), viewer);
                store.snaps.remove(snap.id);
                store.media.remove(snap.media);
                store.media.remove(snap.cover);
                return Reply.of(null);
            }
        });
        server.route("POST", "messages", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            ServerStore store = call.store();
            synchronized (store) {
                List<String> to = new ArrayList<>();
                JsonElement toIds = body.get("to_ids");
                if (toIds != null && toIds.isJsonArray()) {
                    for (JsonElement id : toIds.getAsJsonArray()) {
                        to.add(id.getAsString());
                    }
                }
                if (to.isEmpty() && string(body, "to") != null) {
                    to.add(string(body, "to"));
                }
                if (to.isEmpty()) {
                    throw new ApiError(AlligatorServer.BAD_REQUEST, "missing to", "请求缺少 to");
                }
                for (String id : to) {
                    if (!store.users.containsKey(id)) {
                        throw new ApiError(AlligatorServer.NOT_FOUND, "user not found", "用户不存在");
                    }
                }
                JsonObject sent = null;
                for (String id : to) {
                    String content = string(body, "content");
                    MessageRecord message = store.addMessage(viewer, id, content == null ? "" : content);
                    message.snapId = string(body, "snap_id");
                    message.messageId = string(body, "message_id");
                    message.sharedUserId = string(body, "shared_user_id");
                    message.hashtagId = string(body, "hashtag_id");
                    message.bgmId = string(body, "bgm_id");
                    store.notify(id, notification(store, message));
                    if (sent == null) {
                        sent = messageJson(store, message, viewer);
                    }
                }
                return Reply.of(sent);
            }
        });
    }

    /** When the newest of these snaps was made. */
    private static long newest(List<SnapRecord> snaps) {
        return snaps.get(snaps.size() - 1).createdAt;
    }

    /** A page of these snaps from offset, with the next_token after it. */
    private static Reply snapPage(Call call, List<SnapRecord> snaps, String viewer, int offset) throws ApiError {
        int count = call.intQuery("count", 20);
        JsonArray list = new JsonArray();
        for (SnapRecord snap : page(snaps, offset, count)) {
            list.add(call.store().snapJson(snap, viewer));
        }
        return Reply.of(list).nextToken(nextToken(offset, count, snaps.size()));
    }

    /** The user whose story the path names (a story's id is its user's). */
    private static String storyOwner(Call call) throws ApiError {
        String id = call.path("id");
        if (!call.store().users.containsKey(id)) {
            throw new ApiError(AlligatorServer.NOT_FOUND, "story not found", "故事不存在");
        }
        return id;
    }

    private static SnapRecord snap(Call call) throws ApiError {
        SnapRecord snap = call.store().snaps.get(call.path("id"));
        if (snap == null) {
            throw new ApiError(AlligatorServer.NOT_FOUND, "snap not found", "内容不存在");
        }
        return snap;
    }

    private static SnapRecord mine(SnapRecord snap, String viewer) throws ApiError {
        if (!snap.authorId.equals(viewer)) {
            throw new ApiError(NOT_YOURS, "not your snap", "只有作者可以这样做");
        }
        return snap;
    }

    /**
     * The message as the app reads it (model.Message): "reply" answers another message (shown as
     * from ▸ to), "reply_snap" is about a snap, "message" is neither.
     */
    static JsonObject messageJson(ServerStore store, MessageRecord message, String viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        json.addProperty("type", message.messageId != null ? "reply" : message.snapId != null ? "reply_snap" : "message");
        json.add("from", store.userJson(message.from, viewer));
        json.add("to", store.userJson(message.to, viewer));
        json.addProperty("content", message.content);
        json.addProperty("ctime", message.ctime);
        json.addProperty("snap_id", message.snapId);
        json.addProperty("shared_user_id", message.sharedUserId);
        json.addProperty("hashtag_id", message.hashtagId);
        json.addProperty("bgm_id", message.bgmId);
        return json;
    }

    /**
     * The receiver's notification of the message, as the notification list's message row reads
     * it: the sender, the text, the snap it is about, what to answer (goto_ext) and what was shared.
     */
    private static JsonObject notification(ServerStore store, MessageRecord message) {
        JsonObject json = messageJson(store, message, message.to);
        json.addProperty("type", "message");
        json.addProperty("is_read", false);
        JsonArray fromUsers = new JsonArray();
        fromUsers.add(json.get("from"));
        json.add("from_users", fromUsers);
        String text = message.content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        json.addProperty("rich_text", store.users.get(message.from).nickname + "：" + text);
        JsonObject answer = messageJson(store, message, message.to);
        answer.addProperty("from_id", message.from);
        answer.addProperty("to_id", message.to);
        SnapRecord snap = message.snapId == null ? null : store.snaps.get(message.snapId);
        JsonArray snaps = new JsonArray();
        if (snap != null) {
            snaps.add(store.snapJson(snap, message.to));
            answer.add("snap", snaps.get(0));
        }
        json.add("snaps", snaps);
        json.add("goto_ext", answer);
        JsonObject attach = null;
        if (message.sharedUserId != null && store.users.containsKey(message.sharedUserId)) {
            attach = attach(message.sharedUserId, "people", store.users.get(message.sharedUserId).avatarUrl, "user");
        } else if (message.bgmId != null && store.bgms.containsKey(message.bgmId)) {
            attach = attach(message.bgmId, "bgm", store.mediaUrl(store.bgms.get(message.bgmId).cover), "music");
        } else if (message.hashtagId != null) {
            for (HashTagRecord tag : store.hashtags.values()) {
                if (tag.id.equals(message.hashtagId)) {
                    attach = attach(tag.id, "hashtag", tag.avatarUrl, "hashtag");
                }
            }
        }
        JsonArray attaches = new JsonArray();
        if (attach != null) {
            attaches.add(attach);
            json.addProperty("goto", "alligator://" + attach.remove("host").getAsString() + "/" + attach.get("id").getAsString());
        }
        json.add("attach", attaches);
        return json;
    }

    /** A shared user, music or hashtag (model.Attach), with the route host that opens it. */
    private static JsonObject attach(String id, String type, String picture, String host) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("type", type);
        json.addProperty("res_url", picture);
        json.addProperty("host", host);
        return json;
    }
}
