/*
 * State of the app's server stand-in (see AlligatorServer) for one run: users, accounts with
 * passwords, third-party sign-ins, tokens, devices, the latest app release, each user's
 * notifications, and the content: follows, snaps with their media files, views, messages,
 * hashtags and music. It also renders them in the JSON shapes of the app's models (User, Source,
 * Snap, Story, HashTag, Bgm). The endpoint classes read the package-private state while holding
 * the store's lock.
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class ServerStore {

    /** Third-party sign-in platforms, as kept in a user's bindings. */
    public static final String QQ = "qq";
    public static final String WECHAT = "wechat";
    public static final String ZHIHU = "zhihu";

    static final class UserRecord {
        final String id;
        String nickname;
        String avatarUrl = "";
        String bio = "";
        final Set<String> bindings = new LinkedHashSet<>();
        /** followed user id -> when (ms), oldest first */
        final Map<String, Long> following = new LinkedHashMap<>();
        final Set<String> subscribedHashtags = new LinkedHashSet<>();

        UserRecord(String id, String nickname) {
            this.id = id;
            this.nickname = nickname;
        }
    }

    private static final class Login {
        final String password;
        final String userId;

        Login(String password, String userId) {
            this.password = password;
            this.userId = userId;
        }
    }

    private long lastId = 10000;
    final Map<String, UserRecord> users = new LinkedHashMap<>();
    private final Map<String, Login> accounts = new HashMap<>();
    /** platform + ":" + the id it signs in with -> user id */
    final Map<String, String> thirdParty = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** device_udid -> the last report of that device */
    private final Map<String, JsonObject> devices = new HashMap<>();
    /** device_udid (push cloud id) -> its push binding */
    private final Map<String, JsonObject> pushDevices = new HashMap<>();
    /** push app id -> the secret that signs its requests to the push platform */
    private final Map<String, String> pushApps = new HashMap<>();
    /** device_udid (push cloud id) -> its push channels at the push platform: SDK -> registration id */
    private final Map<String, Map<String, String>> pushChannels = new HashMap<>();
    private JsonObject latestApp;
    private long lastNotificationId;
    /** user id -> that user's notifications (the app's Message), oldest first */
    final Map<String, List<JsonObject>> notifications = new HashMap<>();
    /** user id -> the id of the newest notification that user has read */
    final Map<String, Long> notificationsRead = new HashMap<>();

    /** Adds a user who signs in with this account and password; returns the user's id. */
    public synchronized String addAccount(String handle, String password, String nickname) {
        UserRecord user = newUser(nickname);
        accounts.put(handle, new Login(password, user.id));
        return user.id;
    }

    /** Makes this build the latest release, which checkNewVersion offers to older builds. */
    public synchronized void releaseApp(int buildNumber, String versionName, String downloadUrl, String desc) {
        latestApp = new JsonObject();
        latestApp.addProperty("build_number", String.valueOf(buildNumber));
        latestApp.addProperty("version", String.valueOf(buildNumber));
        latestApp.addProperty("version_name", versionName);
        latestApp.addProperty("download_url", downloadUrl);
        latestApp.addProperty("desc", desc);
        latestApp.addProperty("update_detail", desc);
    }

    /** Makes this build the latest release, its APK served from these bytes (under media/). */
    public synchronized void releaseApp(int buildNumber, String versionName, byte[] apk, String desc) {
        releaseApp(buildNumber, versionName, mediaUrl(addMedia(apk, "apk")), desc);
    }

    /** Lets this push app (its id and secret, as the app's push library has them) use the push platform. */
    public synchronized void addPushApp(String appId, String secret) {
        pushApps.put(appId, secret);
    }

    private UserRecord newUser(String nickname) {
        UserRecord user = new UserRecord(nextId(), nickname);
        users.put(user.id, user);
        return user;
    }

    /** The user of this account, or null when the account is unknown or the password wrong. */
    synchronized String userOfAccount(String handle, String password) {
        Login login = accounts.get(handle);
        return login != null && login.password.equals(password) ? login.userId : null;
    }

    /** The user who signs in on this platform with this id; the first sign-in makes one. */
    synchronized String userOfThirdParty(String platform, String id) {
        String key = platform + ":" + id;
        String userId = thirdParty.get(key);
        if (userId == null) {
            UserRecord user = newUser(platform + "_" + (lastId + 1));
            user.bindings.add(platform);
            userId = user.id;
            thirdParty.put(key, userId);
        }
        return userId;
    }

    synchronized String newToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    synchronized String userOfToken(String token) {
        return tokens.get(token);
    }

    /** The user as the app reads it (model.User), or null when there is none with this id. */
    synchronized JsonObject userJson(String id) {
        return userJson(id, null);
    }

    /**
     * The user as the viewer sees it (model.User): with the counts, and whether each follows the
     * other; null when there is no user with this id.
     */
    synchronized JsonObject userJson(String id, String viewer) {
        UserRecord user = users.get(id);
        if (user == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("user_id", user.id);
        json.addProperty("name", user.nickname);
        json.addProperty("nickname", user.nickname);
        json.addProperty("avatar_url", user.avatarUrl);
        json.addProperty("bio", user.bio);
        json.addProperty("followers_count", followers(id).size());
        json.addProperty("following_count", user.following.size());
        json.addProperty("snaps_count", snapsOf(id).size());
        json.addProperty("is_viewer_followed", follows(viewer, id));
        json.addProperty("is_viewer_be_followed", follows(id, viewer));
        json.addProperty("bindQQ", user.bindings.contains(QQ));
        json.addProperty("bindWx", user.bindings.contains(WECHAT));
        json.addProperty("bindZhihu", user.bindings.contains(ZHIHU));
        return json;
    }

    synchronized void reportDevice(String udid, JsonObject report) {
        devices.put(udid, report);
    }

    synchronized void bindPushDevice(String udid, JsonObject binding) {
        pushDevices.put(udid, binding);
    }

    synchronized String pushSecret(String appId) {
        return pushApps.get(appId);
    }

    synchronized void registerPushChannels(String udid, Map<String, String> channels) {
        pushChannels.put(udid, channels);
    }

    /** The last report of this device (its device_udid), or null. */
    public synchronized JsonObject deviceReport(String udid) {
        return devices.get(udid);
    }

    /**
     * This device's push binding (device_udid, the push cloud id) with "channels", the registration
     * id of each push SDK it registered with at the push platform; null when it is not bound.
     */
    public synchronized JsonObject pushDevice(String udid) {
        JsonObject binding = pushDevices.get(udid);
        if (binding == null) {
            return null;
        }
        JsonObject device = binding.deepCopy();
        device.add("channels", AlligatorServer.GSON.toJsonTree(pushChannels.getOrDefault(udid, new HashMap<>())));
        return device;
    }

    /**
     * Pushes the message (the app's PushMessage JSON) to this bound device through the SDK stand-in
     * of one of its channels (PushPlatform.deliver); false when it is not bound or the SDK does not
     * take it.
     */
    public boolean push(String udid, JsonObject message) {
        Map<String, String> channels;
        synchronized (this) {
            if (!pushDevices.containsKey(udid)) {
                return false;
            }
            channels = pushChannels.getOrDefault(udid, new HashMap<>());
        }
        return PushPlatform.deliver(channels, message);
    }

    /** {has_new, app}: has_new when the latest release is newer than this build. */
    synchronized JsonObject versionCheck(int buildNumber) {
        JsonObject json = new JsonObject();
        boolean hasNew = latestApp != null && latestApp.get("build_number").getAsInt() > buildNumber;
        json.addProperty("has_new", hasNew);
        json.add("app", hasNew ? latestApp.deepCopy() : null);
        return json;
    }

    /** Gives the user a notification (the app's Message JSON); returns its id, higher than any before. */
    public synchronized String notify(String userId, JsonObject message) {
        JsonObject notification = message.deepCopy();
        String id = String.valueOf(++lastNotificationId);
        notification.addProperty("id", id);
        notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(notification);
        return id;
    }

    /** How many of the user's notifications are newer than both after and what the user has read. */
    synchronized int unreadNotifications(String userId, long after) {
        long seen = Math.max(after, notificationsRead.getOrDefault(userId, 0L));
        int count = 0;
        for (JsonObject notification : notifications.getOrDefault(userId, new ArrayList<>())) {
            if (notification.get("id").getAsLong() > seen) {
                count++;
            }
        }
        return count;
    }

    /** Marks the user's notifications up to upTo read; null marks all of them. */
    synchronized void readNotifications(String userId, Long upTo) {
        long read = upTo != null ? upTo : lastNotificationId;
        notificationsRead.put(userId, Math.max(read, notificationsRead.getOrDefault(userId, 0L)));
    }

    // Content: follows, snaps, media, views, messages, hashtags and music.

    /** How long a snap stays in its owner's story. */
    static final long STORY_LIFETIME_MS = 24 * 60 * 60 * 1000L;

    static final class SnapRecord {
        final String id;
        final String authorId;
        /** model.Snap.TYPE_IMAGE or TYPE_VIDEO */
        final String type;
        /** the names under which the media and its cover are served (see mediaUrl) */
        final String media;
        final String cover;
        long createdAt = System.currentTimeMillis();
        String caption = "";
        long durationMs;
        String bgmId;
        /** the meta the app sent (source_type, location, text); hash_tags is kept in hashtags */
        JsonObject meta = new JsonObject();
        final List<String> hashtags = new ArrayList<>();
        /** viewer id -> when first viewed (ms), in that order */
        final Map<String, Long> viewers = new LinkedHashMap<>();
        int viewTimes;

        SnapRecord(String id, String authorId, String type, String media, String cover) {
            this.id = id;
            this.authorId = authorId;
            this.type = type;
            this.media = media;
            this.cover = cover;
        }
    }

    static final class MessageRecord {
        final String id;
        final String from;
        final String to;
        final long ctime = System.currentTimeMillis() / 1000;
        /** what the message is about or answers; each may be null */
        String snapId, messageId, sharedUserId, hashtagId, bgmId;
        String content;

        MessageRecord(String id, String from, String to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }
    }

    static final class HashTagRecord {
        final String id;
        final String name;
        String bio = "";
        String avatarUrl = "";
        final Set<String> subscribers = new LinkedHashSet<>();

        HashTagRecord(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class BgmRecord {
        final String id;
        final String name;
        /** the name the music file is served under, and the cover's (or "") */
        final String media;
        final String cover;
        final long durationMs;
        final String userId;
        String bio = "";
        final Set<String> collectors = new LinkedHashSet<>();

        BgmRecord(String id, String name, String media, String cover, long durationMs, String userId) {
            this.id = id;
            this.name = name;
            this.media = media;
            this.cover = cover;
            this.durationMs = durationMs;
            this.userId = userId;
        }
    }

    /** The base URL of the server, which media URLs start with (set when the server starts). */
    String baseUrl = "";
    /** name -> the bytes served under media/name */
    final Map<String, byte[]> media = new HashMap<>();
    /** snap id -> snap, oldest first */
    final Map<String, SnapRecord> snaps = new LinkedHashMap<>();
    /** oldest first */
    final List<MessageRecord> messages = new ArrayList<>();
    /** hashtag name -> hashtag */
    final Map<String, HashTagRecord> hashtags = new LinkedHashMap<>();
    /** bgm id -> music track */
    final Map<String, BgmRecord> bgms = new LinkedHashMap<>();
    /** album id -> album (see AlbumEndpoints), oldest first */
    final Map<String, AlbumEndpoints.AlbumRecord> albums = new LinkedHashMap<>();

    // Recommendations, reports and the invite campaign (see ShareEndpoints).
    /** user id -> the recommended users that user deleted from the list */
    final Map<String, Set<String>> recommendationsDeleted = new HashMap<>();
    /** user id -> the id of the newest recommended user that user has seen */
    final Map<String, Long> recommendationsRead = new HashMap<>();
    /** user id -> the users who joined through that user's invite */
    private final Map<String, Set<String>> invited = new HashMap<>();
    /** the reports of snaps (the app's body with its "reporter"), oldest first */
    final List<JsonObject> reports = new ArrayList<>();
    /** user id -> the prize address that user sent (name, phone, address) */
    final Map<String, JsonObject> addresses = new HashMap<>();

    /** Records that this user joined through the inviter's invite link. */
    public synchronized void joinedByInvite(String inviterId, String userId) {
        invited.computeIfAbsent(inviterId, k -> new LinkedHashSet<>()).add(userId);
    }

    /** How many users joined through this user's invite. */
    synchronized int invitedCount(String userId) {
        return invited.getOrDefault(userId, new LinkedHashSet<>()).size();
    }

    /** The reports of snaps so far, oldest first. */
    public synchronized List<JsonObject> reports() {
        List<JsonObject> copy = new ArrayList<>();
        reports.forEach(report -> copy.add(report.deepCopy()));
        return copy;
    }

    /** The prize address this user sent, or null. */
    public synchronized JsonObject address(String userId) {
        return addresses.containsKey(userId) ? addresses.get(userId).deepCopy() : null;
    }

    /** A new id, unique among all the store's users and content. */
    synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** Keeps the bytes and serves them under media/name-with-this-extension; returns the name. */
    public synchronized String addMedia(byte[] bytes, String extension) {
        String name = nextId() + "." + extension;
        media.put(name, bytes);
        return name;
    }

    /** The URL a media name is served at, "" for none. */
    synchronized String mediaUrl(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl + "media/" + name;
    }

    public synchronized void follow(String userId, String followedId) {
        if (!userId.equals(followedId) && users.containsKey(followedId)) {
            users.get(userId).following.putIfAbsent(followedId, System.currentTimeMillis());
        }
    }

    synchronized void unfollow(String userId, String followedId) {
        users.get(userId).following.remove(followedId);
    }

    synchronized boolean follows(String userId, String followedId) {
        UserRecord user = userId == null ? null : users.get(userId);
        return user != null && user.following.containsKey(followedId);
    }

    /** Ids of the user's followers, in the order they followed. */
    synchronized List<String> followers(String userId) {
        List<String> ids = new ArrayList<>();
        for (UserRecord user : users.values()) {
            if (user.following.containsKey(userId)) {
                ids.add(user.id);
            }
        }
        return ids;
    }

    /**
     * Adds a snap by this user, its media and cover served from these bytes (the cover may be
     * null for an image, which is then its own cover); returns the snap's id.
     */
    public synchronized String addSnap(String userId, String type, byte[] media, String extension, byte[] cover,
                                       String caption, String... hashtags) {
        String mediaName = addMedia(media, extension);
        String coverName = cover == null ? mediaName : addMedia(cover, "jpg");
        SnapRecord snap = new SnapRecord(nextId(), userId, type, mediaName, coverName);
        snap.caption = caption == null ? "" : caption;
        for (String tag : hashtags) {
            snap.hashtags.add(hashtag(tag).name);
        }
        snaps.put(snap.id, snap);
        return snap.id;
    }

    /** The user's snaps, oldest first. */
    synchronized List<SnapRecord> snapsOf(String userId) {
        List<SnapRecord> list = new ArrayList<>();
        for (SnapRecord snap : snaps.values()) {
            if (snap.authorId.equals(userId)) {
                list.add(snap);
            }
        }
        return list;
    }

    /** The user's snaps still in the story (younger than a day), oldest first. */
    synchronized List<SnapRecord> storySnaps(String userId) {
        return inStory(snap -> snap.authorId.equals(userId));
    }

    /** The hashtag's story: the snaps tagged with it that are younger than a day, oldest first. */
    synchronized List<SnapRecord> hashtagStory(HashTagRecord tag) {
        return inStory(snap -> snap.hashtags.contains(tag.name));
    }

    /** The snaps younger than a day that pass the filter, oldest first. */
    private List<SnapRecord> inStory(Predicate<SnapRecord> filter) {
        List<SnapRecord> list = new ArrayList<>();
        long since = System.currentTimeMillis() - STORY_LIFETIME_MS;
        for (SnapRecord snap : snaps.values()) {
            if (snap.createdAt > since && filter.test(snap)) {
                list.add(snap);
            }
        }
        return list;
    }

    /** The hashtag of this id, or null. */
    synchronized HashTagRecord hashtagOfId(String id) {
        for (HashTagRecord tag : hashtags.values()) {
            if (tag.id.equals(id)) {
                return tag;
            }
        }
        return null;
    }

    /** Records that the viewer saw the snap (the author's own views don't count). */
    public synchronized void view(String snapId, String viewer) {
        SnapRecord snap = snaps.get(snapId);
        if (snap != null && !snap.authorId.equals(viewer)) {
            snap.viewers.putIfAbsent(viewer, System.currentTimeMillis());
            snap.viewTimes++;
        }
    }

    /** The id of the hashtag of this name (made at its first use). */
    public synchronized String hashtagId(String name) {
        return hashtag(name).id;
    }

    /** The hashtag of this name, made at its first use. */
    synchronized HashTagRecord hashtag(String name) {
        HashTagRecord tag = hashtags.get(name);
        if (tag == null) {
            tag = new HashTagRecord(nextId(), name);
            hashtags.put(name, tag);
        }
        return tag;
    }

    /** Marks the snap as made with this music track. */
    public synchronized void useBgm(String snapId, String bgmId) {
        snaps.get(snapId).bgmId = bgmId;
    }

    /** Adds a music track served from these bytes (and cover, which may be null); returns its id. */
    public synchronized String addBgm(String name, byte[] music, String extension, byte[] cover, long durationMs,
                                      String userId) {
        String coverName = cover == null ? "" : addMedia(cover, "jpg");
        BgmRecord bgm = new BgmRecord(nextId(), name, addMedia(music, extension), coverName, durationMs, userId);
        bgms.put(bgm.id, bgm);
        return bgm.id;
    }

    /** Keeps a message from one user to another; returns it. */
    synchronized MessageRecord addMessage(String from, String to, String content) {
        MessageRecord message = new MessageRecord(nextId(), from, to);
        message.content = content;
        messages.add(message);
        return message;
    }

    /** The user as a story's source (model.Source, type "people") for the viewer. */
    synchronized JsonObject userSource(String userId, String viewer) {
        UserRecord user = users.get(userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("type", "people");
        json.addProperty("name", user.nickname);
        json.addProperty("avatar_url", user.avatarUrl);
        List<SnapRecord> story = storySnaps(userId);
        json.addProperty("thumbnail", story.isEmpty() ? user.avatarUrl : mediaUrl(story.get(story.size() - 1).cover));
        json.addProperty("desc", user.bio);
        json.addProperty("has_new", firstUnseen(story, viewer) < story.size());
        json.addProperty("is_viewer_followed", follows(viewer, userId));
        json.addProperty("is_viewer_be_followed", follows(userId, viewer));
        return json;
    }

    /** The hashtag as the app reads it (model.HashTag) for the viewer. */
    synchronized JsonObject hashtagJson(HashTagRecord tag, String viewer) {
        int count = 0;
        for (SnapRecord snap : snaps.values()) {
            if (snap.hashtags.contains(tag.name)) {
                count++;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", tag.id);
        json.addProperty("tag_id", Long.parseLong(tag.id));
        json.addProperty("name", tag.name);
        json.addProperty("bio", tag.bio);
        json.addProperty("desc", tag.bio);
        json.addProperty("avatar_url", tag.avatarUrl);
        json.addProperty("is_viewer_subscribed", viewer != null && tag.subscribers.contains(viewer));
        json.addProperty("subscribed_count", tag.subscribers.size());
        json.addProperty("snaps_count", count);
        return json;
    }

    /** The music track as the app reads it (model.Bgm) for the viewer. */
    synchronized JsonObject bgmJson(BgmRecord bgm, String viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", bgm.id);
        json.addProperty("name", bgm.name);
        json.addProperty("bio", bgm.bio);
        json.addProperty("avatar_url", mediaUrl(bgm.cover));
        json.addProperty("res_url", mediaUrl(bgm.media));
        json.addProperty("duration_ms", bgm.durationMs);
        json.addProperty("user_id", bgm.userId);
        json.add("user", bgm.userId == null ? null : userJson(bgm.userId, viewer));
        json.addProperty("is_collected", viewer != null && bgm.collectors.contains(viewer));
        return json;
    }

    /** The snap as the app reads it (model.Snap) for the viewer; its views are listed to the author only. */
    synchronized JsonObject snapJson(SnapRecord snap, String viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", snap.id);
        json.addProperty("caption", snap.caption);
        JsonObject meta = snap.meta.deepCopy();
        JsonArray tags = new JsonArray();
        JsonArray sources = new JsonArray();
        for (String name : snap.hashtags) {
            tags.add(name);
            HashTagRecord tag = hashtags.get(name);
            JsonObject source = new JsonObject();
            source.addProperty("id", tag.id);
            source.addProperty("type", "hashtag");
            source.addProperty("name", tag.name);
            source.addProperty("avatar_url", tag.avatarUrl);
            sources.add(source);
        }
        meta.add("hash_tags", tags);
        json.add("meta", meta);
        BgmRecord bgm = snap.bgmId == null ? null : bgms.get(snap.bgmId);
        if (bgm != null) {
            JsonObject source = new JsonObject();
            source.addProperty("id", bgm.id);
            source.addProperty("type", "bgm");
            source.addProperty("name", bgm.name);
            source.addProperty("avatar_url", mediaUrl(bgm.cover));
            sources.add(source);
        }
        json.add("story_source", sources);
        json.addProperty("expired_at", (snap.createdAt + STORY_LIFETIME_MS) / 1000);
        json.addProperty("thumbnail", mediaUrl(snap.cover));
        json.addProperty("res_url", mediaUrl(snap.media));
        json.addProperty("type", snap.type);
        json.addProperty("ptime_ms", snap.createdAt);
        json.addProperty("views_count", snap.viewers.size());
        json.addProperty("view_times_count", snap.viewTimes);
        int messagesCount = 0;
        for (MessageRecord message : messages) {
            if (snap.id.equals(message.snapId)) {
                messagesCount++;
            }
        }
        json.addProperty("messages_count", messagesCount);
        JsonArray views = new JsonArray();
        if (snap.authorId.equals(viewer)) {
            for (String id : snap.viewers.keySet()) {
                views.add(userJson(id, viewer));
            }
        }
        json.add("views", views);
        json.add("author", userJson(snap.authorId, viewer));
        return json;
    }

    /**
     * The user's story (model.Story, its id the user's) for the viewer, with these snaps: it opens
     * at the first snap the viewer has not seen, and has_new while there is one.
     */
    synchronized JsonObject storyJson(String userId, List<SnapRecord> story, String viewer) {
        return storyJson(userId, "people", userSource(userId, viewer), story, viewer);
    }

    /** The hashtag's story (model.Story of type "hashtag", its snaps from hashtagStory) under the hashtag's id, for the viewer. */
    synchronized JsonObject storyJson(HashTagRecord tag, List<SnapRecord> story, String viewer) {
        JsonObject source = hashtagJson(tag, viewer);
        source.addProperty("type", "hashtag");
        source.addProperty("thumbnail", story.isEmpty() ? tag.avatarUrl : mediaUrl(story.get(story.size() - 1).cover));
        source.addProperty("has_new", firstUnseen(story, viewer) < story.size());
        return storyJson(tag.id, "hashtag", source, story, viewer);
    }

    private JsonObject storyJson(String id, String type, JsonObject source, List<SnapRecord> story, String viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("type", type);
        json.add("source", source);
        json.addProperty("snaps_count", story.size());
        int first = firstUnseen(story, viewer);
        json.addProperty("has_new", first < story.size());
        json.addProperty("first_snap_offset", first < story.size() ? first : 0);
        json.addProperty("thumbnail", story.isEmpty() ? "" : mediaUrl(story.get(story.size() - 1).cover));
        json.addProperty("next_open_at_snap_id", first < story.size() ? story.get(first).id : null);
        JsonArray list = new JsonArray();
        for (SnapRecord snap : story) {
            list.add(snapJson(snap, viewer));
        }
        json.add("snaps", list);
        return json;
    }

    /** Index of the first of these snaps the viewer has not seen (own snaps count as seen), or their count. */
    int firstUnseen(List<SnapRecord> story, String viewer) {
        for (int i = 0; i < story.size(); i++) {
            SnapRecord snap = story.get(i);
            if (!snap.authorId.equals(viewer) && !snap.viewers.containsKey(viewer)) {
                return i;
            }
        }
        return story.size();
    }
}
