/*
 * Starts one server for the whole class and points the app at it through system properties. Before
 * each test it signs in a fixed account, routes RxJava's computation scheduler to a TestScheduler,
 * replaces the PushProviderHelper singleton and waits until the server holds a push device for the
 * app's cloud id. Each test then waits for the uploaded channels (advancing the test clock on
 * every poll), pushes a message through the server store, reads the single posted notification and
 * fires its content intent to check which screen the started intent names.
 */
package com.norvotro.alligator.push;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.hashtag.HashTagDetailActivity;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.notification.NotificationFragment;
import com.norvotro.alligator.server.AlligatorServer;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.JsonUtil;
import com.zhihu.android.cloudid.CloudIDHelper;
import com.zhihu.android.push.PushProviderHelper;
import com.zhihu.android.push.getui.GetuiIntentService;
import com.zhihu.android.push.getui.GetuiPushService;
import com.zhihu.android.push.hwpush.PushJumpBoardActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Push from the app's start: it registers with the push SDKs that the device has, binds its cloud
 * id at the app's server and uploads the SDKs' registration ids to the push platform (signed with
 * the app's secret); a message that the server pushes comes in through the SDK the device
 * registered with and opens its link when tapped. The server is up before the app starts, as the
 * start command has it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Static and shared by every test in the class: it is started once in startServer and stopped
     * once in stopServer.
     */
    private static AlligatorServer server;

    /** The clock of the token upload, which waits 10 s for more registrations */
    private final TestScheduler clock = new TestScheduler();
    /**
     * The app's cloud id, read in boundAtStart; every server lookup and push in the tests is keyed
     * by it.
     */
    private String cloudId;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the server take any free port, so baseUrl and pushBaseUrl are only known
        // after this call.
        server = AlligatorServer.start(0);
        // The device record that boundAtStart checks must carry this same app id.
        server.store().addPushApp("YOUR_PUSH_APP_ID", "YOUR_PUSH_KEY");
        // System properties rather than Setting, because the server must already be reachable when
        // the app starts, and the app starts before any per-test setup runs.
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_RELEASE_URL, server.baseUrl());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_PUSH_URL, server.pushBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Both properties are cleared so that a later test class does not send its calls to this
        // stopped server.
        System.clearProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_RELEASE_URL);
        System.clearProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_PUSH_URL);
        server.stop();
    }

    @Before
    public void boundAtStart() throws InterruptedException {
        // Builds the sign-in answer the app would get from the server (user 10001, token "token")
        // and stores it through AccountStore, the way a real sign-in does.
        AlligatorResult<User> signIn = new AlligatorResult<>();
        signIn.data = JsonUtil.getInstance().fromJsonSafe("{\"id\":\"10001\",\"snaps_count\":1}", User.class);
        signIn.token = "token";
        AccountStore.updateAccount(signIn);
        // Every request for the computation scheduler now gets the test clock, so the upload's 10
        // s wait only passes when channelsAtTheServer advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // The tokens of an earlier test's app are gone with its process
        ReflectionHelpers.setStaticField(PushProviderHelper.class, "mInstance",
                ReflectionHelpers.callConstructor(PushProviderHelper.class));
        cloudId = CloudIDHelper.getInstance().getCloudId(RuntimeEnvironment.getApplication());
        // await runs the main looper while it polls, so the app's start can finish binding the
        // cloud id.
        await(() -> server.store().pushDevice(cloudId) != null);
        assertEquals("YOUR_PUSH_APP_ID", server.store().pushDevice(cloudId).get("app_id").getAsString());
    }

    @After
    public void closeScreensAndResetClock() {
        // Screens are closed first; RxJavaPlugins.reset then removes the scheduler handler so the
        // next test does not reuse this clock.
        Screens.closeAll();
        RxJavaPlugins.reset();
    }

    @Test
    public void aMessagePushShowsANotificationWhoseTapOpensTheMessagesTabOnIt() throws Exception {
        // Running both services lets the SDK register; the exact key set "[getui]" requires getui
        // to be the only channel uploaded.
        Screens.runService(GetuiPushService.class);
        Screens.runService(GetuiIntentService.class);
        assertEquals("[getui]", channelsAtTheServer().keySet().toString());

        assertTrue(server.store().push(cloudId, message("type", "message", "title", "Bob",
                "alert", "Bob 给你发了消息", "url", "alligator://messages?message_id=77&content=hi")));
        // The services run again to take the pushed message in and post it.
        Screens.runService(GetuiPushService.class);
        Screens.runService(GetuiIntentService.class);
        Notification notification = theNotification();
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob 给你发了消息", notification.extras.getString(Notification.EXTRA_TEXT));

        HomeActivity home = tapOpensHome(notification, "alligator://messages?message_id=77&content=hi");
        // Tag "3" names the messages tab's host; its primary navigation fragment is the page that
        // tab shows.
        Fragment tab = ((NavHostFragment) home.getSupportFragmentManager().findFragmentByTag("3"))
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(tab instanceof NotificationFragment);
        assertFalse(tab.isHidden());
        // message_id=77 from the link's query must arrive as the fragment's MESSAGE_ID argument.
        assertEquals("77", tab.getArguments().getString("MESSAGE_ID"));
    }

    @Test
    @Config(application = OnXiaomiPhone.class)
    public void onAXiaomiPhoneThePushComesThroughXiaomiAndItsLinkOpensOverTheHomeTab() throws Exception {
        // Idling runs the work the app's start posted, on this phone's channel as well.
        Screens.idle();
        // contains rather than an exact key set, so channels other than mipush may also be
        // present.
        assertTrue(channelsAtTheServer().keySet().contains("mipush"));

        assertTrue(server.store().push(cloudId, message("type", "default", "message", "#猫 有新的即影",
                "url", "alligator://hashtag/9")));
        Screens.idle();
        Notification notification = theNotification();
        assertEquals("#猫 有新的即影", notification.extras.getString(Notification.EXTRA_TEXT));

        HomeActivity home = tapOpensHome(notification, "alligator://hashtag/9");
        Intent hashtag = Screens.started(HashTagDetailActivity.class);
        assertEquals("9", hashtag.getStringExtra("id"));
        // Tab "0", the home tab, stays shown beneath the hashtag screen the link started.
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("0").isHidden());

        // A push whose picture can't be had is shown without it.
        assertTrue(server.store().push(cloudId, message("type", "default", "message", "#狗 有新的即影",
                "url", "alligator://hashtag/10", "thumbnail", server.baseUrl() + "media/none.jpg")));
        // The first notification is still posted, so theNotification's exactly-one check would
        // fail here; instead this waits for any notification with the new text, which shows that
        // the missing picture did not stop it being posted.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        await(() -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> "#狗 有新的即影".equals(n.extras.getString(Notification.EXTRA_TEXT))));
    }

    @Test
    @Config(application = OnHuaweiPhone.class)
    public void onAHuaweiPhoneHmsShowsThePushAndItsTapOpensTheLink() throws Exception {
        // No idle is needed first: the await inside channelsAtTheServer runs the main looper.
        assertTrue(channelsAtTheServer().keySet().contains("hwpush"));

        assertTrue(server.store().push(cloudId, message("type", "follow", "title", "Bob 关注了你",
                "url", "https://share.example/user/42")));
        Notification notification = theNotification();
        assertEquals("Bob 关注了你", notification.extras.getString(Notification.EXTRA_TITLE));

        // Firing the PendingIntent records the activity it starts, which lastStarted then returns.
        notification.contentIntent.send();
        Intent tap = Screens.lastStarted();
        assertEquals(PushJumpBoardActivity.class.getName(), tap.getComponent().getClassName());
        // The jump board must finish itself once it has started the link.
        assertTrue(Screens.open(PushJumpBoardActivity.class, tap).isFinishing());
        Intent link = Screens.lastStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The https link is passed on unchanged as a VIEW intent for whatever app handles it.
        assertEquals("https://share.example/user/42", link.getDataString());
    }

    /** A push message (the app's PushMessage JSON) of these fields and values. */
    private static JsonObject message(String... fieldsAndValues) {
        // Reads the arguments as name and value pairs: ("type","message","title","Bob") gives
        // {"type":"message","title":"Bob"}; an odd count throws at i + 1.
        JsonObject message = new JsonObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            message.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return message;
    }

    /** The push channels of this device at the push platform, once the app has uploaded them. */
    private JsonObject channelsAtTheServer() throws InterruptedException {
        await(() -> {
            // Each poll moves the test clock 10 s, so the upload's wait elapses; await then idles
            // the main looper and sleeps 10 ms before polling again.
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            // pushDevice is not null here, because boundAtStart already waited for it.
            return server.store().pushDevice(cloudId).getAsJsonObject("channels").size() > 0;
        });
        return server.store().pushDevice(cloudId).getAsJsonObject("channels");
    }

    private static Notification theNotification() throws InterruptedException {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Waits for at least one notification, then requires exactly one.
        await(() -> shadowOf(manager).getAllNotifications().size() > 0);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Taps the notification, which opens the home screen with the link. */
    private static HomeActivity tapOpensHome(Notification notification, String link) throws Exception {
        // send fires the notification's PendingIntent; the intent it started must open
        // HomeActivity with the link in its URI extra.
        notification.contentIntent.send();
        Intent tap = Screens.lastStarted();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(link, tap.getStringExtra("URI"));
        return Screens.open(HomeActivity.class, tap);
    }

    /** The app started on a Xiaomi phone (MIUI's push). */
    public static class OnXiaomiPhone extends AlligatorApplication {
        @Override
        public void onCreate() {
            // The manufacturer is set before super.onCreate, so the app's start already sees it.
            ShadowBuild.setManufacturer("Xiaomi");
            super.onCreate();
        }
    }

    /** The app started on a Huawei phone (HMS Core installed). */
    public static class OnHuaweiPhone extends AlligatorApplication {
        @Override
        public void onCreate() {
            // Installs the package, with an ApplicationInfo naming it, in the shadow package
            // manager before super.onCreate, so the app's start finds it installed.
            PackageInfo hms = new PackageInfo();
            hms.packageName = "com.huawei.hwid";
            hms.applicationInfo = new ApplicationInfo();
            hms.applicationInfo.packageName = hms.packageName;
            shadowOf(getPackageManager()).installPackage(hms);
            super.onCreate();
        }
    }
}
