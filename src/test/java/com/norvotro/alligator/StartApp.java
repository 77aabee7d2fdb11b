package com.norvotro.alligator;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.norvotro.alligator.framework.widget.nav.FragmentNavigator;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.login.LoginActivityTest;
import com.norvotro.alligator.notification.NotificationFragment;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.server.AlligatorServer;
import com.norvotro.alligator.store.AccountStore;
import com.zhihu.android.cloudid.CloudIDHelper;
import com.zhihu.android.push.getui.GetuiIntentService;
import com.zhihu.android.push.getui.GetuiPushService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The README's start command (not part of `mvn test`): starts the server stand-in with the
 * account ada / secret, points the settings at it, and has Robolectric start the app through
 * AlligatorApplication from the manifest's launcher. Signed out, that opens the login screen
 * (target/alligator-login.png); signing in with the account opens the home screen, whose four tabs
 * each show their graph (target/alligator-home.png); and at the next start, with the account kept,
 * the launcher opens the home screen directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static AlligatorServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AlligatorServer.start(0);
        server.store().addAccount("ada", "secret", "Ada");
        // Read by AgDebug for each request, while the setting itself is not saved yet.
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_RELEASE_URL, server.baseUrl());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_ZHIHU_OPEN_API_HOST, server.zhihuOpenApiHost());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_PUSH_URL, server.pushBaseUrl());
        // The app's push library signs its calls to the push platform with these
        server.store().addPushApp("YOUR_PUSH_APP_ID", "YOUR_PUSH_KEY");
        System.out.println("Server stand-in on " + server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        snap(login.getWindow().getDecorView(), "alligator-login.png");

        LoginActivityTest.signInWithPassword((LoginActivity) login, "ada", "secret");
        await(login::isFinishing);
        Activity home = open(Screens.lastStarted());
        assertEquals(HomeActivity.class, home.getClass());
        ViewGroup bottomBar = home.findViewById(R.id.bottom_navigation_bar);
        assertEquals(5, bottomBar.getChildCount());
        for (int tab : new int[]{1, 3, 4, 0}) {
            bottomBar.getChildAt(tab).performClick();
            Screens.idle();
            NavHostFragment host = (NavHostFragment) ((HomeActivity) home).getSupportFragmentManager()
                    .findFragmentByTag(String.valueOf(tab));
            System.out.println("Tab " + tab + ": "
                    + ((FragmentNavigator.Destination) host.getNavController().getCurrentDestination()).getClassName());
        }
        snap(home.getWindow().getDecorView(), "alligator-home.png");

        // The account is saved a moment after the sign-in; the next start reads it back.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "account.txt");
        await(() -> saved.length() > 0);
        AccountStore.initContext(RuntimeEnvironment.getApplication());
        assertEquals(HomeActivity.class, launch().getClass());
        System.out.println("Started again with the account kept: HomeActivity");
    }

    /**
     * Issue 15: started and signed in, the device is bound at the server with its push
     * registration; the newer release on the server is offered (target/alligator-update.png), its
     * APK downloads and goes to the installer; the device report is at the server; a message that
     * the server pushes shows a notification whose tap opens the messages tab on it
     * (target/alligator-push-messages.png); the user, music, hashtag and story links open their
     * screens (target/alligator-link-user.png); with no newer release, nothing is offered.
     */
    @Test
        public void pushLinksUpdateAndReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.useSharedStorage();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "alligator-device");
        byte[] apk = "the APK of 1.3.2".getBytes(StandardCharsets.UTF_8);
        server.store().releaseApp(33, "1.3.2", apk, "<b>1.3.2</b>：推送、链接和更新");
        String bob = server.store().addAccount("bob", "secret", "Bob");

        Activity login = launch();
        LoginActivityTest.signInWithPassword((LoginActivity) login, "ada", "secret");
        await(login::isFinishing);
        ActivityController<? extends Activity> home = build(Screens.lastStarted());
        assertEquals(HomeActivity.class, home.get().getClass());

        // Push: the start registered with Getui and bound the cloud id; the token goes up after 10 s
        String cloudId = CloudIDHelper.getInstance().getCloudId(app);
        Screens.runService(GetuiPushService.class);
        Screens.runService(GetuiIntentService.class);
        await(() -> server.store().pushDevice(cloudId) != null
                && server.store().pushDevice(cloudId).getAsJsonObject("channels").has("getui"), 20000);
        System.out.println("Bound for push at the server: " + server.store().pushDevice(cloudId));

        // The update: offered, downloaded by the download manager, handed to the installer
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        snap(offer.getWindow().getDecorView(), "alligator-update.png");
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        await(() -> (install[0] = Screens.lastStarted()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()), 10000);
        File downloaded = new File(Environment.getExternalStoragePublicDirectory("Alligator"), "33.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        System.out.println("Update: " + downloaded + " downloaded, to install: " + install[0]);

        await(() -> server.store().deviceReport("alligator-device") != null);
        System.out.println("Device report at the server: " + server.store().deviceReport("alligator-device"));

        // A message from Bob, in ada's notifications and pushed to the device
        JsonObject gotoExt = new JsonObject();
        gotoExt.addProperty("id", "m1");
        JsonObject note = new JsonObject();
        note.addProperty("type", "message");
        note.addProperty("content", "晚上一起拍照？");
        note.add("goto_ext", gotoExt);
        server.store().notify(AccountStore.currentAccountId(), note);
        JsonObject push = new JsonObject();
        push.addProperty("type", "message");
        push.addProperty("title", "Bob");
        push.addProperty("alert", "Bob：晚上一起拍照？");
        push.addProperty("url", "alligator://messages?message_id=m1&content=" + Uri.encode("晚上一起拍照？"));
        assertTrue(server.store().push(cloudId, push));
        Screens.runService(GetuiPushService.class);
        Screens.runService(GetuiIntentService.class);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(notifications).getAllNotifications().size() > 0);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        System.out.println("Notification: " + shown.extras.getString(Notification.EXTRA_TITLE) + " / "
                + shown.extras.getString(Notification.EXTRA_TEXT));
        shown.contentIntent.send();
        home.newIntent(Screens.started(HomeActivity.class));
        Screens.idle();
        Fragment messages = ((HomeActivity) home.get()).getSupportFragmentManager().findFragmentByTag("3")
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(messages instanceof NotificationFragment && !messages.isHidden());
        assertEquals("m1", messages.getArguments().getString("MESSAGE_ID"));
        snap(home.get().getWindow().getDecorView(), "alligator-push-messages.png");

        // The links, as the share sheets make them, each open its screen
        String bgm = server.store().addBgm("夏天", new byte[]{0, 1}, "mp3", null, 3000, bob);
        String snapId = server.store().addSnap(bob, "image", new byte[]{0, 1}, "jpg", null, "猫", "猫");
        for (String link : new String[]{"https://share.example/user/" + bob, "https://share.example/bgm/" + bgm,
                "https://share.example/hashtag/" + server.store().hashtagId("猫"),
                "https://share.example/story/" + bob + "?snap=" + snapId}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            Activity screen = build(view.setComponent(app.getPackageManager()
                    .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).getComponentInfo().getComponentName())).get();
            System.out.println("Link " + link + ": " + screen.getClass().getSimpleName());
            if (screen instanceof ProfileActivity) {
                Thread.sleep(500);
                Screens.idle();
                snap(screen.getWindow().getDecorView(), "alligator-link-user.png");
            }
        }

        // No newer release (the installed build is the latest): the next start offers nothing
        server.store().releaseApp(32, "1.3.1", apk, "");
        offer.dismiss();
        build(new Intent(app, HomeActivity.class));
        long settled = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > settled, 3000);
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("Started again with no newer release: nothing offered");
    }

    /** Starts the manifest's launcher, and the screen it opens. */
    private static Activity launch() throws ClassNotFoundException {
        Activity launcher = Screens.startLauncher();
        assertTrue(launcher.isFinishing());
        return open(shadowOf(launcher).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        return build(intent).get();
    }

    /** Starts the screen the intent names, up to resumed. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(screen, intent).setup();
        Screens.idle();
        return activity;
    }

    /** Draws the screen (a window's view) into target/name and prints where. */
    private static void snap(View screen, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
