package com.norvotro.alligator.server;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.Setting;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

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

    public StickerEndpoints stickers() {
        return server.stickers();
    }

    /** Signs the user in on the device (AccountStore), with a token the server knows. */
    public void signIn(String userId) {
        AlligatorResult<User> signIn = new AlligatorResult<>();
        signIn.data = JsonUtil.getInstance().fromJsonSafe(store().userJson(userId).toString(), User.class);
        signIn.token = store().newToken(userId);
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
