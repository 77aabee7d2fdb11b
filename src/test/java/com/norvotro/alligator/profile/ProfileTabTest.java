/*
 * Exercises profiles while signed in as Ada: her own in the fifth tab of HomeActivity and in
 * ProfileActivity opened by user_id, Bob's through a share link, and the settings sheet's
 * bindings, cache clearing and logout. Data is seeded with ServerStore (accounts, snaps, follows
 * and backdated snaps). Results are checked on screen and through profileOf, which asks the server
 * for a user as Ada sees them. The helpers page, titles and ownPage wait for fragments, lists and
 * headers to be built before they return. install registers packages with Robolectric's package
 * manager so that binding can go through the sign-in apps.
 */
package com.norvotro.alligator.profile;

import static com.norvotro.alligator.Screens.items;
import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.login.LoginActivityTest;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.qqapi.QQApiActivity;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.ui.share.ShareActivity;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.wxapi.WXEntryActivity;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mobileqq.QQApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Profiles against the server stand-in, signed in as Ada: her own (the home screen's last tab)
 * and Bob's (ProfileActivity), the follows between them, and her settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServerStore store;
    private String ada;
    private String bob;

    @Before
    public void signIn() {
        store = server.store();
        ada = store.addAccount("ada", "secret", "Ada");
        bob = store.addAccount("bob", "secret", "Bob");
        server.signIn(ada);
    }

    @Test
    public void theOwnTabShowsTheCountsTheSnapsByDayAndTheFollowLists() throws Exception {
        String[] snaps = new String[3];
        for (int i = 0; i < snaps.length; i++) {
            snaps[i] = store.addSnap(ada, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, "");
        }
        // backdate moves snaps[0] one day back, giving two days: today with snaps 1 and 2, and
        // yesterday with snap 0.
        ServerRule.backdate(store, snaps[0], 1);
        // Bob follows Ada and Ada follows the new user Cy, which makes one follower and one
        // followed user.
        store.follow(bob, ada);
        store.follow(ada, store.addAccount("cy", "secret", "Cy"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(4).performClick();
        Screens.idle();
        // The host fragment's tag is the item index, "4" for the fifth item.
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentByTag("4");
        ProfileFragment profile = (ProfileFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The three tab titles carry the counts 3, 1 and 1, matching the snaps and follows seeded
        // above.
        await(() -> titles(profile).equals("快拍 3 关注 1 粉丝 1"));
        assertEquals("Ada", profile.headerName.getText().toString());

        RecyclerView timeline = page(home, profile, 0);
        await(() -> items(timeline).size() == 3);
        List<Snap> byDay = items(timeline);
        // Newest first, so snaps[2] opens today. showTime marks the first snap of each day: index
        // 0 starts today, index 1 continues it, and index 2 starts yesterday.
        assertEquals(snaps[2], byDay.get(0).getId());
        assertTrue(byDay.get(0).showTime);
        assertFalse(byDay.get(1).showTime);
        assertTrue(byDay.get(2).showTime);
        // Adapter row 3 is the third snap, because row 0 is the header. It opens the viewer at
        // position 1 (yesterday), with the two days passed through LargerDataIntent.
        Screens.tapRow(timeline, 3);
        Intent viewer = Screens.lastStarted();
        assertEquals(ProfileDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(2, ((List<Story>) LargerDataIntent.take(viewer, "feed_datas")).size());

        profile.viewPager.setCurrentItem(1);
        RecyclerView following = page(home, profile, 1);
        await(() -> items(following).size() == 1 && following.getChildCount() > 0);
        assertEquals("Cy", ((User) items(following).get(0)).getNickname());

        // Following a follower back, from the followers' list.
        profile.viewPager.setCurrentItem(2);
        RecyclerView followers = page(home, profile, 2);
        await(() -> items(followers).size() == 1 && followers.getChildCount() > 0);
        // Before the click the label reads R.string.following; after the follow button is clicked
        // it should read R.string.mutual_follow, and the server should report Bob as followed by
        // Ada.
        TextView follow = followers.getChildAt(0).findViewById(R.id.follow_text);
        assertEquals(app.getString(R.string.following), follow.getText().toString());
        followers.getChildAt(0).findViewById(R.id.item_btn_follow).performClick();
        await(() -> follow.getText().toString().equals(app.getString(R.string.mutual_follow)));
        assertTrue(profileOf(bob).get("is_viewer_followed").getAsBoolean());
        ((AlligatorRecyclerView) followers.getParent().getParent()).setRefreshing(true, true);
        // The refresh above was started on the AlligatorRecyclerView two parents up from the
        // followers' RecyclerView, and it reloads the header too, so the followed count rises to
        // 2.
        await(() -> titles(profile).equals("快拍 3 关注 2 粉丝 1"));
    }

    @Test
    public void aDayWhoseOnlySnapIsDeletedLeavesTheOlderSnapsOpeningTheirOwnDays() throws Exception {
        // one snap a day: two days ago, yesterday, today
        String[] snaps = new String[3];
        for (int i = 0; i < snaps.length; i++) {
            snaps[i] = store.addSnap(ada, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, "");
            // Backdating by length-1-i moves snaps[0] two days back, snaps[1] one day and snaps[2]
            // none.
            ServerRule.backdate(store, snaps[i], snaps.length - 1 - i);
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(4).performClick();
        Screens.idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentByTag("4");
        ProfileFragment profile = (ProfileFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        RecyclerView timeline = page(home, profile, 0);
        await(() -> items(timeline).size() == 3);

        // today's snap deleted, as the story viewer reports it
        EventBus.getDefault().post(new Events.SnapDeleteEvent((Snap) items(timeline).get(0)));
        // Posting SnapDeleteEvent with today's only snap removes it, leaving one snap for each of
        // the two older days.
        await(() -> items(timeline).size() == 2);
        Screens.frame(home);
        // the oldest snap, below the header and yesterday's
        View oldest = timeline.findViewHolderForAdapterPosition(2).itemView;
        // The touch lands 2 px in from the row's left edge, halfway down it, so whatever item the
        // list finds at that point is the one that opens.
        Screens.touch(timeline, oldest.getX() + 2, oldest.getY() + oldest.getHeight() / 2f);
        Intent viewer = Screens.lastStarted();
        assertEquals(ProfileDetailActivity.class.getName(), viewer.getComponent().getClassName());
        // Position 1, with days[1] starting at snaps[0], shows that the oldest snap still heads a
        // day of its own, the second of the two that are left.
        assertEquals(1, viewer.getIntExtra("position", -1));
        List<Story> days = (List<Story>) LargerDataIntent.take(viewer, "feed_datas");
        assertEquals(snaps[0], days.get(1).getSnaps().get(0).getId());
    }

    @Test
    public void anotherUsersLinkOpensTheirPageToFollowShareAndWriteTo() throws Exception {
        store.addSnap(bob, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, "");
        // A view intent whose share link ends in Bob's id opens his page; the fragment sits in
        // R.id.parent.
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/user/" + bob))).setup().get();
        ProfileFragment profile = (ProfileFragment) page.getSupportFragmentManager().findFragmentById(R.id.parent);
        // On another user's page, only the first title carries a count at first; once Ada follows,
        // the third shows 1 while the second stays without a number.
        await(() -> titles(profile).equals("快拍 1 关注 粉丝"));
        assertEquals("Bob", profile.headerName.getText().toString());

        profile.headerFollow.performClick();
        await(() -> profileOf(bob).get("is_viewer_followed").getAsBoolean());
        // (Reloaded, as a pull on the snaps does: a load that left before the follow may answer after it.)
        profile.onRefresh();
        await(() -> titles(profile).equals("快拍 1 关注 粉丝 1"));
        TextView follow = profile.headerFollow.findViewById(R.id.follow_text);
        // The header button's label ends up as R.string.followed.
        await(() -> follow.getText().toString().equals(app.getString(R.string.followed)));

        profile.btnMore.performClick();
        // In the more sheet, item 1 copies Bob's share link to the clipboard and item 0 starts
        // ShareActivity.
        Screens.chooseInSheet(1);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://share.example/user/" + bob, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        profile.btnMore.performClick();
        Screens.chooseInSheet(0);
        assertEquals(ShareActivity.class.getName(), Screens.lastStarted().getComponent().getClassName());
        // btnDm starts QuickReplayActivity with Bob in send_msg_param, the same target as a
        // message row in the notification tab.
        profile.btnDm.performClick();
        Intent reply = Screens.lastStarted();
        assertEquals(QuickReplayActivity.class.getName(), reply.getComponent().getClassName());
        assertTrue(reply.getBundleExtra("bundle").getString("send_msg_param").contains("\"id\":\"" + bob + "\""));
    }

    @Test
    public void bindsGoThroughTheSignInAppsAndUnbindingTheLastOneOnlyWarns() throws Exception {
        // WeChatApp's package is installed with its signature, and QQApp's with none.
        install(WeChatApp.PACKAGE_NAME, new Signature(WeChatApp.SIGNATURE));
        install(QQApp.PACKAGE_NAME);
        ProfileFragment profile = ownPage();

        // Settings rows while nothing is bound: QQ, WeChat, Zhihu, the bind manager, ...
        profile.btnSetting.performClick();
        // Item 1 starts the WeChatApp auth. WeChatApp answers that intent with ERR_OK, and the
        // answer is fed into WXEntryActivity, after which the current user reports isBindWx.
        Screens.chooseInSheet(1);
        Robolectric.buildActivity(WXEntryActivity.class,
                new WeChatApp("ada").answerAuth(app, Screens.lastStarted(), BaseResp.ErrCode.ERR_OK)).create();
        await(() -> AccountStore.getCurrentUser().isBindWx());
        profile.btnSetting.performClick();
        Screens.chooseInSheet(0);
        // QQApiActivity starts a sign-in for a result, and the QQApp answer for that very intent
        // is handed back to it as RESULT_OK.
        ShadowActivity bridge = shadowOf(Robolectric.buildActivity(QQApiActivity.class, Screens.lastStarted()).create().get());
        ShadowActivity.IntentForResult signIn = bridge.getNextStartedActivityForResult();
        bridge.receiveResult(signIn.intent, Activity.RESULT_OK, new QQApp("ada").signIn(signIn.intent));
        await(() -> AccountStore.getCurrentUser().isBindQQ());
        assertTrue(profileOf(ada).get("bindWx").getAsBoolean());
        assertTrue(profileOf(ada).get("bindQQ").getAsBoolean());

        profile.btnSetting.performClick();
        Screens.chooseInSheet(0);
        // With bindQQ and bindWx set, item 0 now starts the sign-in that signInOnZhihu completes
        // as ada.
        LoginActivityTest.signInOnZhihu(Screens.lastStarted(), "ada");
        await(() -> AccountStore.getCurrentUser().isBindZhihu());
        JsonObject bound = profileOf(ada);
        assertTrue(bound.get("bindWx").getAsBoolean() && bound.get("bindQQ").getAsBoolean() && bound.get("bindZhihu").getAsBoolean());

        // All bound: the settings start with the bind manager, which lists QQ, WeChat and Zhihu.
        profile.btnSetting.performClick();
        // Two picks: the first opens the bind manager, and the second unbinds its first entry, QQ.
        Screens.chooseInSheet(0);
        Screens.chooseInSheet(0);
        await(() -> !AccountStore.getCurrentUser().isBindQQ());
        assertFalse(profileOf(ada).get("bindQQ").getAsBoolean());
        // Now: bind QQ, the manager (WeChat, Zhihu), ...
        profile.btnSetting.performClick();
        // Item 1 is now the manager, and its item 1 is Zhihu, which follows WeChat.
        Screens.chooseInSheet(1);
        Screens.chooseInSheet(1);
        await(() -> !AccountStore.getCurrentUser().isBindZhihu());
        assertFalse(profileOf(ada).get("bindZhihu").getAsBoolean());

        // Now: bind QQ, bind Zhihu, the manager (WeChat alone), ...
        profile.btnSetting.performClick();
        // Item 2 is the manager, and its only entry is WeChat; picking it shows a warning dialog,
        // whose content is compared word for word.
        Screens.chooseInSheet(2);
        Screens.chooseInSheet(0);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("微信 是你现在唯一绑定的登录方式，解绑 微信 后将无法登录",
                ((TextView) warning.findViewById(R.id.content)).getText().toString());
        // The pause leaves time for any unbind request to reach the server; bindWx staying true
        // shows that the warning did not unbind.
        Thread.sleep(300);
        assertTrue(profileOf(ada).get("bindWx").getAsBoolean());
    }

    @Test
    public void theSettingsClearTheCacheAndLogOutToTheLoginScreen() throws Exception {
        ProfileFragment profile = ownPage();
        profile.btnSetting.performClick();
        // Settings item 5 clears the cache and confirms it with a toast; item 6 logs out.
        Screens.chooseInSheet(5);
        await(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));

        profile.btnSetting.performClick();
        Screens.chooseInSheet(6);
        assertEquals(LoginActivity.class.getName(), Screens.lastStarted().getComponent().getClassName());
        assertFalse(AccountStore.isLogin());
        // With AccountStore showing no login, the launcher also leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), Screens.startLauncher().getComponent().getClassName());
    }

    /** Ada's own page (as ProfileActivity shows it), once loaded. */
    private ProfileFragment ownPage() throws InterruptedException {
        // Opened by the user_id extra rather than by a link.
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user_id", ada)).setup().get();
        ProfileFragment profile = (ProfileFragment) page.getSupportFragmentManager().findFragmentById(R.id.parent);
        // A non-empty headerName shows that the profile request has answered.
        await(() -> profile.headerName.getText().length() > 0);
        return profile;
    }

    /** The list of the profile's page at this position, once it is laid out. */
    private static RecyclerView page(Activity screen, ProfileFragment profile, int position) throws InterruptedException {
        // The tag FragmentPagerAdapter gives its pages: android:switcher:, the pager's id, then
        // the position. A page may not exist until frames run, so each await pass draws one first.
        String tag = "android:switcher:" + R.id.view_pager + ":" + position;
        await(() -> {
            Screens.frame(screen);
            BaseFragment page = (BaseFragment) profile.getChildFragmentManager().findFragmentByTag(tag);
            return page != null && page.getView() != null;
        });
        // Looked up again, because the page found inside the lambda is not visible here.
        BaseFragment page = (BaseFragment) profile.getChildFragmentManager().findFragmentByTag(tag);
        // Each page wraps its RecyclerView in an AlligatorRecyclerView with the id recycler_view.
        return ((AlligatorRecyclerView) page.getView().findViewById(R.id.recycler_view)).getRecyclerView();
    }

    /** The titles of the profile's tabs, with their counts. */
    private static String titles(ProfileFragment profile) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < profile.tabLayout.getTabCount(); i++) {
            // Titles are trimmed and joined by single spaces; Ada's three tabs, for example, give
            // "快拍 3 关注 1 粉丝 1".
            titles.append(i > 0 ? " " : "").append(((TextView) profile.tabLayout.getTabAt(i).getCustomView()).getText().toString().trim());
        }
        return titles.toString();
    }

    /** The user as the server shows them to Ada now. */
    private JsonObject profileOf(String user) {
        // user_id goes in the query, and the data object holds flags such as is_viewer_followed,
        // bindWx, bindQQ and bindZhihu.
        return server.call(ada, "GET", "users/profile?user_id=" + user, null).getAsJsonObject("data");
    }

    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Passing no signatures leaves an empty array, as for QQApp's package.
        info.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
