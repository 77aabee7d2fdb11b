package com.norvotro.alligator;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvotro.alligator.framework.widget.nav.FragmentNavigator;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.login.LoginActivityTest;
import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.notification.NotificationFragment;
import com.norvotro.alligator.profile.ProfileFragment;
import com.norvotro.alligator.profile.album.AddNameFragment;
import com.norvotro.alligator.profile.album.AlbumManagerActivity;
import com.norvotro.alligator.qqapi.QQApiActivity;
import com.norvotro.alligator.server.AlligatorServer;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.services.NotificationService;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.tencent.mobileqq.QQApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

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
        snap(login, "alligator-login.png");

        Activity home = signIn((LoginActivity) login, "ada", "secret");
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
        snap(home, "alligator-home.png");

        // The account is saved a moment after the sign-in; the next start reads it back.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "account.txt");
        await(() -> saved.length() > 0);
        AccountStore.initContext(RuntimeEnvironment.getApplication());
        assertEquals(HomeActivity.class, launch().getClass());
        System.out.println("Started again with the account kept: HomeActivity");
    }

    /**
     * Two accounts: Lu follows Kai and writes on Kai's snap. Signed in as Kai: the badge counts
     * them, the notification tab lists them (target/alligator-notifications.png), a tap on the
     * message opens the quick reply, a long press deletes a row on the server too. The profile tab
     * shows Kai's snaps by day and the counts (target/alligator-profile.png); following Lu back
     * changes both users' counts. An album of two snaps shows in the strip
     * (target/alligator-album.png), is renamed and deleted; the profile edit changes the name and
     * the avatar, which the header shows (target/alligator-profile-edited.png); binding QQ adds a
     * bind, unbinding the only one warns (target/alligator-unbind-warning.png); logout returns to
     * the login screen.
     */
    @Test
    public void notificationsProfileAndAlbums() throws Exception {
        ServerStore store = server.store();
        String kai = store.addAccount("kai", "secret", "Kai");
        String lu = store.addAccount("lu", "secret", "Lu");
        String[] snaps = new String[3];
        for (int i = 0; i < snaps.length; i++) {
            snaps[i] = store.addSnap(kai, Snap.TYPE_IMAGE, png(0xff2e7d32 + 0x30 * i), "png", null, "");
        }
        ServerRule.backdate(store, snaps[0], 2);
        // Lu, on another phone.
        String luToken = ServerRule.tokenOf(store, lu);
        ServerRule.call(server.baseUrl(), luToken, "POST", "follow/user", "{'action':'follow','user_id':'" + kai + "'}");
        JsonObject message = new JsonObject();
        message.addProperty("type", "message");
        message.addProperty("content", "Lu: 好看！");
        message.addProperty("ctime", System.currentTimeMillis() / 1000);
        JsonArray from = new JsonArray();
        JsonObject luRef = new JsonObject();
        luRef.addProperty("id", lu);
        from.add(luRef);
        message.add("from_users", from);
        store.notify(kai, message);

        HomeActivity home = (HomeActivity) signIn((LoginActivity) launch(), "kai", "secret");
        // The unread poll that the home screen starts.
        ServiceController<NotificationService> poll = Robolectric.buildService(NotificationService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        ViewGroup bottomBar = home.findViewById(R.id.bottom_navigation_bar);
        TextView badge = bottomBar.getChildAt(3).findViewById(R.id.new_msg_tips);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        tapTab(bottomBar, 3);
        NotificationFragment notifications = (NotificationFragment) tab(home, 3);
        RecyclerView rows = ((AlligatorRecyclerView) notifications.getView().findViewById(R.id.recycler_view)).getRecyclerView();
        await(() -> items(rows).size() == 2);
        snap(home, "alligator-notifications.png");
        List<Message> shown = items(rows);
        assertEquals("message", shown.get(0).getType());
        assertEquals("follow", shown.get(1).getType());

        // A tap on the message: read, and the quick reply to Lu opens.
        tapRow(rows, 0);
        assertEquals(QuickReplayActivity.class.getName(), Screens.lastStarted().getComponent().getClassName());
        assertTrue(shown.get(0).isIsRead());
        // A long press deletes it, on the server too.
        String messageId = shown.get(0).getId();
        rows.getChildAt(0).performLongClick();
        Screens.tapInDialog("删除通知");
        assertEquals(1, shown.size());
        String kaiToken = ServerRule.tokenOf(store, kai);
        await(() -> !get(kaiToken, "notifications").toString().contains("\"id\":\"" + messageId + "\""));

        // Following Lu back from the follow notification; Lu's profile counts Kai.
        rows.getChildAt(0).findViewById(R.id.item_btn_follow).performClick();
        await(() -> get(kaiToken, "users/profile?user_id=" + lu).getAsJsonObject("data").get("is_viewer_followed").getAsBoolean());
        tapRow(rows, 0);
        Activity luProfile = open(Screens.lastStarted());
        await(() -> tabTitles(luProfile).equals("快拍 关注 1 粉丝 1"));

        // Kai's profile: the snaps by day, the counts.
        tapTab(bottomBar, 4);
        ProfileFragment profile = (ProfileFragment) tab(home, 4);
        await(() -> tabTitles(home).equals("快拍 3 关注 1 粉丝 1"));
        await(() -> profile.getView().findViewById(R.id.recycler_view) != null);
        RecyclerView timeline = ((AlligatorRecyclerView) profile.getView().findViewById(R.id.recycler_view)).getRecyclerView();
        await(() -> items(timeline).size() == 3);
        List<Snap> byDay = items(timeline);
        assertTrue(byDay.get(0).showTime);
        assertFalse(byDay.get(1).showTime);
        assertTrue(byDay.get(2).showTime);
        snap(home, "alligator-profile.png");

        // An album of two snaps, from the "+" tile of the album strip.
        RecyclerView strip = ((AlligatorRecyclerView) ((ViewGroup) timeline.getChildAt(0)).getChildAt(0)).getRecyclerView();
        await(() -> items(strip).size() == 1);
        tapRow(strip, 0);
        AlbumManagerActivity manager = (AlbumManagerActivity) open(Screens.lastStarted());
        RecyclerView ownSnaps = ((AlligatorRecyclerView) manager.findViewById(R.id.recycler_view)).getRecyclerView();
        await(() -> items(ownSnaps).size() == 3);
        tapRow(ownSnaps, 0);
        tapRow(ownSnaps, 1);
        Screens.clickText(manager, R.string.album_manager_next);
        AddNameFragment naming = (AddNameFragment) manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((EditText) naming.getView().findViewById(R.id.edit_add_desc_ev)).setText("周末");
        naming.getView().findViewById(R.id.edit_add_desc_close).performClick();
        Screens.keyboardHidden(naming);
        await(manager::isFinishing);
        await(() -> items(strip).size() == 2);
        AlbumInfo album = (AlbumInfo) items(strip).get(1);
        assertEquals("周末", album.getName());
        assertEquals(2, album.getSnaps().size());
        snap(home, "alligator-album.png");
        // Renamed and deleted from the strip, on the server too.
        strip.getChildAt(1).performLongClick();
        Screens.chooseInSheet(1);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit_name)).setText("周末旅行");
        rename.findViewById(R.id.dialog_submit).performClick();
        await(() -> get(kaiToken, "albums").toString().contains("周末旅行"));
        strip.getChildAt(1).performLongClick();
        Screens.chooseInSheet(2);
        await(() -> get(kaiToken, "albums").getAsJsonArray("data").size() == 0);
        await(() -> items(strip).size() == 1);

        // The profile edit: a new avatar and name, which the header shows.
        profile.getView().findViewById(R.id.header_edit).performClick();
        Activity edit = open(Screens.lastStarted());
        RecyclerView fields = edit.findViewById(R.id.recycler_view);
        await(() -> "Kai".equals(((EditText) fields.getChildAt(1).findViewById(R.id.item_edit)).getText().toString()));
        fields.getChildAt(0).performClick();
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        Files.write(avatar.toPath(), png(0xffef6c00));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(avatar)));
        ((EditText) fields.getChildAt(1).findViewById(R.id.item_edit)).setText("Kai 凯");
        edit.findViewById(R.id.toolbar_save).performClick();
        await(edit::isFinishing);
        TextView headerName = profile.getView().findViewById(R.id.header_name);
        await(() -> headerName.getText().toString().equals("Kai 凯"));
        assertTrue(AccountStore.getCurrentUser().getAvatar_url().startsWith(server.baseUrl() + "media/"));
        snap(home, "alligator-profile-edited.png");

        // Binding QQ through the QQ app; unbinding the only bind warns.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qqApp());
        profile.getView().findViewById(R.id.btn_setting).performClick();
        Screens.chooseInSheet(0);
        ShadowActivity bridge = shadowOf(Robolectric.buildActivity(QQApiActivity.class, Screens.lastStarted()).create().get());
        ShadowActivity.IntentForResult signIn = bridge.getNextStartedActivityForResult();
        bridge.receiveResult(signIn.intent, Activity.RESULT_OK, new QQApp("kai").signIn(signIn.intent));
        await(() -> AccountStore.getCurrentUser().isBindQQ());
        assertTrue(get(kaiToken, "users/profile").getAsJsonObject("data").get("bindQQ").getAsBoolean());
        profile.getView().findViewById(R.id.btn_setting).performClick();
        Screens.chooseInSheet(2);
        Screens.chooseInSheet(0);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warning.findViewById(R.id.content)).getText().toString().startsWith("QQ 是你现在唯一绑定的登录方式"));
        snap(warning.getWindow().getDecorView(), "alligator-unbind-warning.png");
        warning.dismiss();
        assertTrue(get(kaiToken, "users/profile").getAsJsonObject("data").get("bindQQ").getAsBoolean());

        // Logout: back to the login screen, signed out.
        profile.getView().findViewById(R.id.btn_setting).performClick();
        Screens.chooseInSheet(5);
        assertEquals(LoginActivity.class.getName(), Screens.lastStarted().getComponent().getClassName());
        assertFalse(AccountStore.isLogin());
        poll.destroy();
    }

    private static PackageInfo qqApp() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = QQApp.PACKAGE_NAME;
        return qq;
    }

    /** What the server answers to a GET with this token. */
    private static JsonObject get(String token, String path) {
        try {
            return ServerRule.call(server.baseUrl(), token, "GET", path, null);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row at this index of a list, as a finger does: down and up at its right end. */
    private static void tapRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        touch(list, row.getX() + row.getWidth() - 2, row.getY() + row.getHeight() / 2f);
    }

    /** A finger's tap on the view at this point of it: down, then up. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle();
    }

    /** Taps the home screen's tab at this index. */
    private static void tapTab(ViewGroup bottomBar, int index) {
        View tab = bottomBar.getChildAt(index);
        touch(tab, tab.getWidth() / 2f, tab.getHeight() / 2f);
    }

    /** The titles of a profile's tabs (snaps, following, followers) with their counts. */
    private static String tabTitles(Activity screen) {
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i > 0 ? " " : "").append(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString().trim());
        }
        return titles.toString();
    }

    /** Signs in on the login screen with this account; returns the home screen it opens. */
    private static Activity signIn(LoginActivity login, String account, String password) throws ClassNotFoundException, InterruptedException {
        LoginActivityTest.signInWithPassword(login, account, password);
        await(login::isFinishing);
        Activity home = open(Screens.lastStarted());
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** The fragment that the home screen's tab shows. */
    private static Fragment tab(HomeActivity home, int index) {
        Screens.idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** What the list shows. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> items(RecyclerView list) {
        return ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
    }

    /** A small picture of one colour, as a PNG. */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Starts the manifest's launcher, and the screen it opens. */
    private static Activity launch() throws ClassNotFoundException {
        Activity launcher = Screens.startLauncher();
        assertTrue(launcher.isFinishing());
        return open(shadowOf(launcher).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        Screens.idle();
        return activity;
    }

    /** Draws the screen into target/name and prints where. */
    private static void snap(Activity activity, String name) throws IOException, InterruptedException {
        snap(activity.getWindow().getDecorView(), name);
    }

    /** Draws the view into target/name and prints where. */
    private static void snap(View screen, String name) throws IOException, InterruptedException {
        // Pictures come in from their loader's threads a moment later.
        for (int i = 0; i < 20; i++) {
            Screens.idle();
            Thread.sleep(50);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
