package com.norvotro.alligator.server;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.newfeed.Analysis;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.Setting;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in on a free port for each test, points the release base URL setting, the
 * Zhihu open API host, Giphy's base URL and the push platform at it (the dev switch off), and stops it
 * afterwards.
 */
public class ServerRule extends ExternalResource {

    private AlligatorServer server;

    @Override
    protected void before() throws Throwable {
        server = AlligatorServer.start(0);
        Setting.getInstance().saveBoolean(AgDebug.KEY_DEV, false);
        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, server.baseUrl());
        Setting.getInstance().saveString(AgDebug.KEY_ZHIHU_OPEN_API_HOST, server.zhihuOpenApiHost());
        Setting.getInstance().saveString(AgDebug.KEY_GIPHY_URL, server.giphyBaseUrl());
        Setting.getInstance().saveString(AgDebug.KEY_PUSH_URL, server.pushBaseUrl());
        dropWhatEarlierTestsLeft();
    }

    /**
     * Drops what an earlier test's app left that names that test's server: the answers it cached
     * (the cache folder is fixed once a run) and the viewed snaps newfeed.Analysis still holds (a
     * process-wide batch, whose ids may be this server's too).
     */
    public static void dropWhatEarlierTestsLeft() {
        File[] cached = new File(ConstantManager.Path.DATA_CACHE_PATH).listFiles();
        for (File answer : cached == null ? new File[0] : cached) {
            answer.delete();
        }
        ReflectionHelpers.setField(Analysis.getInstance(), "entities", new ArrayList<Snap>());
    }

    @Override
    protected void after() {
        server.stop();
        // Setting keeps its preferences from one test to the next
        for (String key : new String[]{AgDebug.KEY_DEV, AgDebug.KEY_RELEASE_URL, AgDebug.KEY_ZHIHU_OPEN_API_HOST, AgDebug.KEY_PUSH_URL}) {
            Setting.getInstance().remove(key);
        }
    }

    public ServerStore store() {
        return server.store();
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    public StickerEndpoints stickers() {
        return server.stickers();
    }

    /** Signs the user in on the device (AccountStore), with a token the server knows. */
    public void signIn(String userId) {
        signIn(store(), userId);
    }

    /** Signs the user of this server's store in on the device (AccountStore), with a token the server knows. */
    public static void signIn(ServerStore store, String userId) {
        AlligatorResult<User> signIn = new AlligatorResult<>();
        signIn.data = JsonUtil.getInstance().fromJsonSafe(store.userJson(userId).toString(), User.class);
        signIn.token = store.newToken(userId);
        AccountStore.updateAccount(signIn);
    }

    /** A token the user signs in with on another device. */
    public static String tokenOf(ServerStore store, String userId) {
        return store.newToken(userId);
    }

    /** Dates the snap this many days back, as if it was published then. */
    public static void backdate(ServerStore store, String snapId, int days) {
        store.snaps.get(snapId).createdAt -= days * 24 * 60 * 60 * 1000L;
    }

    /** Serves these bytes as the snap's media from now on, none (404) for null; returns what it served before. */
    public static byte[] serveMedia(ServerStore store, String snapId, byte[] bytes) {
        synchronized (store) {
            String name = store.snaps.get(snapId).media;
            return bytes == null ? store.media.remove(name) : store.media.put(name, bytes);
        }
    }

    /** What the server answers to a call with this token and JSON body (or none), as another device makes it. */
    public static JsonObject call(String baseUrl, String token, String method, String path, String json)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JsonParser().parse(new String(AlligatorServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The user's story as the server gives it to the viewer. */
    public static JsonObject story(ServerStore store, String userId, String viewer) {
        synchronized (store) {
            return store.storyJson(userId, store.storySnaps(userId), viewer);
        }
    }

    /** The messages the server keeps about this snap, oldest first, as the app reads them. */
    public static List<JsonObject> messagesAbout(ServerStore store, String snapId) {
        List<JsonObject> messages = new ArrayList<>();
        synchronized (store) {
            for (ServerStore.MessageRecord message : store.messages) {
                if (snapId.equals(message.snapId)) {
                    messages.add(FeedEndpoints.messageJson(store, message, null));
                }
            }
        }
        return messages;
    }

    public static int unreadNotifications(ServerStore store, String userId) {
        return store.unreadNotifications(userId, 0);
    }

    public static boolean hasSnap(ServerStore store, String snapId) {
        synchronized (store) {
            return store.snaps.containsKey(snapId);
        }
    }

    /** What the server answers to this call from the user's phone (with a JSON body or none). */
    public JsonObject call(String userId, String method, String path, String json) {
        try {
            return call(baseUrl(), tokenOf(store(), userId), method, path, json);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What the server answers to a call by the signed-in user, with this JSON body (or none). */
    public JsonObject call(String method, String path, String json) {
        return callAs(AccountStore.currentAccount().getToken(), method, path, json);
    }

    /** What the server answers to a call with this token (another user's: tokenOf), with this JSON body (or none). */
    public JsonObject callAs(String token, String method, String path, String json) {
        try {
            return call(server.baseUrl(), token, method, path, json);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Binds the signed-in user's account of this platform (ServerStore.QQ, WECHAT or ZHIHU; the
     * openid, code or access token being this id) at the server, and on the device as the app does.
     */
    public void bind(String platform, String id) {
        String field = platform.equals(ServerStore.QQ) ? "openid" : platform.equals(ServerStore.ZHIHU) ? "access_token" : "code";
        JsonObject user = call("POST", "account/bind", "{\"" + platform + "\":{\"" + field + "\":\"" + id + "\"}}");
        AccountStore.updateUser(JsonUtil.getInstance().fromJsonSafe(user.get("data").toString(), User.class));
    }

    /** The bytes served at this URL (media of the server, as another device fetches them). */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return AlligatorServer.readAll(in);
        }
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds (a busy machine draws slowly). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 20000);
    }

    /** Runs the main looper until the condition holds; fails after this many milliseconds. */
    public static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
