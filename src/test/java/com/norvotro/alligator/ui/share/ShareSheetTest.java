/*
 * Drives the share sheet (ShareActivity) end to end against the in-process server of ServerRule,
 * which is seeded before each test with two accounts and one image snap by the second, then signed
 * in as the first. Each test opens the sheet through ShareActivity.create, taps rows by their
 * text, and then waits on the server store, the clipboard or the test WeChatApp and QQApp objects
 * to see what was sent. Which share apps count as installed is set by adding package entries to
 * Robolectric's package manager, and account bindings are made on the server. After each test
 * Screens.closeAll closes the activities it opened.
 */
package com.norvotro.alligator.ui.share;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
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
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.hashtag.HashTagDetailActivity;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.qqapi.QQApiActivity;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.ui.common.CommonDetailActivity;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.story.sharebottom.ShareSnapViewModel;
import com.norvotro.alligator.wxapi.WXEntryActivity;
import com.norvotro.core.common.FeedDataObservable;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mobileqq.QQApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share sheet of Bob's snap for Ada, who has bound WeChat and QQ, with both apps on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Robolectric's application, used for the clipboard, the package manager and the model under
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ids the store hands back in seed: the viewer, the author and the author's snap.
     */
    private String ada, bob, snap;

    @Before
    public void seed() {
        ada = server.store().addAccount("ada", "secret", "Ada");
        bob = server.store().addAccount("bob", "secret", "Bob");
        // The author's snap, which the viewer shares and reports in the first two tests.
        snap = server.store().addSnap(bob, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, "猫", "猫");
        // The sheet's server calls are made as the viewer from here on.
        server.signIn(ada);
    }

    @After
    public void close() {
        // Closes what Screens opened, so no activity carries over into the next test.
        Screens.closeAll();
    }

    @Test
    public void anotherUsersSnapGoesToWeChatAndQQWithItsLinkAndTitleItsLinkIsCopiedAndItsReportKept() throws Exception {
        // WeChat is installed with its signature and QQ with none, and both accounts are bound, so
        // both app rows are offered.
        install(WeChatApp.PACKAGE_NAME, new Signature(WeChatApp.SIGNATURE));
        install(QQApp.PACKAGE_NAME);
        server.bind(ServerStore.WECHAT, "ada-wechat");
        server.bind(ServerStore.QQ, "ada-qq");
        ShareActivity share = open(ShareOptions.shareOtherSnap(snapBundle(bob)));
        // The story id in the bundle is the author's id, so the link is built from it and the snap
        // id.
        String link = "https://share.example/story/" + bob + "?snap=" + snap;

        Screens.tap(share.getWindow().getDecorView(), share.getString(R.string.share_to_wechat));
        // A one-slot array lets the lambda keep the intent it polls for; await loops until
        // Screens.lastStarted returns one.
        Intent[] request = new Intent[1];
        await(() -> (request[0] = Screens.lastStarted()) != null);
        assertEquals(WeChatApp.PACKAGE_NAME, request[0].getComponent().getPackageName());
        WeChatApp weChat = new WeChatApp("ada");
        // answerShare makes the reply intent WeChat sends back with ERR_OK; creating
        // WXEntryActivity with it hands the result to the app, which should turn the row's button
        // to the shared label.
        Robolectric.buildActivity(WXEntryActivity.class, weChat.answerShare(app, request[0], BaseResp.ErrCode.ERR_OK)).create();
        SendMessageToWX.Req sent = weChat.shared().get(0);
        // The chat scene, not the timeline one, is expected from the WeChat row.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertEquals("快看看这个即影\uD83D\uDC49", sent.message.title);
        assertEquals(link, ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        assertEquals(share.getString(R.string.shared), button(share, share.getString(R.string.share_to_wechat)));

        Screens.tap(share.getWindow().getDecorView(), share.getString(R.string.share_to_qq));
        // The QQ share goes through QQApiActivity, which starts QQ for a result; the bridge is
        // built from the intent the sheet started.
        QQApiActivity qqBridge = Robolectric.buildActivity(QQApiActivity.class, Screens.started(QQApiActivity.class)).create().get();
        ShadowActivity bridge = shadowOf(qqBridge);
        ShadowActivity.IntentForResult toQQ = bridge.getNextStartedActivityForResult();
        QQApp qq = new QQApp("ada");
        // qq.share records the request and builds QQ's answer, and shareResult gives the result
        // code; receiveResult feeds both back to the bridge.
        bridge.receiveResult(toQQ.intent, QQApp.shareResult(toQQ.intent), qq.share(toQQ.intent));
        assertEquals("快看看这个即影\uD83D\uDC49", qq.shared().get(0).getString("title"));
        assertEquals(link, qq.shared().get(0).getString("targetUrl"));
        // The bridge closes itself once it has QQ's answer.
        assertTrue(qqBridge.isFinishing());
        assertEquals(share.getString(R.string.shared), button(share, share.getString(R.string.share_to_qq)));

        Screens.tap(share.getWindow().getDecorView(), share.getString(R.string.copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Report opens a choice sheet; the fourth choice (index 3) is the reason the server must
        // record.
        Screens.tap(share.getWindow().getDecorView(), share.getString(R.string.report));
        Screens.chooseInSheet(3);
        // The report is sent in the background, so the test waits for the store to hold it.
        await(() -> server.store().reports().size() == 1);
        JsonObject report = server.store().reports().get(0);
        assertEquals(snap, report.get("target_id").getAsString());
        assertEquals("垃圾广告", report.get("reason").getAsString());
        assertTrue("the row reads reported", Screens.find(share, R.string.reported) != null);
    }

    @Test
    public void aSnapWithoutItsAuthorGetsItsStorysLinkCopied() throws Exception {
        Bundle bundle = snapBundle(bob);
        // The snap JSON is parsed, stripped of its author and stored back, leaving story_id in the
        // bundle as the only source of the link.
        JsonObject snapJson = JsonUtil.getInstance().fromJson(bundle.getString("snap"), JsonObject.class);
        snapJson.remove("author");
        bundle.putString("snap", snapJson.toString());
        ShareActivity share = open(ShareOptions.shareOtherSnap(bundle));

        Screens.tap(share.getWindow().getDecorView(), share.getString(R.string.copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://share.example/story/" + bob + "?snap=" + snap, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anOwnSnapGetsARecommendedHashtagAndGoesToTheLastCloseUserAsAMessage() throws Exception {
        // two close users; the last of the list's only page gets the snap
        server.store().follow(bob, ada);
        // A second close user, so the sheet's user list has more than one row.
        server.store().follow(server.store().addAccount("cy", "secret", "Cy"), ada);
        // The server's own order decides which close user is last.
        JsonArray close = server.call("GET", "users/intimacy", null).getAsJsonArray("data");
        JsonObject last = close.get(close.size() - 1).getAsJsonObject();
        String name = last.get("nickname").getAsString();
        // A new snap by the viewer, with empty text, becomes the first entry that snapBundle
        // reads.
        server.store().addSnap(ada, Snap.TYPE_IMAGE, new byte[]{2}, "jpg", null, "");
        ShareActivity share = open(ShareOptions.shareSnap(snapBundle(ada)));
        // Waits until both the close user's row and the recommended hashtag's row have drawn.
        Screens.settleUntil(() -> Screens.find(share.getWindow().getDecorView(), name) != null
                && Screens.find(share.getWindow().getDecorView(), "猫") != null);

        // Sending to the hashtag row tags the snap on the server, so the snaps list comes to carry
        // it.
        row(share, "猫").findViewById(R.id.item_btn_send).performClick();
        await(() -> server.call("GET", "users/snaps", null).toString().contains("\"hash_tags\":[\"猫\"]"));
        assertEquals(share.getString(R.string.delivered), button(share, "猫"));

        row(share, name).findViewById(R.id.item_btn_send).performClick();
        // The message lands in the close user's notifications, read with that user's token.
        String token = ServerRule.tokenOf(server.store(), last.get("id").getAsString());
        await(() -> server.callAs(token, "GET", "notifications", null).toString().contains("来看看我的即影 \uD83D\uDC49"));
        assertEquals(share.getString(R.string.sended), button(share, name));
    }

    @Test
    public void theSnapSheetModelsNextPageOfCloseUsersStartsWhereItsFirstPageEnded() throws Exception {
        // 21 close users: the first load asks for 15 of them, the next page for the rest
        for (int i = 0; i < 21; i++) {
            server.store().follow(server.store().addAccount("u" + i, "secret", "U" + i), ada);
        }
        List<String> close = new ArrayList<>();
        // Asking for all 21 in one call gives the full order the paged model must reproduce.
        for (JsonElement user : server.call("GET", "users/intimacy?count=21", null).getAsJsonArray("data")) {
            close.add(user.getAsJsonObject().get("id").getAsString());
        }
        ShareSnapViewModel model = new ShareSnapViewModel(app);
        List<String> shown = new ArrayList<>();
        // Set once onMoreData delivers an empty list.
        boolean[] ended = new boolean[1];
        // observe needs a lifecycle owner, so a FragmentActivity is opened for it.
        model.user.observe(Screens.open(FragmentActivity.class, null), new FeedDataObservable.ObserverStatus<List<User>>() {
            @Override
            public void onNewData(List<User> data) {
                data.forEach(user -> shown.add(user.getId()));
            }

            @Override
            public void onMoreData(List<User> data) {
                ended[0] = data.isEmpty();
                data.forEach(user -> shown.add(user.getId()));
            }
        });
        // load fetches the first page; loadUsersMore is called only after that page has shown, so
        // the next page follows it.
        model.load(snap);
        await(() -> !shown.isEmpty());
        model.loadUsersMore();
        await(() -> ended[0]);
        // The two pages together must give each close user once and in the server's order.
        assertEquals(close, shown);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aUserAHashtagAndAMusicTrackAreSharedFromTheirPages() throws Exception {
        server.store().follow(bob, ada);
        String cy = server.store().addAccount("cy", "secret", "Cy");
        // A track by the author, so its page and the other two pages all lead to a share.
        String bgm = server.store().addBgm("海浪", new byte[]{1, 2}, "mp3", null, 3000, bob);
        String tag = server.store().hashtagId("猫");
        String bobToken = ServerRule.tokenOf(server.store(), bob);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Expected link and message for each page, in the same order as the intents below.
        String[][] pages = {
                {"https://share.example/user/" + cy, "这个帐号有意思：Cy \uD83D\uDC49"},
                {"https://share.example/hashtag/" + tag, "这个 #猫 标签不错哦 \uD83D\uDC49"},
                {"https://share.example/bgm/" + bgm, "这个音乐 海浪 不错哦 \uD83D\uDC49"}};
        // Each intent carries the extra its page reads to load: a user id, a hashtag name or a
        // track id.
        Intent[] opens = {new Intent(app, ProfileActivity.class).putExtra("user_id", cy),
                new Intent(app, HashTagDetailActivity.class).putExtra("hash_tag_name", "猫"),
                new Intent(app, CommonDetailActivity.class).putExtra("id", bgm)};
        for (int i = 0; i < pages.length; i++) {
            // The page class is taken from the intent's component and opened with that intent.
            Activity page = Screens.open((Class<? extends Activity>) Class.forName(opens[i].getComponent().getClassName()), opens[i]);
            View more = page.findViewById(R.id.btn_more);
            // The newest dialog before tapping, so the more sheet's arrival shows as a different
            // one.
            Dialog before = ShadowDialog.getLatestDialog();
            // the more button opens nothing until the page has loaded
            Screens.settleUntil(() -> {
                if (more.isShown()) {
                    more.performClick();
                }
                return ShadowDialog.getLatestDialog() != before;
            });
            // The first choice of the more sheet starts ShareActivity.
            Screens.chooseInSheet(0);
            ShareActivity share = Screens.open(ShareActivity.class, Screens.started(ShareActivity.class));
            // The author follows the viewer above, so the author's row appears among the close
            // users.
            Screens.settleUntil(() -> Screens.find(share.getWindow().getDecorView(), "Bob") != null);
            Screens.tap(share.getWindow().getDecorView(), share.getString(R.string.copy_link));
            assertEquals(pages[i][0], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            row(share, "Bob").findViewById(R.id.item_btn_send).performClick();
            String sent = pages[i][1];
            await(() -> server.callAs(bobToken, "GET", "notifications", null).toString().contains(sent));
        }
    }

    /**
     * With no app installed only two rows remain; installing both adds the WeChat pair first,
     * binding QQ alone moves the QQ pair to the front, and binding WeChat as well puts the WeChat
     * pair first again.
     */
    @Test
    public void theAppRowsPutTheBoundAccountsAppFirstAndTheInstalledAppsOnly() {
        assertEquals(Arrays.asList(ShareAppAdapter.SHARE_ZHIHU, ShareAppAdapter.SHARE_COPY), ShareAppAdapter.requestData());
        install(WeChatApp.PACKAGE_NAME, new Signature(WeChatApp.SIGNATURE));
        install(QQApp.PACKAGE_NAME);
        assertEquals(Arrays.asList(ShareAppAdapter.SHARE_WX, ShareAppAdapter.SHARE_WXTL, ShareAppAdapter.SHARE_QQ,
                ShareAppAdapter.SHARE_QZONE, ShareAppAdapter.SHARE_ZHIHU, ShareAppAdapter.SHARE_COPY),
                ShareAppAdapter.requestData());
        server.bind(ServerStore.QQ, "ada-qq");
        assertEquals(Arrays.asList(ShareAppAdapter.SHARE_QQ, ShareAppAdapter.SHARE_QZONE, ShareAppAdapter.SHARE_WX,
                ShareAppAdapter.SHARE_WXTL, ShareAppAdapter.SHARE_ZHIHU, ShareAppAdapter.SHARE_COPY),
                ShareAppAdapter.requestData());
        server.bind(ServerStore.WECHAT, "ada-wechat");
        assertEquals(Arrays.asList(ShareAppAdapter.SHARE_WX, ShareAppAdapter.SHARE_WXTL, ShareAppAdapter.SHARE_QQ,
                ShareAppAdapter.SHARE_QZONE, ShareAppAdapter.SHARE_ZHIHU, ShareAppAdapter.SHARE_COPY),
                ShareAppAdapter.requestData());
    }

    /** The share sheet's bundle for the user's newest snap, in the user's story. */
    private Bundle snapBundle(String user) {
        // The first entry of the user's snaps list, as the server returns it.
        JsonObject snapJson = server.call("GET", "users/snaps?user_id=" + user, null).getAsJsonArray("data").get(0).getAsJsonObject();
        Bundle bundle = new Bundle();
        bundle.putString("snap", snapJson.toString());
        // story_id is the user's id; the copied link is built from it.
        bundle.putString("story_id", user);
        return bundle;
    }

    /** The share sheet with these options, as ShareActivity.create starts it, once its sections show. */
    private static ShareActivity open(ShareOptions options) throws InterruptedException {
        // A plain activity to start the sheet from, as the app's screens do.
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        ShareActivity.create(from, options);
        ShareActivity share = Screens.open(ShareActivity.class, Screens.started(ShareActivity.class));
        // The copy-link row is the sign that the sheet's sections have drawn.
        await(() -> Screens.find(share, R.string.copy_link) != null);
        return share;
    }

    /** What the button of the sheet's row that shows this text reads, once the sheet has drawn again. */
    private static String button(Activity share, String row) throws InterruptedException {
        // Lets the adapter redraw the row before its button is read.
        Screens.settle(50);
        return ((TextView) row(share, row).findViewById(R.id.item_btn_send)).getText().toString();
    }

    /** The sheet's row that shows this text (in a block of the row). */
    private static View row(Activity share, String text) {
        // The text view sits two levels below the row view.
        return (View) Screens.find(share.getWindow().getDecorView(), text).getParent().getParent();
    }

    /**
     * Signatures is empty when none are passed, as for QQ.
     */
    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
