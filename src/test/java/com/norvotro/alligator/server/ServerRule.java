package com.norvotro.alligator.server;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.login.LoginRepository;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.Setting;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in on a free port for each test, points the release base URL setting and
 * the Zhihu open API host at it (the dev switch off), and stops it afterwards.
 */
public class ServerRule extends ExternalResource {

    private AlligatorServer server;

    @Override
    protected void before() throws Throwable {
        server = AlligatorServer.start(0);
        Setting.getInstance().saveBoolean(AgDebug.KEY_DEV, false);
        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, server.baseUrl());
        Setting.getInstance().saveString(AgDebug.KEY_ZHIHU_OPEN_API_HOST, server.zhihuOpenApiHost());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ServerStore store() {
        return server.store();
    }

    /** Signs the app in with this account and password, as the login screen does. */
    public static void signIn(String handle, String password) {
        AccountStore.updateAccount(new LoginRepository().loginWithAccount(handle, password).blockingFirst());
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

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
