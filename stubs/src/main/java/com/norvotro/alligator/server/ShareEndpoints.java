/*
 * Recommendation, report and campaign endpoints of the app's server stand-in (see AlligatorServer),
 * computed from the store: the users recommended to the viewer (every other user the viewer
 * neither follows nor deleted from the list, the newest first; those newer than the last one the
 * viewer saw count as new), the new user's guide (people with the most followers, then hashtags
 * with the most snaps, that the viewer does not follow yet), following them all at once, reports
 * of snaps and the invite campaign's prize address.
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;
import com.norvotro.alligator.server.AlligatorServer.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import static com.norvotro.alligator.server.AlligatorServer.string;

final class ShareEndpoints {

    /** How many people and hashtags the new user's guide offers */
    static final int GUIDE_PEOPLE = 10;
    static final int GUIDE_HASHTAGS = 5;

    private ShareEndpoints() {
    }

    static void register(AlligatorServer server) {
        server.route("GET", "recommend/users", call -> {
            String viewer = call.requireViewer();
            ServerStore store = call.store();
            synchronized (store) {
                List<String> ids = recommended(store, viewer);
                int offset = call.intQuery("next_token", 0);
                int count = call.intQuery("count", 20);
                List<JsonObject> page = new ArrayList<>();
                for (String id : AlligatorServer.page(ids, offset, count)) {
                    JsonObject recommendation = new JsonObject();
                    recommendation.addProperty("id", id);
                    recommendation.add("user", store.userJson(id, viewer));
                    recommendation.addProperty("reason", reason(store, viewer, id));
                    page.add(recommendation);
                }
                return Reply.of(page).nextToken(AlligatorServer.nextToken(offset, count, ids.size()));
            }
        });
        server.route("DELETE", "recommend/users/{id}", call -> {
            String viewer = call.requireViewer();
            synchronized (call.store()) {
                call.store().recommendationsDeleted.computeIfAbsent(viewer, k -> new HashSet<>()).add(call.path("id"));
            }
            return Reply.of(null);
        });
        server.route("POST", "explore/users/read", call -> {
            String viewer = call.requireViewer();
            long seen = number(string(call.json(), "id"));
            synchronized (call.store()) {
                call.store().recommendationsRead.merge(viewer, seen, Math::max);
            }
            return Reply.of(null);
        });
        server.route("GET", "recommend/new_user", call -> {
            String viewer = call.requireViewer();
            ServerStore store = call.store();
            synchronized (store) {
                List<String> people = new ArrayList<>();
                for (String id : store.users.keySet()) {
                    if (!id.equals(viewer) && !store.follows(viewer, id)) {
                        people.add(id);
                    }
                }
                people.sort(Comparator.comparingInt((String id) -> store.followers(id).size()).reversed());
                List<JsonObject> sources = new ArrayList<>();
                for (String id : people.subList(0, Math.min(GUIDE_PEOPLE, people.size()))) {
                    sources.add(store.userSource(id, viewer));
                }
                List<JsonObject> tags = new ArrayList<>();
                for (ServerStore.HashTagRecord tag : store.hashtags.values()) {
                    if (!tag.subscribers.contains(viewer)) {
                        JsonObject json = store.hashtagJson(tag, viewer);
                        json.addProperty("type", "hashtag");
                        json.addProperty("is_viewer_followed", false);
                        tags.add(json);
                    }
                }
                tags.sort(Comparator.comparingInt((JsonObject tag) -> tag.get("snaps_count").getAsInt()).reversed());
                sources.addAll(tags.subList(0, Math.min(GUIDE_HASHTAGS, tags.size())));
                return Reply.of(sources);
            }
        });
        server.route("POST", "follow/batch", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            boolean follow = !"unfollow".equals(string(body, "action"));
            ServerStore store = call.store();
            synchronized (store) {
                for (JsonElement each : body.getAsJsonArray("data")) {
                    String id = string(each.getAsJsonObject(), "id");
                    if ("hashtag".equals(string(each.getAsJsonObject(), "type"))) {
                        for (ServerStore.HashTagRecord tag : store.hashtags.values()) {
                            if (tag.id.equals(id) && follow) {
                                tag.subscribers.add(viewer);
                                store.users.get(viewer).subscribedHashtags.add(tag.name);
                            } else if (tag.id.equals(id)) {
                                tag.subscribers.remove(viewer);
                                store.users.get(viewer).subscribedHashtags.remove(tag.name);
                            }
                        }
                    } else if (!follow) {
                        store.unfollow(viewer, id);
                    } else if (!id.equals(viewer) && store.users.containsKey(id) && !store.follows(viewer, id)) {
                        store.follow(viewer, id);
                        ProfileEndpoints.followed(store, viewer, id);
                    }
                }
            }
            return Reply.of(null);
        });
        server.route("POST", "snaps/report", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            synchronized (call.store()) {
                if (!call.store().snaps.containsKey(string(body, "target_id"))) {
                    throw new ApiError(AlligatorServer.NOT_FOUND, "snap not found", "内容不存在");
                }
                body.addProperty("reporter", viewer);
                call.store().reports.add(body);
            }
            return Reply.of(null);
        });
        server.route("POST", "activity/address", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            for (String field : new String[]{"name", "phone", "address"}) {
                String value = string(body, field);
                if (value == null || value.trim().isEmpty()) {
                    throw new ApiError(AlligatorServer.BAD_REQUEST, "missing " + field, "请填写完整的收货信息");
                }
            }
            synchronized (call.store()) {
                call.store().addresses.put(viewer, body);
            }
            return Reply.of(null);
        });
    }

    /** The users recommended to the viewer, the newest first. */
    static List<String> recommended(ServerStore store, String viewer) {
        List<String> ids = new ArrayList<>();
        for (String id : store.users.keySet()) {
            if (!id.equals(viewer) && !store.follows(viewer, id)
                    && !store.recommendationsDeleted.getOrDefault(viewer, Collections.emptySet()).contains(id)) {
                ids.add(0, id);
            }
        }
        return ids;
    }

    /** How many of the users recommended to the viewer are newer than the last one the viewer saw. */
    static int newRecommendations(ServerStore store, String viewer) {
        long seen = store.recommendationsRead.getOrDefault(viewer, 0L);
        int count = 0;
        for (String id : recommended(store, viewer)) {
            count += Long.parseLong(id) > seen ? 1 : 0;
        }
        return count;
    }

    /** Why the user is recommended to the viewer. */
    private static String reason(ServerStore store, String viewer, String id) {
        if (store.follows(id, viewer)) {
            return "关注了你";
        }
        for (String followed : store.users.get(viewer).following.keySet()) {
            if (store.follows(followed, id)) {
                return "你关注的 " + store.users.get(followed).nickname + " 也关注了 TA";
            }
        }
        return "新加入即影";
    }

    private static long number(String id) throws ApiError {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new ApiError(AlligatorServer.BAD_REQUEST, "bad id", "请求格式错误");
        }
    }
}
