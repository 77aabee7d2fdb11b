package com.norvotro.alligator;

import static com.norvotro.alligator.camera.AlbumSheetTest.putPicture;
import static com.norvotro.alligator.camera.CameraActivityTest.media;
import static com.norvotro.alligator.camera.CameraActivityTest.press;
import static com.norvotro.alligator.camera.CameraActivityTest.run;
import static com.norvotro.alligator.camera.CameraActivityTest.waitFor;
import static com.norvotro.alligator.edit.MediaEditFragmentTest.bytes;
import static com.norvotro.alligator.edit.MediaEditFragmentTest.find;
import static com.norvotro.alligator.Screens.items;
import static com.norvotro.alligator.Screens.snapIds;
import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.Manifest;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.media.MediaMetadataRetriever;
import android.text.Spanned;
import android.view.MotionEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.framework.widget.nav.FragmentNavigator;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.edit.music.BgmItemFragment;
import com.norvotro.alligator.hashtag.HashTagDetailActivity;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.login.LoginActivityTest;
import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.newfeed.HomeFeedTest;
import com.norvotro.alligator.notification.NotificationFragment;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.profile.ProfileFragment;
import com.norvotro.alligator.profile.album.AlbumManagerActivity;
import com.norvotro.alligator.profile.album.AlbumsTest;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.qqapi.QQApiActivity;
import com.norvotro.alligator.server.AlligatorServer;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.services.AudioPlayerServices;
import com.norvotro.alligator.services.NotificationService;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.ui.SnapSendFinishActivity;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.alligator.utils.FileManager;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.tencent.mobileqq.QQApp;
import com.zhihu.android.cloudid.CloudIDHelper;
import com.zhihu.android.push.getui.GetuiIntentService;
import com.zhihu.android.push.getui.GetuiPushService;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.edit.MediaEditFragment;
import com.norvotro.alligator.framework.widget.recyclerview.BaseSectionLoadAdapter;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.alligator.publish.PublishManagerTest;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.services.UnReadMsgManager;
import com.norvotro.alligator.ui.active.InviteFriendsActiveActivity;
import com.norvotro.alligator.ui.backup.BackupActivity;
import com.norvotro.alligator.ui.guide.recommend.NewUsersRecommendActivity;
import com.norvotro.alligator.ui.recommend.RecommendItem;
import com.norvotro.alligator.ui.recommend.RecommendUserActivity;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.alligator.view.spanview.UrlClickableSpan;
import com.norvotro.alligator.wxapi.WXEntryActivity;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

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
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.StreamFileBitmapFactory.class)
public class StartApp {

    private static AlligatorServer server;

    /**
     * Starts the server and points the settings at it. Read by AgDebug for each request, while the
     * setting itself is not saved yet.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        server = freshServer(0);
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_RELEASE_URL, server.baseUrl());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_ZHIHU_OPEN_API_HOST, server.zhihuOpenApiHost());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_PUSH_URL, server.pushBaseUrl());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_GIPHY_URL, server.giphyBaseUrl());
        System.setProperty(AgDebug.PROPERTY_PREFIX + AgDebug.KEY_OSS_ENDPOINT, server.ossEndpoint());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A server with the account ada only, on this port (0: a free one). */
    private static AlligatorServer freshServer(int port) throws IOException {
        AlligatorServer started = AlligatorServer.start(port);
        started.store().addAccount("ada", "secret", "Ada");
        // The app's push library signs its calls to the push platform with these
        started.store().addPushApp("YOUR_PUSH_APP_ID", "YOUR_PUSH_KEY");
        System.out.println("Server stand-in on " + started.baseUrl());
        return started;
    }

    /** Takes the drafts the editor hands PublishManager (published). */
    @Before
    public void takePublishes() {
        EventBus.getDefault().register(this);
    }

    /**
     * Closes the screens a method opened, whose loads would otherwise answer into the next one, and
     * has the next method start with a server of its own at the same address (its app starts before
     * the method does).
     */
    @After
    public void closeScreens() throws IOException {
        EventBus.getDefault().unregister(this);
        Screens.closeAll();
        server.stop();
        server = freshServer(URI.create(server.baseUrl()).getPort());
        ServerRule.dropWhatEarlierTestsLeft();
    }

