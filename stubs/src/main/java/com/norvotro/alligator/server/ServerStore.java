/*
 * State of the app's server stand-in (see AlligatorServer) for one run: users, accounts with
 * passwords, third-party sign-ins, tokens, devices, the latest app release and each user's
 * notifications.
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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

    private int lastUserId = 10000;
    private final Map<String, UserRecord> users = new LinkedHashMap<>();
    private final Map<String, Login> accounts = new HashMap<>();
    /** platform + ":" + the id it signs in with -> user id */
    private final Map<String, String> thirdParty = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** device_udid -> the last report of that device */
    private final Map<String, JsonObject> devices = new HashMap<>();
    /** device_udid (push cloud id) -> its push binding */
    private final Map<String, JsonObject> pushDevices = new HashMap<>();
    private JsonObject latestApp;
    private long lastNotificationId;
    /** user id -> that user's notifications (the app's Message), oldest first */
    private final Map<String, List<JsonObject>> notifications = new HashMap<>();
    /** user id -> the id of the newest notification that user has read */
    private final Map<String, Long> notificationsRead = new HashMap<>();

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

    private UserRecord newUser(String nickname) {
        UserRecord user = new UserRecord(String.valueOf(++lastUserId), nickname);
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
            UserRecord user = newUser(platform + "_" + (lastUserId + 1));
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
        UserRecord user = users.get(id);
        if (user == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("nickname", user.nickname);
        json.addProperty("avatar_url", user.avatarUrl);
        json.addProperty("bio", user.bio);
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
}
