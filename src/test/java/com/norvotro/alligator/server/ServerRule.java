package com.norvotro.alligator.server;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.Setting;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in on a free port for each test, points the release base URL setting, the
 * Zhihu open API host and the push platform at it (the dev switch off), and stops it afterwards.
 */
public class ServerRule extends ExternalResource {

    private AlligatorServer server;

    @Override
    protected void before() throws Throwable {
        server = AlligatorServer.start(0);
        Setting.getInstance().saveBoolean(AgDebug.KEY_DEV, false);
        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, server.baseUrl());
        Setting.getInstance().saveString(AgDebug.KEY_ZHIHU_OPEN_API_HOST, server.zhihuOpenApiHost());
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

    /** Signs the user in on the device (AccountStore), with a token the server knows. */
    public void signIn(String userId) {
        AlligatorResult<User> signIn = new AlligatorResult<>();
        signIn.data = JsonUtil.getInstance().fromJsonSafe(store().userJson(userId).toString(), User.class);
        signIn.token = store().newToken(userId);
        AccountStore.updateAccount(signIn);
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 5000);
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