    @Test
    public void start() throws Exception {
        Activity login = launch();
        snap(login, "alligator-login.png");
        HomeActivity home = signIn(login);
        ViewGroup bottomBar = home.findViewById(R.id.bottom_navigation_bar);
        assertEquals(5, bottomBar.getChildCount());
        for (int tab : new int[]{1, 3, 4, 0}) {
            bottomBar.getChildAt(tab).performClick();
            Screens.idle();
            NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager()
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
     * Discovery, search, a hashtag page and a music page, with two other users' snaps carrying
     * #海边 and #日落 and the music track 海浪: the hot grid and the hashtag tabs
     * (target/alligator-discovery.png), its second page and the viewer at a tapped snap
     * (target/alligator-discovery-viewer.png); a search by part of a name
     * (target/alligator-search.png) and one with no match; the hashtag page in both orders,
     * subscribed (target/alligator-hashtag.png); the music page, from the viewer's music label,
     * collecting and playing the track (target/alligator-music.png), then stopped, and the track
     * among the user's music.
     */
    @Test
    public void discoverySearchHashtagAndMusic() throws Exception {
        ServerStore store = server.store();
        String bob = store.addAccount("bob", "secret", "Bob 海");
        String cy = store.addAccount("cy", "secret", "Cy");
        String bgm = store.addBgm("海浪", new byte[]{1, 2, 3, 4}, "mp3", png(0xff3f51b5), 30000, bob);
        List<String> snaps = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String snap = store.addSnap(i % 2 == 0 ? bob : cy, Snap.TYPE_IMAGE, png(Color.HSVToColor(new float[]{i * 15, .6f, .9f})),
                    "png", null, "", i % 3 == 0 ? new String[]{"海边", "日落"} : new String[]{"海边"});
            snaps.add(snap);
            if (i % 4 == 0) {
                store.useBgm(snap, bgm);
            }
        }
        String dee = store.addAccount("dee", "secret", "Dee");
        store.view(snaps.get(5), dee);
        store.view(snaps.get(5), bob);
        store.view(snaps.get(9), dee);
        HomeActivity home = signIn(launch());

        ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(1).performClick();
        Fragment discovery = shownIn(home, 1);
        TabLayout tabs = discovery.getView().findViewById(R.id.tab_layout);
        await(() -> tabs.getTabCount() == 4);
        RecyclerView hot = list(discovery.getChildFragmentManager().getFragments().get(0));
        await(() -> snapIds(hot).size() == 20);
        pictures(hot);
        fadeIn(home);
        snap(home, "alligator-discovery.png");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        System.out.println("Discovery tabs: " + titles + "; hot grid: " + snapIds(hot).subList(0, 3) + "...");
        hot.scrollToPosition(20);
        await(() -> snapIds(hot).size() == 24);
        System.out.println("Hot grid, second page: " + snapIds(hot).size() + " snaps");
        hot.scrollToPosition(0);
        // the sixth of the grid: snap 20, made with the music track
        await(() -> hot.findViewHolderForAdapterPosition(5) != null);
        hot.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent viewer = Screens.lastStarted();
        assertEquals(ProfileDetailActivity.class.getName(), viewer.getComponent().getClassName());
        Story tapped = ((List<Story>) LargerDataIntent.take(viewer, "feed_datas")).get(0);
        assertEquals(snaps.get(20), tapped.getSnaps().get(tapped.getFirst_snap_offset()).getId());
        Activity story = open(viewer);
        Screens.settle(500);
        fadeIn(story);
        snap(story, "alligator-discovery-viewer.png");
        System.out.println("Tapped the sixth snap: the viewer opens at it (" + tapped.getFirst_snap_offset() + " of "
                + tapped.getSnaps().size() + "), with its music label");
        // a finger on the music label, beside the hashtag's
        View tags = story.findViewById(R.id.tag_place);
        View label = story.findViewById(R.id.top_music_tag);
        Screens.touch(tags, ((View) label.getParent()).getX() + label.getWidth() / 2f, tags.getHeight() / 2f);
        Intent musicPage = Screens.lastStarted();
        story.finish();

        discovery.getView().findViewById(R.id.search).performClick();
        Fragment search = shownIn(home, 1);
        RecyclerView found = list(search);
        EditText box = search.getView().findViewById(R.id.search_edit);
        box.setText("bo");
        Screens.settle(150);
        await(() -> Screens.items(found).size() == 1);
        Screens.settle(300);
        snap(home, "alligator-search.png");
        System.out.println("Search \"bo\": " + ((User) Screens.items(found).get(0)).getNickname());
        box.setText("zzz");
        Screens.settle(150);
        View empty = ((AlligatorRecyclerView) found.getParent().getParent()).getEmptyView();
        await(() -> empty.getVisibility() == View.VISIBLE);
        System.out.println("Search \"zzz\": the empty state");

        Intent byName = new Intent(home, HashTagDetailActivity.class).putExtra("hash_tag_name", "海边");
        Activity hashtag = open(byName);
        RecyclerView recent = list(Screens.page((FragmentActivity) hashtag, 0));
        await(() -> snapIds(recent).size() == 20);
        ((ViewPager) hashtag.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView mostViewed = list(Screens.page((FragmentActivity) hashtag, 1));
        await(() -> snapIds(mostViewed).size() == 20);
        assertEquals(snaps.get(23), snapIds(recent).get(0));
        assertEquals(snaps.get(5), snapIds(mostViewed).get(0));
        System.out.println("#海边 recent: " + snapIds(recent).subList(0, 3) + "..., hot: " + snapIds(mostViewed).subList(0, 3) + "...");
        hashtag.findViewById(R.id.header_follow).performClick();
        String detail = "hashtags/detail?name=" + URLEncoder.encode("海边", "UTF-8");
        String token = AccountStore.currentAccount().getToken();
        await(() -> get(token, detail).getAsJsonObject("data").get("is_viewer_subscribed").getAsBoolean());
        Activity again = open(byName);
        TextView follow = again.findViewById(R.id.header_follow_text);
        await(() -> follow.getText().toString().equals(again.getString(R.string.followed)));
        Screens.settle(1000);
        snap(again, "alligator-hashtag.png");
        System.out.println("#海边 subscribed, as the server keeps it");
        // the ring round the hashtag's picture: its unseen snaps open as its story
        again.findViewById(R.id.header_avatar).performClick();
        Intent ring = Screens.started(StoriesActivity.class);
        Activity tagStory = open(ring);
        Screens.settle(500);
        assertFalse(tagStory.isFinishing());
        System.out.println("The ring opens #海边's story: " + get(token, "stories/" + ring.getStringExtra("story_id"))
                .getAsJsonObject("data").get("snaps_count") + " snaps of the last day");
        tagStory.finish();

        Activity music = open(musicPage);
        TextView name = music.findViewById(R.id.header_name);
        await(() -> name.getText().length() > 0);
        RecyclerView withTrack = list(Screens.page((FragmentActivity) music, 0));
        await(() -> snapIds(withTrack).size() == 6);
        pictures(withTrack);
        fadeIn(music);
        music.findViewById(R.id.header_follow).performClick();
        Screens.idle();
        await(() -> get(token, "bgms/mine?type=collected").getAsJsonArray("data").size() == 1);
        List<String> playing = new ArrayList<>();
        LocalBroadcastManager.getInstance(music).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                playing.add(intent.getStringExtra(AudioPlayerServices.MUSIC_STATE));
            }
        }, new IntentFilter(AudioPlayerServices.BROADCAST_PLAYING_FILTER));
        music.findViewById(R.id.header_avatar).performClick();
        ServiceController<AudioPlayerServices> player = Robolectric.buildService(AudioPlayerServices.class,
                Screens.startedService(AudioPlayerServices.class)).create().startCommand(0, 1);
        await(() -> playing.contains(AudioPlayerServices.ACTION_PLAY));
        Screens.settle(1000);
        snap(music, "alligator-music.png");
        music.findViewById(R.id.header_avatar).performClick();
        player.withIntent(Screens.startedService(AudioPlayerServices.class)).startCommand(0, 2);
        Screens.idle();
        System.out.println("Music " + name.getText() + ": " + playing);
        FragmentActivity editor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        editor.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BgmItemFragment.newInstance(BgmItemFragment.TYPE_SAVE)).commitNow();
        RecyclerView collected = editor.findViewById(R.id.recycler_view).findViewById(android.R.id.list);
        await(() -> !Screens.items(collected).isEmpty());
        System.out.println("Collected, in the editor's music sheet (its collected tab): "
                + ((Bgm) Screens.items(collected).get(0)).getName());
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
        // Lu, on another phone: follows Kai and writes on Kai's newest snap.
        String luToken = ServerRule.tokenOf(store, lu);
        ServerRule.call(server.baseUrl(), luToken, "POST", "follow/user", "{'action':'follow','user_id':'" + kai + "'}");
        ServerRule.call(server.baseUrl(), luToken, "POST", "messages", "{'to':'" + kai + "','snap_id':'" + snaps[2] + "','content':'好看！'}");

        HomeActivity home = signIn(launch(), "kai");
        Device.install(RuntimeEnvironment.getApplication());
        // The unread poll that the home screen starts.
        ServiceController<NotificationService> poll = Robolectric.buildService(NotificationService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        ViewGroup bottomBar = home.findViewById(R.id.bottom_navigation_bar);
        TextView badge = bottomBar.getChildAt(3).findViewById(R.id.new_msg_tips);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        tapTab(bottomBar, 3);
        NotificationFragment notifications = (NotificationFragment) shownIn(home, 3);
        RecyclerView rows = list(notifications);
        await(() -> items(rows).size() == 2);
        Screens.settle(1000);
        snap(home, "alligator-notifications.png");
        List<Message> shown = items(rows);
        assertEquals("message", shown.get(0).getType());
        assertEquals("follow", shown.get(1).getType());

        // A tap on the message: read, and the quick reply to Lu opens.
        Screens.tapRow(rows, 0);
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
        Screens.tapRow(rows, 0);
        Activity luProfile = open(Screens.lastStarted());
        await(() -> tabTitles(luProfile).equals("快拍 关注 1 粉丝 1"));

        // Kai's profile: the snaps by day, the counts.
        tapTab(bottomBar, 4);
        ProfileFragment profile = (ProfileFragment) shownIn(home, 4);
        await(() -> tabTitles(home).equals("快拍 3 关注 1 粉丝 1"));
        // (A layout asked for while the tabs switch can wait for a next frame that nothing here draws.)
        await(() -> {
            home.getWindow().getDecorView().requestLayout();
            return profile.getView().findViewById(R.id.recycler_view) != null;
        });
        RecyclerView timeline = list(profile);
        await(() -> items(timeline).size() == 3);
        List<Snap> byDay = items(timeline);
        assertTrue(byDay.get(0).showTime);
        assertFalse(byDay.get(1).showTime);
        assertTrue(byDay.get(2).showTime);
        Screens.settle(1000);
        snap(home, "alligator-profile.png");

        // An album of two snaps, from the "+" tile of the album strip.
        RecyclerView strip = ((AlligatorRecyclerView) ((ViewGroup) timeline.getChildAt(0)).getChildAt(0)).getRecyclerView();
        await(() -> items(strip).size() == 1);
        Screens.tapRow(strip, 0);
        AlbumManagerActivity manager = (AlbumManagerActivity) open(Screens.lastStarted());
        RecyclerView ownSnaps = ((AlligatorRecyclerView) manager.findViewById(R.id.recycler_view)).getRecyclerView();
        await(() -> items(ownSnaps).size() == 3);
        Screens.tapRow(ownSnaps, 0);
        Screens.tapRow(ownSnaps, 1);
        Screens.clickText(manager, R.string.album_manager_next);
        AlbumsTest.nameTheAlbum(manager, "周末");
        await(() -> items(strip).size() == 2);
        AlbumInfo album = (AlbumInfo) items(strip).get(1);
        assertEquals("周末", album.getName());
        assertEquals(2, album.getSnaps().size());
        Screens.settle(1000);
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
        Screens.settle(1000);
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

    /** Taps the home screen's tab at this index. */
    private static void tapTab(ViewGroup bottomBar, int index) {
        View tab = bottomBar.getChildAt(index);
        Screens.touch(tab, tab.getWidth() / 2f, tab.getHeight() / 2f);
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

    /** The fragment a home tab shows. */
    private static Fragment shownIn(HomeActivity home, int tab) {
        Screens.idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The list of a fragment's AlligatorRecyclerView. */
    private static RecyclerView list(Fragment fragment) {
        return ((AlligatorRecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getRecyclerView();
    }

    /** A picture of one colour, 90 x 160, as PNG bytes. */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Waits for the pictures of the grid's first three rows to come in. */
    private static void pictures(RecyclerView grid) throws InterruptedException {
        for (int i = 0; i < 9; i++) {
            RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(i);
            ImageView picture = cell == null ? null : cell.itemView.findViewById(R.id.imageView);
            if (picture != null) {
                await(() -> picture.getDrawable() != null);
            }
        }
    }

    /**
     * Issue 15: started and signed in, the device is bound at the server with its push
     * registration; the newer release on the server is offered (target/alligator-update.png), its
     * APK downloads and goes to the installer; the device report is at the server; a message that
     * the server pushes shows a notification whose tap opens the messages tab on it
     * (target/alligator-push-messages.png) and the quick reply to it; the user, music, hashtag and
     * story links open their screens (target/alligator-link-user.png); with no newer release,
     * nothing is offered.
     */
    @Test
    public void pushLinksUpdateAndReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.useSharedStorage();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "alligator-device");
        byte[] apk = "the APK of 1.3.2".getBytes(StandardCharsets.UTF_8);
        server.store().releaseApp(33, "1.3.2", apk, "<b>1.3.2</b>：推送、链接和更新");
        String bob = server.store().addAccount("bob", "secret", "Bob");

        HomeActivity home = signIn(launch());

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
        note.addProperty("ctime", System.currentTimeMillis() / 1000);
        note.add("goto_ext", gotoExt);
        JsonObject bobRef = new JsonObject();
        bobRef.addProperty("id", bob);
        JsonArray from = new JsonArray();
        from.add(bobRef);
        note.add("from_users", from);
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
        // HomeActivity is singleTask and running: the system hands it the tap's intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, Screens.started(HomeActivity.class));
        Screens.idle();
        Fragment messages = home.getSupportFragmentManager().findFragmentByTag("3")
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(messages instanceof NotificationFragment && !messages.isHidden());
        assertEquals("m1", messages.getArguments().getString("MESSAGE_ID"));
        // Loaded, the list opens the quick reply on the message the push named
        Intent[] reply = new Intent[1];
        await(() -> (reply[0] = Screens.lastStarted()) != null && reply[0].getComponent() != null
                && reply[0].getComponent().getClassName().equals(QuickReplayActivity.class.getName()));
        System.out.println("The messages tab opens the reply on the pushed message: " + reply[0]);
        Screens.settle(500);
        snap(home, "alligator-push-messages.png");

        // The links, as the share sheets make them, each open its screen
        String bgm = server.store().addBgm("夏天", new byte[]{0, 1}, "mp3", null, 3000, bob);
        String snapId = server.store().addSnap(bob, "image", new byte[]{0, 1}, "jpg", null, "猫", "猫");
        for (String link : new String[]{"https://share.example/user/" + bob, "https://share.example/bgm/" + bgm,
                "https://share.example/hashtag/" + server.store().hashtagId("猫"),
                "https://share.example/story/" + bob + "?snap=" + snapId}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            Activity screen = open(view.setComponent(app.getPackageManager()
                    .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).getComponentInfo().getComponentName()));
            System.out.println("Link " + link + ": " + screen.getClass().getSimpleName());
            if (screen instanceof ProfileActivity) {
                Screens.settle(500);
                snap(screen, "alligator-link-user.png");
            }
        }

        // No newer release (the installed build is the latest): the next start offers nothing
        server.store().releaseApp(32, "1.3.1", apk, "");
        offer.dismiss();
        open(new Intent(app, HomeActivity.class));
        Screens.settle(2000);
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("Started again with no newer release: nothing offered");
    }

    /**
     * Issue 9: mei follows bob, who has a photo snap and a video snap; mei's own 45 older snaps
     * make her timeline long. Signed in as mei, the home tab shows the stories and both of bob's
     * snaps (target/alligator-feed.png), the video row plays, and an emoji thrown at it reaches bob.
     * The viewer opens bob's story from the strip (target/alligator-story.png), sends an emoji and a
     * quick reply on the photo, moves on to the video, which clears bob's unseen mark for mei on the
     * server, and finishes after it; scrolling the timeline then reaches its third page. Signed in
     * as bob: his own story lists mei as a viewer (target/alligator-story-viewers.png) and the
     * photo's messages (target/alligator-story-messages.png); saving writes the photo into the
     * gallery folder, and deleting it takes it off the server and his home feed.
     */
    @Test
    public void feedAndStoryViewer() throws Exception {
        Device.useSharedStorage();
        ServerStore store = server.store();
        String mei = store.addAccount("mei", "secret", "Mei");
        String bob = store.addAccount("bob", "secret", "Bob");
        store.follow(mei, bob);
        for (int i = 1; i <= 45; i++) {
            store.addSnap(mei, Snap.TYPE_IMAGE, png(0xff2e7d32), "png", null, "第 " + i + " 张");
        }
        String photo = store.addSnap(bob, Snap.TYPE_IMAGE, png(0xff1565c0), "png", null, "早上的湖");
        String video = store.addSnap(bob, Snap.TYPE_VIDEO, HomeFeedTest.VIDEO, "mp4", png(0xffef6c00), "");

        HomeActivity home = signIn(launch(), "mei");
        RecyclerView strip = ((AlligatorRecyclerView) home.findViewById(R.id.top_story_recycler)).getRecyclerView();
        RecyclerView timeline = ((AlligatorRecyclerView) home.findViewById(R.id.timeline_recycler)).getRecyclerView();
        await(() -> items(strip).size() == 2 && items(timeline).size() == 20);
        assertEquals(bob, ((Story) items(strip).get(1)).getId());
        assertEquals(Arrays.asList(video, photo), snapIds(timeline).subList(0, 2));
        View videoRow = timeline.findViewHolderForAdapterPosition(0).itemView;
        Screens.settle(1100);
        // playing, over its cover
        await(() -> videoRow.findViewById(R.id.cover_view).getVisibility() == View.INVISIBLE);
        System.out.println("Home: the video row plays");
        View heart = videoRow.findViewById(R.id.ic_favorite);
        Screens.touch(heart, heart.getWidth() / 2f, heart.getHeight() / 2f);
        await(() -> ServerRule.messagesAbout(store, video).size() == 1);
        System.out.println("Emoji thrown from the feed to bob: " + ServerRule.messagesAbout(store, video).get(0).get("content"));
        // the photo row comes up past the middle and plays in turn: both snaps show
        timeline.smoothScrollBy(0, videoRow.getHeight() * 3 / 5);
        Screens.settle(1000);
        fadeIn(home);
        snap(home, "alligator-feed.png");

        assertTrue(ServerRule.story(store, bob, mei).get("has_new").getAsBoolean());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        ActivityController<StoriesActivity> viewing = Robolectric.buildActivity(StoriesActivity.class, Screens.lastStarted()).setup();
        Activity viewer = viewing.get();
        Screens.settle(500);
        fadeIn(viewer);
        snap(viewer, "alligator-story.png");
        View emoji = ((RecyclerView) viewer.findViewById(R.id.emojo_recycler)).findViewHolderForAdapterPosition(1).itemView;
        Screens.touch(emoji, emoji.getWidth() / 2f, emoji.getHeight() / 2f);
        Screens.settle(600);
        viewer.findViewById(R.id.bottom_panel_other).performClick();
        viewing.pause();
        Activity reply = open(Screens.lastStarted());
        ((EditText) reply.findViewById(R.id.quick_reply_edit)).setText("湖水真蓝");
        reply.findViewById(R.id.quick_reply_send).performClick();
        viewing.resume();
        await(() -> ServerRule.messagesAbout(store, photo).size() == 2);
        System.out.println("To bob about the photo: " + ServerRule.messagesAbout(store, photo).get(0).get("content")
                + " and " + ServerRule.messagesAbout(store, photo).get(1).get("content"));
        View pager = viewer.findViewById(R.id.view_pager);
        Screens.touch(pager, pager.getWidth() * 0.8f, pager.getHeight() / 2f);
        await(() -> !ServerRule.story(store, bob, mei).get("has_new").getAsBoolean());
        Screens.touch(pager, pager.getWidth() * 0.8f, pager.getHeight() / 2f);
        assertTrue("the viewer finishes after the last snap", viewer.isFinishing());
        viewing.pause().stop().destroy();
        System.out.println("Viewer: both snaps seen, bob's story has nothing new for mei, the viewer finished");

        while (items(timeline).size() < 47) {
            int size = items(timeline).size();
            timeline.scrollToPosition(timeline.getAdapter().getItemCount() - 1);
            await(() -> items(timeline).size() > size);
        }
        System.out.println("Timeline: " + items(timeline).size() + " snaps on three pages");

        HomeActivity bobHome = signIn(Screens.open(LoginActivity.class, null), "bob");
        RecyclerView bobStrip = ((AlligatorRecyclerView) bobHome.findViewById(R.id.top_story_recycler)).getRecyclerView();
        await(() -> items(bobStrip).size() == 1 && bobStrip.findViewHolderForAdapterPosition(0) != null);
        bobStrip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity own = Screens.open(StoriesActivity.class, Screens.lastStarted());
        Screens.settle(500);
        own.findViewById(R.id.bottom_watch_parent).performClick();
        Screens.settle(500);
        snap(own, "alligator-story-viewers.png");
        own.onBackPressed();
        Screens.settle(500);
        own.findViewById(R.id.bottom_comment).performClick();
        Screens.settle(500);
        snap(own, "alligator-story-messages.png");
        own.onBackPressed();
        Screens.settle(500);

        File gallery = new File(FileManager.APP_SAVED_PATH);
        List<File> before = gallery.exists() ? Arrays.asList(gallery.listFiles()) : new ArrayList<>();
        own.findViewById(R.id.bottom_more).performClick();
        Screens.chooseInSheet(0);
        await(() -> gallery.exists() && gallery.listFiles().length == before.size() + 1);
        File saved = null;
        for (File file : gallery.listFiles()) {
            saved = before.contains(file) ? saved : file;
        }
        assertArrayEquals(png(0xff1565c0), Files.readAllBytes(saved.toPath()));
        System.out.println("Saved into the gallery: " + saved);

        own.findViewById(R.id.bottom_more).performClick();
        Screens.chooseInSheet(1);
        ShadowDialog.getLatestDialog().findViewById(com.norvotro.alligator.framework.R.id.positive_btn).performClick();
        await(() -> !ServerRule.hasSnap(store, photo));
        AlligatorRecyclerView bobTimeline = bobHome.findViewById(R.id.timeline_recycler);
        bobTimeline.setRefreshing(true, true);
        // (his story also holds what PublishManager still uploads)
        await(() -> snapIds(bobTimeline.getRecyclerView()).equals(Arrays.asList(video))
                && !snapIds(((Story) items(bobStrip).get(0)).getSnaps()).contains(photo)
                && snapIds(((Story) items(bobStrip).get(0)).getSnaps()).contains(video));
        System.out.println("Deleted: the photo is off the server and bob's home feed, his story keeps the video");
    }

    /** Draws the screen once, which starts the fade-ins of the pictures shown meanwhile, and lets them run. */
    private static void fadeIn(Activity screen) throws InterruptedException {
        View decor = screen.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        Screens.settle(500);
    }

    /**
     * Issue #10's jobs, from the camera tab of the signed-in home screen, over the device stand-ins
     * (camera, microphone, codecs, media store, keyboard): a photo and a short video into files; the
     * album sheet over two folders of the media store, picking from one; and the editor over a new
     * photo adding a text, a sticker found by a Giphy search (after a search that finds nothing:
     * target/alligator-giphy-empty.png), a filter, a music track (trimmed), a caption and a hashtag
     * (target/alligator-editor.png), then sending, which hands the draft with its rendered file to
     * PublishManager.
     */
    @Test
    public void cameraAlbumAndEditor() throws Exception {
        installDevice();
        putPicture("DCIM/Camera/sunrise.jpg", Color.rgb(255, 183, 77));
        putPicture("DCIM/Camera/lake.jpg", Color.rgb(79, 195, 247));
        putPicture("Pictures/Screenshots/map.png", Color.rgb(174, 213, 129));
        String bo = server.store().addAccount("bo", "pw", "Bo");
        server.store().addSnap(bo, "image", bytes("/com/norvotro/alligator/host/scene.png"), "png", null, "海边", "旅行");
        server.store().addBgm("晨光", Device.music(12000), "aac", null, 12000, bo);
        server.stickers().addGif("orange ball bouncing", bytes("/com/norvotro/alligator/edit/orange.gif"), 48, 48);
        server.stickers().addGif("blue ball", bytes("/com/norvotro/alligator/edit/blue.gif"), 48, 48);

        Activity home = signIn(launch());
        ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(2).performClick();
        CameraActivity camera = (CameraActivity) open(Screens.lastStarted());
        run(300);

        // A tap takes a photo, a hold records a video; each opens the editor over its file.
        press(camera, 50);
        System.out.println("Photo: " + media(camera));
        camera.onBackPressed();
        run(300);
        press(camera, 2500);
        String video = media(camera).get(0);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(video);
        System.out.println("Video: " + video + ", " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + " ms");
        camera.onBackPressed();
        run(300);

        // The album sheet: all pictures, the folders, then two pictures of one folder.
        camera.findViewById(R.id.btn_galley).performClick();
        waitFor(() -> this.<RecyclerView>view(camera, R.id.album_recycler).getChildCount() == 3);
        camera.findViewById(R.id.btn_show_all).performClick();
        waitFor(() -> view(camera, R.id.directory_recycler) != null
                && this.<RecyclerView>view(camera, R.id.directory_recycler).getChildCount() == 3);
        RecyclerView folders = view(camera, R.id.directory_recycler);
        int cameraFolder = -1;
        for (int i = 0; i < folders.getChildCount(); i++) {
            String name = ((TextView) folders.getChildAt(i).findViewById(R.id.item_name)).getText() + " "
                    + ((TextView) folders.getChildAt(i).findViewById(R.id.item_count)).getText();
            System.out.println("Album folder: " + name);
            cameraFolder = name.startsWith("Camera") ? i : cameraFolder;
        }
        snap(camera, "alligator-album-folders.png");
        folders.getChildAt(cameraFolder).performClick();
        waitFor(() -> this.<RecyclerView>view(camera, R.id.album_recycler).getChildCount() == 2);
        this.<RecyclerView>view(camera, R.id.album_recycler).getChildAt(0).performClick();
        this.<RecyclerView>view(camera, R.id.album_recycler).getChildAt(1).performClick();
        run(300);
        camera.findViewById(R.id.btn_finish).performClick();
        waitFor(() -> editor(camera) != null);
        System.out.println("Picked for the editor: " + media(camera));
        camera.onBackPressed();
        run(300);

        // The editor over a new photo.
        press(camera, 50);
        media(camera);
        MediaEditFragment editor = editor(camera);
        View edit = editor.getView();
        run(500);
        edit.findViewById(R.id.btn_text).performClick();
        run(300);
        ((EditText) camera.findViewById(R.id.edit_text)).setText("海边的早晨");
        camera.findViewById(R.id.btn_send).performClick();
        run(300);

        edit.findViewById(R.id.btn_sticker).performClick();
        run(1000);
        edit.findViewById(R.id.fragment_sticks_search_edit).performClick();
        waitFor(() -> edit.findViewById(R.id.search_parent).findViewById(R.id.fragment_sticks_search_edit) != null);
        EditText search = edit.findViewById(R.id.search_parent).findViewById(R.id.fragment_sticks_search_edit);
        search.setText("zebra");
        run(1500);
        snap(camera, "alligator-giphy-empty.png");
        search.setText("orange");
        RecyclerView gifs = find(edit.findViewById(R.id.search_parent), RecyclerView.class);
        waitFor(() -> gifs.getChildCount() > 0 && !"".equals(gifs.getChildAt(0).getTag(R.id.image_local_cache)));
        gifs.getChildAt(0).performClick();
        run(1000);
        // The sticker comes in the middle, over the text: it is dragged up to the right.
        drag(edit, edit.getWidth() / 2f, edit.getHeight() / 2f, edit.getWidth() * 0.72f, edit.getHeight() * 0.35f);
        run(300);

        // A swipe across the picture (clear of the text and the sticker) shows the filters and moves to the next.
        drag(edit, edit.getWidth() * 0.9f, edit.getHeight() * 0.65f, edit.getWidth() * 0.2f, edit.getHeight() * 0.65f);
        run(1000);
        edit.findViewById(R.id.filter_switch_view).findViewById(R.id.btn_finish).performClick();
        run(300);

        edit.findViewById(R.id.bottom_add_bgm).performClick();
        run(1500);
        RecyclerView tracks = find(edit.findViewById(R.id.view_pager), RecyclerView.class);
        waitFor(() -> tracks.getChildCount() > 1);
        tracks.getChildAt(0).performClick();
        waitFor(() -> edit.findViewById(R.id.bgm_select_view) != null);
        run(500);
        List<Fragment> children = editor.getChildFragmentManager().getFragments();
        children.get(children.size() - 1).getView().findViewById(R.id.btn_finish).performClick();
        run(2000);

        edit.findViewById(R.id.add_text_desc).performClick();
        run(300);
        ((EditText) camera.findViewById(R.id.edit_add_desc_ev)).setText("早安");
        camera.findViewById(R.id.edit_add_desc_close).performClick();
        run(500);
        snap(camera, "alligator-editor.png");

        // The send options: the hashtag, then send, which hands the draft to PublishManager.
        edit.findViewById(R.id.bottom_panel_send).performClick();
        run(1500);
        children = editor.getChildFragmentManager().getFragments();
        View sheet = children.get(children.size() - 1).getView();
        RecyclerView options = find(sheet, RecyclerView.class);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView name = options.getChildAt(i).findViewById(R.id.item_user_name);
            System.out.println("Send option: " + (name != null ? name.getText() : options.getChildAt(i)));
            if (name != null && name.getText().toString().contains("旅行")) {
                options.getChildAt(i).performClick();
            }
        }
        run(300);
        snap(camera, "alligator-send-options.png");
        int sent = published.size();
        sheet.findViewById(R.id.send_btn).performClick();
        run(300);
        waitFor(() -> published.size() > sent);
        Draft draft = published.get(sent);
        waitFor(() -> draft.uploadState >= Draft.STATE_UPLOADING);
        retriever.setDataSource(draft.finalMediaPath);
        System.out.println("PublishManager has " + draft.getClass().getSimpleName() + ": " + draft.finalMediaPath + " ("
                + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) + ", "
                + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) + " ms), " + JsonUtil.getInstance().toJson(
                ReflectionHelpers.callInstanceMethod(draft, "requestSnapInfo")) + ", hashtags "
                + JsonUtil.getInstance().toJson(draft.finishShareTask.hashTagList));
        waitFor(() -> draft.uploadState >= Draft.STATE_SUCCESS);
        System.out.println("Publishing ended: " + (draft.uploadState == Draft.STATE_SUCCESS ? "published" : draft.errorMsg));
    }

    /**
     * Issue #11's jobs, signed in as ada (followed by nan): a photo and a video from the camera,
     * each given a caption in the editor and sent, are published (the video through the upload
     * store); the server holds both snaps, whose media equal the exported files; the home strip's
     * own story shows them (target/alligator-publish-home.png). With the server stopped a third
     * publish fails and keeps its draft; with the server back, the story viewer's upload panel
     * shows the failure (target/alligator-publish-failed.png) and its retry publishes it; the
     * send-finish screen opens (target/alligator-send-finish.png). Last, nan's feed shows the three
     * snaps (target/alligator-publish-follower.png).
     */
    @Test
    public void publishing() throws Exception {
        installDevice();
        PublishManagerTest.dropDraftsLeft();
        ServerStore store = server.store();
        String nan = store.addAccount("nan", "secret", "Nan");
        HomeActivity home = signIn(launch());
        String ada = AccountStore.currentAccountId();
        store.follow(nan, ada);
        Draft photo = publishFromEditor(home, 50, "海边的早晨");
        Draft video = publishFromEditor(home, 2500, "浪花");
        await(() -> photo.uploadState == Draft.STATE_SUCCESS && video.uploadState == Draft.STATE_SUCCESS, 60000);
        for (Draft draft : Arrays.asList(photo, video)) {
            JsonObject snap = snapAtServer(nan, ada, draft.getId());
            assertArrayEquals(Files.readAllBytes(new File(draft.finalMediaPath).toPath()),
                    ServerRule.fetch(snap.get("res_url").getAsString()));
            System.out.println("Published " + snap.get("type").getAsString() + " " + draft.getId() + " \""
                    + snap.get("caption").getAsString() + "\": " + snap.get("res_url").getAsString()
                    + " holds the exported " + draft.finalMediaPath);
        }

        RecyclerView strip = ((AlligatorRecyclerView) home.findViewById(R.id.top_story_recycler)).getRecyclerView();
        ((AlligatorRecyclerView) home.findViewById(R.id.timeline_recycler)).setRefreshing(true, true);
        await(() -> items(strip).size() > 0 && snapIds(((Story) items(strip).get(0)).getSnaps())
                .containsAll(Arrays.asList(photo.getId(), video.getId())));
        Screens.settle(500);
        fadeIn(home);
        snap(home, "alligator-publish-home.png");
        System.out.println("Home strip, own story: " + snapIds(((Story) items(strip).get(0)).getSnaps()));

        server.stop();
        Draft failing;
        try {
            failing = publishFromEditor(home, 50, "晚霞");
            await(() -> failing.uploadState == Draft.STATE_FAIL, 60000);
        } finally {
            server.restart();
        }
        assertTrue(PublishManager.instance().getUploadSnap().stream().anyMatch(kept -> kept.draft == failing));
        System.out.println("With the server stopped: " + failing.errorMsg + "; the draft is kept");

        await(() -> strip.findViewHolderForAdapterPosition(0) != null);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<StoriesActivity> viewing = Robolectric.buildActivity(StoriesActivity.class,
                Screens.started(StoriesActivity.class)).setup();
        Activity viewer = viewing.get();
        Screens.settle(500);
        View failure = viewer.findViewById(R.id.publish_fail_container);
        await(() -> failure.isShown());
        fadeIn(viewer);
        snap(viewer, "alligator-publish-failed.png");
        System.out.println("The story viewer's upload panel: "
                + ((TextView) viewer.findViewById(R.id.fail_text)).getText());
        while (Screens.lastStarted() != null) {
            // the screens asked for so far
        }
        failure.performClick();
        await(() -> failing.uploadState == Draft.STATE_SUCCESS, 60000);
        snapAtServer(nan, ada, failing.getId());
        System.out.println("Retried from the panel: published " + failing.getId());

        // the publish thread opens it last, after the state and the notification
        Intent[] finishing = new Intent[1];
        await(() -> (finishing[0] = Screens.lastStarted()) != null && finishing[0].getComponent() != null
                && finishing[0].getComponent().getClassName().equals(SnapSendFinishActivity.class.getName()));
        Activity finish = open(finishing[0]);
        Screens.settle(1000);
        fadeIn(finish);
        snap(finish, "alligator-send-finish.png");
        System.out.println("Send-finish screen: " + ((TextView) finish.findViewById(R.id.title)).getText());
        viewing.pause().stop().destroy();

        HomeActivity nanHome = signIn(Screens.open(LoginActivity.class, null), "nan");
        RecyclerView feed = ((AlligatorRecyclerView) nanHome.findViewById(R.id.timeline_recycler)).getRecyclerView();
        await(() -> snapIds(feed).containsAll(Arrays.asList(photo.getId(), video.getId(), failing.getId())));
        Screens.settle(1000);
        fadeIn(nanHome);
        snap(nanHome, "alligator-publish-follower.png");
        System.out.println("Nan's feed: " + snapIds(feed));
    }

    /** The drafts the editor handed PublishManager, in order (NewSnapPublishEvent). */
    private final List<Draft> published = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onPublish(Events.NewSnapPublishEvent event) {
        published.add(event.draft);
    }

    /**
     * Opens the camera from the home screen's tab, takes a photo (a short press) or a video (a long
     * one), gives it a caption in the editor and sends it; returns the draft it hands PublishManager.
     */
    private Draft publishFromEditor(HomeActivity home, long press, String caption) {
        int before = published.size();
        ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(2).performClick();
        ActivityController<CameraActivity> opened = Robolectric.buildActivity(CameraActivity.class,
                Screens.started(CameraActivity.class)).setup();
        CameraActivity camera = opened.get();
        run(300);
        press(camera, press);
        media(camera);
        View edit = editor(camera).getView();
        run(500);
        edit.findViewById(R.id.add_text_desc).performClick();
        run(300);
        ((EditText) camera.findViewById(R.id.edit_add_desc_ev)).setText(caption);
        camera.findViewById(R.id.edit_add_desc_close).performClick();
        run(300);
        edit.findViewById(R.id.bottom_panel_snapshot).performClick();
        run(300);
        assertTrue(camera.isFinishing());
        // gone, as the system ends a finished screen
        opened.pause().stop().destroy();
        waitFor(() -> published.size() > before);
        return published.get(before);
    }

    /** The snap of this id among the author's snaps at the server, as the viewer reads them; fails if it is not there. */
    private static JsonObject snapAtServer(String viewer, String author, String id) {
        for (JsonElement snap : get(ServerRule.tokenOf(server.store(), viewer), "users/snaps?user_id=" + author).getAsJsonArray("data")) {
            if (snap.getAsJsonObject().get("id").getAsString().equals(id)) {
                return snap.getAsJsonObject();
            }
        }
        throw new AssertionError("no snap " + id + " at the server");
    }

    /** Puts the device's parts in place (host/Device) and lets the app use its camera, microphone and location. */
    private static void installDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Device.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static MediaEditFragment editor(CameraActivity camera) {
        return (MediaEditFragment) camera.getSupportFragmentManager().findFragmentById(R.id.edit_fragment);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Drags a finger over the view from one point to another, in five steps. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            run(20);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Issue 14, signed in as Ivy, whose invite twenty friends followed: the recommended users from
     * the profile tab (target/alligator-recommend.png), one followed and one deleted at the
     * server; the new user's guide, all followed at once (target/alligator-guide.png); the invite
     * campaign (target/alligator-invite.png), its sheet sharing the app to WeChat (which first binds
     * the account through WeChat), and the prize's address form (target/alligator-invite-address.png),
     * with an empty field and then sent; the share sheet of Ivy's own snap from the story viewer
     * (target/alligator-share.png) sharing it to WeChat and QQ (bound first through QQ) with its link
     * and title, copying the link, adding a recommended hashtag and sending it to Jon; the share sheet
     * of Jon's snap reporting it; and the backup of
     * Ivy's three snaps from the profile settings (target/alligator-backup.png), then a second one
     * that downloads nothing.
     */
    @Test
    public void shareRecommendGuideInviteAndBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.install(app);
        Screens.runFileDownloadService();
        ServerStore store = server.store();
        String ivy = store.addAccount("ivy", "secret", "Ivy");
        for (int i = 1; i <= 20; i++) {
            store.joinedByInvite(ivy, store.addAccount("friend" + i, "secret", "好友 " + i));
        }
        String jon = store.addAccount("jon", "secret", "Jon 乔");
        String kit = store.addAccount("kit", "secret", "Kit");
        store.follow(jon, ivy);
        String[] own = new String[3];
        for (int i = 0; i < own.length; i++) {
            own[i] = store.addSnap(ivy, Snap.TYPE_IMAGE, png(0xff00838f + 0x2000 * i), "png", null, "");
        }
        String jonSnap = store.addSnap(jon, Snap.TYPE_IMAGE, png(0xffad1457), "png", null, "", "海边");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WeChatApp.PACKAGE_NAME;
        weChat.signatures = new Signature[]{new Signature(WeChatApp.SIGNATURE)};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        shadowOf(app.getPackageManager()).installPackage(qqApp());

        HomeActivity home = signIn(launch(), "ivy");
        String ivyToken = ServerRule.tokenOf(store, ivy);
        // The unread poll that the home screen starts: the new recommended users and the invited friends.
        ServiceController<NotificationService> poll = Robolectric.buildService(NotificationService.class,
                shadowOf(app).getNextStartedService()).create();
        await(() -> UnReadMsgManager.getInstance().getActiveCount() == 20);

        // The recommended users, from the profile tab: the new ones first, under their header.
        ViewGroup bottomBar = home.findViewById(R.id.bottom_navigation_bar);
        tapTab(bottomBar, 4);
        ProfileFragment profile = (ProfileFragment) shownIn(home, 4);
        int newOnes = UnReadMsgManager.getInstance().getNewUnExploreCount();
        profile.getView().findViewById(R.id.recommend_root).performClick();
        Activity recommended = open(Screens.started(RecommendUserActivity.class));
        RecyclerView people = ((AlligatorRecyclerView) recommended.findViewById(R.id.recycler_view)).getRecyclerView();
        await(() -> items(people).size() > 6);
        Screens.settle(1000);
        snap(recommended, "alligator-recommend.png");
        List<String> rows = new ArrayList<>();
        for (Object row : items(people)) {
            RecommendItem item = (RecommendItem) row;
            rows.add(item.isHeader ? item.header : item.t == null ? item.msg : item.t.getUser().getNickname());
        }
        // the newest first: Kit, then Jon
        int kitRow = rows.indexOf("Kit");
        assertEquals(kitRow + 1, rows.indexOf("Jon 乔"));
        assertEquals(newOnes + " 位新朋友", rows.get(kitRow - 1));
        await(() -> get(ivyToken, "notifications/unread").getAsJsonObject("data").get("explore_user_count").getAsInt() == 0);
        people.findViewHolderForAdapterPosition(kitRow + 1).itemView.findViewById(R.id.item_btn_follow).performClick();
        await(() -> get(ivyToken, "users/following").toString().contains(jon));
        people.findViewHolderForAdapterPosition(kitRow).itemView.findViewById(R.id.item_delete).performClick();
        await(() -> !get(ivyToken, "recommend/users?count=50").toString().contains("\"id\":\"" + kit + "\""));
        System.out.println("Recommended: " + rows + "; followed Jon and deleted Kit at the server");

        // The new user's guide, as the feed's first load shows it to a user with few stories: all followed at once.
        UIManager.showRecommendActivity(new ArrayList<>());
        NewUsersRecommendActivity guide = (NewUsersRecommendActivity) open(Screens.started(NewUsersRecommendActivity.class));
        await(() -> guide.findViewById(R.id.item_btn_follow) != null);
        Screens.settle(1000);
        snap(guide, "alligator-guide.png");
        Screens.clickText(guide, R.string.new_user_follow_all);
        await(guide::isFinishing);
        int following = get(ivyToken, "users/following?count=50").getAsJsonArray("data").size();
        System.out.println("Guide: all followed at once, Ivy follows " + following);

        // The invite campaign (as the feed's header opens it): twenty friends joined, the prize's address.
        InviteFriendsActiveActivity campaign = (InviteFriendsActiveActivity) open(new Intent(app, InviteFriendsActiveActivity.class));
        Dialog invite = ShadowDialog.getLatestDialog();
        Screens.settle(500);
        snap(invite.getWindow().getDecorView(), "alligator-invite.png");
        invite.findViewById(R.id.invite_user_dialog_invite_btn).performClick();
        Screens.chooseInSheet(0);
        // Not bound to WeChat yet: WeChat signs Ivy in for the bind, then takes the share.
        WeChatApp weChatApp = new WeChatApp("ivy");
        Robolectric.buildActivity(WXEntryActivity.class,
                weChatApp.answerAuth(app, startedIn(WeChatApp.PACKAGE_NAME), BaseResp.ErrCode.ERR_OK)).create();
        Robolectric.buildActivity(WXEntryActivity.class,
                weChatApp.answerShare(app, startedIn(WeChatApp.PACKAGE_NAME), BaseResp.ErrCode.ERR_OK)).create();
        assertTrue(AccountStore.getCurrentUser().isBindWx());
        System.out.println("Invite shared to WeChat: " + weChatApp.shared().get(0).message.title + " "
                + ((WXWebpageObject) weChatApp.shared().get(0).message.mediaObject).webpageUrl);
        TextView prize = invite.findViewById(R.id.invite_user_dialog_invite_content_2);
        ((Spanned) prize.getText()).getSpans(0, prize.length(), UrlClickableSpan.class)[0].onClick(prize);
        Screens.idle();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.invite_user_dialog_edit_name)).setText("艾薇");
        ((EditText) form.findViewById(R.id.invite_user_dialog_edit_phone)).setText("13800000000");
        form.findViewById(R.id.invite_user_dialog_submit).performClick();
        Screens.idle();
        assertSame(form, ShadowDialog.getLatestDialog());
        ((EditText) form.findViewById(R.id.invite_user_dialog_edit_address)).setText("海边路 1 号");
        Screens.settle(500);
        snap(form.getWindow().getDecorView(), "alligator-invite-address.png");
        form.findViewById(R.id.invite_user_dialog_submit).performClick();
        Screens.idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(campaign::isFinishing);
        System.out.println("Prize address at the server: " + store.address(ivy));

        // The share sheet of Ivy's own snap, from the story viewer that the profile's grid opens.
        RecyclerView timeline = list(profile);
        await(() -> items(timeline).size() == 3);
        Activity viewer = shareSheet(timeline);
        Screens.settle(1000);
        snap(viewer, "alligator-share.png");
        Screens.tap(viewer.getWindow().getDecorView(), viewer.getString(R.string.share_to_wechat));
        Robolectric.buildActivity(WXEntryActivity.class,
                weChatApp.answerShare(app, startedIn(WeChatApp.PACKAGE_NAME), BaseResp.ErrCode.ERR_OK)).create();
        SendMessageToWX.Req toWeChat = weChatApp.shared().get(1);
        String link = ((WXWebpageObject) toWeChat.message.mediaObject).webpageUrl;
        assertEquals("https://share.example/story/" + ivy + "?snap=" + own[2], link);
        System.out.println("Shared to WeChat: " + toWeChat.message.title + " " + link);
        // Not bound to QQ yet: QQ signs Ivy in for the bind, then takes the share.
        Screens.tap(viewer.getWindow().getDecorView(), viewer.getString(R.string.share_to_qq));
        QQApp qq = new QQApp("ivy");
        ShadowActivity bridge = shadowOf(Robolectric.buildActivity(QQApiActivity.class, Screens.started(QQApiActivity.class)).create().get());
        ShadowActivity.IntentForResult signIn = bridge.getNextStartedActivityForResult();
        bridge.receiveResult(signIn.intent, Activity.RESULT_OK, qq.signIn(signIn.intent));
        await(() -> AccountStore.getCurrentUser().isBindQQ());
        bridge = shadowOf(Robolectric.buildActivity(QQApiActivity.class, Screens.started(QQApiActivity.class)).create().get());
        ShadowActivity.IntentForResult toQQ = bridge.getNextStartedActivityForResult();
        bridge.receiveResult(toQQ.intent, QQApp.shareResult(toQQ.intent), qq.share(toQQ.intent));
        assertEquals(toWeChat.message.title, qq.shared().get(0).getString("title"));
        assertEquals(link, qq.shared().get(0).getString("targetUrl"));
        System.out.println("Shared to QQ: " + qq.shared().get(0).getString("title") + " " + qq.shared().get(0).getString("targetUrl"));
        Screens.tap(viewer.getWindow().getDecorView(), viewer.getString(R.string.copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        System.out.println("Copied: " + link);
        // A recommended hashtag added to the snap, at the server; the snap sent to Jon, a message for him.
        sheetRow(viewer, "海边").findViewById(R.id.item_btn_send).performClick();
        await(() -> get(ivyToken, "users/snaps").toString().contains("\"hash_tags\":[\"海边\"]"));
        System.out.println("#海边 added to the snap at the server");
        sheetRow(viewer, "Jon 乔").findViewById(R.id.item_btn_send).performClick();
        String jonToken = ServerRule.tokenOf(store, jon);
        await(() -> get(jonToken, "notifications").toString().contains("来看看我的即影 \uD83D\uDC49"));
        System.out.println("Sent to Jon: " + get(jonToken, "notifications").getAsJsonArray("data").get(0)
                .getAsJsonObject().get("content"));

        // The share sheet of Jon's snap, from his profile: reported, and the report kept by the server.
        Activity jonProfile = open(new Intent(app, ProfileActivity.class).putExtra("user_id", jon));
        RecyclerView jonSnaps = ((AlligatorRecyclerView) jonProfile.findViewById(R.id.recycler_view)).getRecyclerView();
        await(() -> items(jonSnaps).size() == 1);
        Activity jonViewer = shareSheet(jonSnaps);
        // (the report is the sheet's last row)
        sheetRow(jonViewer, jonViewer.getString(R.string.report)).performClick();
        Screens.chooseInSheet(3);
        await(() -> !store.reports().isEmpty());
        assertEquals(jonSnap, store.reports().get(0).get("target_id").getAsString());
        System.out.println("Report at the server: " + store.reports().get(0));

        // Backup from the profile settings: three files, then none downloaded again.
        profile.getView().findViewById(R.id.btn_setting).performClick();
        Screens.tapInDialog("备份内容到本地");
        BackupActivity backup = (BackupActivity) open(Screens.started(BackupActivity.class));
        TextView backupTitle = backup.findViewById(R.id.title);
        Screens.settleUntil(() -> backupTitle.getText().toString().equals("备份已完成"));
        File folder = new File(ConstantManager.Path.APP_BACKUP_PATH);
        assertEquals(3, folder.listFiles().length);
        Screens.settle(500);
        snap(backup, "alligator-backup.png");
        for (File file : folder.listFiles()) {
            file.setLastModified(1000);
        }
        backup.finish();
        BackupActivity again = (BackupActivity) open(new Intent(app, BackupActivity.class));
        Screens.settleUntil(() -> ((TextView) again.findViewById(R.id.title)).getText().toString().equals("备份已完成"));
        for (File file : folder.listFiles()) {
            assertEquals(1000, file.lastModified());
        }
        System.out.println("Backup: " + Arrays.toString(folder.list()) + " in " + folder + "; the second backup downloaded none");
        poll.destroy();
    }

    /**
     * Opens the story viewer at the first snap of a profile's grid (its row 0 is the album strip)
     * and the viewer's share sheet; returns the viewer once the sheet shows.
     */
    private static Activity shareSheet(RecyclerView grid) throws Exception {
        Screens.tapRow(grid, 1);
        Activity viewer = open(Screens.started(ProfileDetailActivity.class));
        Screens.settle(500);
        // (the viewer's parts for own and others' snaps have the same ids)
        first(viewer.getWindow().getDecorView(), v -> v.getId() == R.id.bottom_share && v.isShown()).performClick();
        // (the sheet slides up frame by frame)
        Screens.settleUntil(() -> Screens.find(viewer, R.string.copy_link) != null);
        return viewer;
    }

    /** The row of the share sheet on this screen that shows this text, scrolled to. */
    private static View sheetRow(Activity screen, String text) throws InterruptedException {
        View decor = screen.getWindow().getDecorView();
        RecyclerView sheet = (RecyclerView) first(decor,
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof BaseSectionLoadAdapter);
        for (int i = 0; Screens.find(decor, text) == null; i++) {
            assertTrue(text + " is in the sheet", i < sheet.getAdapter().getItemCount());
            sheet.scrollToPosition(i);
            Screens.settle(50);
        }
        // (the text is in a block of the row)
        return (View) Screens.find(decor, text).getParent().getParent();
    }

    /** The first view under root that passes the test, or null. */
    private static View first(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = first(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next screen started in this package (another app on the device), waiting for it. */
    private static Intent startedIn(String packageName) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = Screens.lastStarted()) != null && next[0].getComponent() != null
                && next[0].getComponent().getPackageName().equals(packageName));
        return next[0];
    }

    /** Signs in on the login screen the launcher opened, with ada's account and password; returns the home screen. */
    private static HomeActivity signIn(Activity login) throws Exception {
        return signIn(login, "ada");
    }

    /** Signs in on the login screen the launcher opened, with this account (password "secret"); returns the home screen. */
    private static HomeActivity signIn(Activity login, String account) throws Exception {
        assertEquals(LoginActivity.class, login.getClass());
        LoginActivityTest.signInWithPassword((LoginActivity) login, account, "secret");
        await(login::isFinishing);
        Activity home = open(Screens.lastStarted());
        assertEquals(HomeActivity.class, home.getClass());
        return (HomeActivity) home;
    }

    /** Starts the manifest's launcher, and the screen it opens. */
    private static Activity launch() throws ClassNotFoundException {
        Activity launcher = Screens.startLauncher();
        assertTrue(launcher.isFinishing());
        return open(shadowOf(launcher).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Screens.open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Draws the screen into target/name and prints where. */
    private static void snap(Activity activity, String name) throws IOException {
        snap(activity.getWindow().getDecorView(), name);
    }

    /** Draws the view (a screen or a dialog) into target/name and prints where. */
    private static void snap(View screen, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }

    /**
     * Robolectric's native BitmapFactory checks a file descriptor with another thread's JNI
     * environment, which aborts the VM when a file is decoded off the main thread (the story
     * viewer's covers are): here a descriptor reads as a stream, as Android reads one that can't
     * seek. Everything else runs BitmapFactory's own code.
     */
    @Implements(value = BitmapFactory.class, callNativeMethodsByDefault = true)
    public static class StreamFileBitmapFactory {
        @Implementation
        protected static boolean nativeIsSeekable(FileDescriptor descriptor) {
            return false;
        }
    }
}
