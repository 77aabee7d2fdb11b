/*
 * Discovery endpoints of the app's server stand-in (see AlligatorServer), computed from the
 * store: the hot and featured grids, the recommended hashtags, a hashtag's page, timeline and
 * subscription, the close users and the user search, and a music track's page and timeline.
 * Hot order is by how many viewed a snap, recent order newest first; the recommended hashtags are
 * those with the most snaps. Lists page by an offset sent back as next_token ("" after the last).
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;
import com.norvotro.alligator.server.AlligatorServer.Call;
import com.norvotro.alligator.server.AlligatorServer.Reply;
import com.norvotro.alligator.server.ServerStore.BgmRecord;
import com.norvotro.alligator.server.ServerStore.HashTagRecord;
import com.norvotro.alligator.server.ServerStore.MessageRecord;
import com.norvotro.alligator.server.ServerStore.SnapRecord;
import com.norvotro.alligator.server.ServerStore.UserRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import static com.norvotro.alligator.server.AlligatorServer.string;

final class DiscoveryEndpoints {

    private DiscoveryEndpoints() {
    }

    static void register(AlligatorServer server) {
        server.route("GET", "explore/hot", call -> snaps(call, true, snap -> true));
        // Featured: what the viewer does not get from follows, the newest first.
        server.route("GET", "explore/featured", call -> snaps(call, false, snap ->
                !snap.authorId.equals(call.viewerId()) && !call.store().follows(call.viewerId(), snap.authorId)));
        server.route("GET", "hashtags/recommend", DiscoveryEndpoints::recommendHashTags);
        server.route("GET", "hashtags/detail", call -> {
            ServerStore store = call.store();
            synchronized (store) {
                HashTagRecord tag = hashtag(call);
                JsonObject json = store.hashtagJson(tag, call.viewerId());
                List<SnapRecord> story = store.hashtagStory(tag);
                json.addProperty("story_snaps_count", story.size());
                json.addProperty("has_new", store.firstUnseen(story, call.viewerId()) < story.size());
                return Reply.of(json);
            }
        });
        server.route("GET", "hashtags/timeline", call -> {
            synchronized (call.store()) {
                String name = hashtag(call).name;
                return snaps(call, "hot".equals(call.query("sort")), snap -> snap.hashtags.contains(name));
            }
        });
        server.route("POST", "follow/hashtag", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            ServerStore store = call.store();
            synchronized (store) {
                HashTagRecord tag = hashtagOfId(store, string(body, "id"));
                boolean subscribe = "subscribe".equals(string(body, "action"));
                if (!subscribe && !"unsubscribe".equals(string(body, "action"))) {
                    throw new ApiError(AlligatorServer.BAD_REQUEST, "bad action", "请求格式错误");
                }
                if (subscribe) {
                    tag.subscribers.add(viewer);
                    store.users.get(viewer).subscribedHashtags.add(tag.name);
                } else {
                    tag.subscribers.remove(viewer);
                    store.users.get(viewer).subscribedHashtags.remove(tag.name);
                }
                return Reply.of(null);
            }
        });
        server.route("GET", "users/intimacy", DiscoveryEndpoints::closeUsers);
        server.route("GET", "users/search", call -> {
            String keywords = call.query("keywords") == null ? "" : call.query("keywords").toLowerCase(Locale.ROOT);
            ServerStore store = call.store();
            synchronized (store) {
                List<String> found = new ArrayList<>();
                for (UserRecord user : store.users.values()) {
                    if (!keywords.isEmpty() && user.nickname.toLowerCase(Locale.ROOT).contains(keywords)) {
                        found.add(user.id);
                    }
                }
                return paged(call, call.intQuery("next_token", 0), found, id -> store.userJson(id, call.viewerId()));
            }
        });
        server.route("GET", "bgms/detail/{id}", call -> {
            synchronized (call.store()) {
                return Reply.of(call.store().bgmJson(bgm(call.store(), call.path("id")), call.viewerId()));
            }
        });
        server.route("GET", "bgms/timeline", call -> {
            synchronized (call.store()) {
                String id = bgm(call.store(), call.query("id")).id;
                return snaps(call, "hot".equals(call.query("sort")), snap -> id.equals(snap.bgmId));
            }
        });
    }

    /** The page of the snaps that pass the filter, hot or newest first. */
    private static Reply snaps(Call call, boolean hot, Predicate<SnapRecord> filter) throws ApiError {
        ServerStore store = call.store();
        synchronized (store) {
            List<SnapRecord> list = new ArrayList<>();
            for (SnapRecord snap : store.snaps.values()) {
                if (filter.test(snap)) {
                    list.add(0, snap);
                }
            }
            if (hot) {
                list.sort(Comparator.comparingInt((SnapRecord snap) -> snap.viewers.size()).reversed());
            }
            return paged(call, call.intQuery("next_token", 0), list, snap -> store.snapJson(snap, call.viewerId()));
        }
    }

    /**
     * Hashtags with the most snaps first; for a snap (the share sheet's "add a hashtag"), those it
     * does not carry yet.
     */
    private static Reply recommendHashTags(Call call) throws ApiError {
        ServerStore store = call.store();
        synchronized (store) {
            SnapRecord snap = call.query("snap_id") == null ? null : store.snaps.get(call.query("snap_id"));
            Map<String, Integer> counts = new HashMap<>();
            for (SnapRecord each : store.snaps.values()) {
                for (String name : each.hashtags) {
                    counts.merge(name, 1, Integer::sum);
                }
            }
            List<HashTagRecord> tags = new ArrayList<>();
            for (HashTagRecord tag : store.hashtags.values()) {
                if (counts.containsKey(tag.name) && (snap == null || !snap.hashtags.contains(tag.name))) {
                    tags.add(tag);
                }
            }
            tags.sort(Comparator.comparingInt((HashTagRecord tag) -> counts.get(tag.name)).reversed());
            return paged(call, call.intQuery("next_token", 0), tags, tag -> store.hashtagJson(tag, call.viewerId()));
        }
    }

    /**
     * The viewer's close users, the latest contact first: those the viewer follows, who follow
     * the viewer, or who exchanged messages with the viewer.
     */
    private static Reply closeUsers(Call call) throws ApiError {
        String viewer = call.requireViewer();
        ServerStore store = call.store();
        synchronized (store) {
            Map<String, Long> lastContact = new LinkedHashMap<>();
            for (UserRecord user : store.users.values()) {
                if (user.following.containsKey(viewer)) {
                    lastContact.merge(user.id, user.following.get(viewer), Math::max);
                }
            }
            store.users.get(viewer).following.forEach((id, when) -> lastContact.merge(id, when, Math::max));
            for (MessageRecord message : store.messages) {
                String other = viewer.equals(message.from) ? message.to : viewer.equals(message.to) ? message.from : null;
                if (other != null && !other.equals(viewer) && store.users.containsKey(other)) {
                    lastContact.merge(other, message.ctime * 1000, Math::max);
                }
            }
            List<String> ids = new ArrayList<>(lastContact.keySet());
            ids.sort(Comparator.comparing(lastContact::get, Collections.reverseOrder()));
            return paged(call, call.intQuery("offset", 0), ids, id -> store.userJson(id, viewer));
        }
    }

    /** The part of the list from offset, count long (20 unless asked), with the next_token after it. */
    static <T> Reply paged(Call call, int offset, List<T> all, Function<T, JsonObject> json) throws ApiError {
        int count = call.intQuery("count", 20);
        List<JsonObject> page = new ArrayList<>();
        for (T item : AlligatorServer.page(all, offset, count)) {
            page.add(json.apply(item));
        }
        return Reply.of(page).nextToken(AlligatorServer.nextToken(offset, count, all.size()));
    }

    /** The hashtag the call names by its id or name. */
    private static HashTagRecord hashtag(Call call) throws ApiError {
        String name = call.query("name");
        if (name != null && !name.isEmpty()) {
            HashTagRecord tag = call.store().hashtags.get(name);
            if (tag == null) {
                throw new ApiError(AlligatorServer.NOT_FOUND, "not found", "没有这个标签");
            }
            return tag;
        }
        return hashtagOfId(call.store(), call.query("id"));
    }

    private static HashTagRecord hashtagOfId(ServerStore store, String id) throws ApiError {
        HashTagRecord tag = store.hashtagOfId(id);
        if (tag == null) {
            throw new ApiError(AlligatorServer.NOT_FOUND, "not found", "没有这个标签");
        }
        return tag;
    }

    static BgmRecord bgm(ServerStore store, String id) throws ApiError {
        BgmRecord bgm = id == null ? null : store.bgms.get(id);
        if (bgm == null) {
            throw new ApiError(AlligatorServer.NOT_FOUND, "not found", "没有这首音乐");
        }
        return bgm;
    }
}
