/*
 * Robolectric tests that start LoginActivity and sign in through each way it offers: account and
 * password, WeChat, QQ, and the Zhihu web sign-in, plus the privacy link. The sign-in apps are set
 * up by installing their package in the shadow package manager. The request the screen starts is
 * then answered with WeChatApp or QQApp. The Zhihu page is driven over HTTP by signInOnPage, and
 * its redirect is handed to the web view client. Each sign-in test ends in assertLandsOnHome or
 * assertFailsWith, which wait for the screen to finish or for a toast and then check
 * AccountStore's login state.
 */
package com.norvotro.alligator.login;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norvotro.alligator.Screens.chooseInSheet;
import static com.norvotro.alligator.Screens.clickText;
import static com.norvotro.alligator.Screens.idle;
import static com.norvotro.alligator.Screens.lastStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.WebViewActivity;
import com.norvotro.alligator.qqapi.QQApiActivity;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.wxapi.WXEntryActivity;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mobileqq.QQApp;
import com.zhihu.android.pages.web.OauthWebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each way the login screen offers, from the screen, against the server stand-in and the sign-in
 * apps' stand-ins: a success lands on the home screen signed in, a failure shows why and stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Row indexes in the other-ways sheet. chooseOtherWay taps rows by index, so these values must
     * match the sheet's order: QQ, then Zhihu, then account and password.
     */
    private static final int QQ = 0;
    private static final int ZHIHU = 1;
    private static final int ACCOUNT = 2;

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The Robolectric application: install() adds packages to its package manager, and WeChatApp
     * builds its answers against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void accountAndPassword() throws Exception {
        String id = server.store().addAccount("ada", "secret", "Ada");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInWithPassword(login, "ada", "secret");

        assertLandsOnHome(login);
        assertEquals(id, AccountStore.currentAccountId());
    }

    @Test
    public void weChatSignsInTheUserWeChatVouchesFor() throws Exception {
        // The package is installed with the signature WeChatApp carries before the screen is
        // built, so the request started by the button is addressed to that package, as the next
        // assertion checks.
        install(WeChatApp.PACKAGE_NAME, new Signature(WeChatApp.SIGNATURE));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        clickText(login, R.string.login_by_wechat);
        Intent request = lastStarted();
        assertEquals(WeChatApp.PACKAGE_NAME, request.getComponent().getPackageName());
        // The answer WeChatApp builds for ERR_OK reaches the app by creating WXEntryActivity with
        // it; the sign-in then completes asynchronously.
        Robolectric.buildActivity(WXEntryActivity.class,
                new WeChatApp("ada").answerAuth(app, request, BaseResp.ErrCode.ERR_OK)).create();

        assertLandsOnHome(login);
        assertTrue(AccountStore.getCurrentUser().isBindWx());
    }

    @Test
    public void weChatDeniedShowsWhyAndStays() throws Exception {
        install(WeChatApp.PACKAGE_NAME, new Signature(WeChatApp.SIGNATURE));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        clickText(login, R.string.login_by_wechat);
        Robolectric.buildActivity(WXEntryActivity.class,
                new WeChatApp("ada").answerAuth(app, lastStarted(), BaseResp.ErrCode.ERR_AUTH_DENIED)).create();

        // A denied authorization must leave a toast with this exact text while the screen stays
        // open and nobody is signed in.
        assertFailsWith(login, "授权被拒绝");
    }

    @Test
    public void weChatFailingToSendShowsWhyAndStays() throws Exception {
        install(WeChatApp.PACKAGE_NAME, new Signature(WeChatApp.SIGNATURE));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        clickText(login, R.string.login_by_wechat);
        Robolectric.buildActivity(WXEntryActivity.class,
                new WeChatApp("ada").answerAuth(app, lastStarted(), BaseResp.ErrCode.ERR_SENT_FAILED)).create();

        // A failed send expects a different message from the denial case above.
        assertFailsWith(login, "登录失败");
    }

    @Test
    public void qqSignsInTheUserQQVouchesFor() throws Exception {
        // QQ is installed with no signatures; the package only has to be present.
        install(QQApp.PACKAGE_NAME);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The bridge starts the QQ app for a result; the pending request is answered with what
        // QQApp returns for ada.
        ShadowActivity bridge = startQQBridge(login);
        ShadowActivity.IntentForResult request = bridge.getNextStartedActivityForResult();
        bridge.receiveResult(request.intent, Activity.RESULT_OK, new QQApp("ada").signIn(request.intent));

        assertLandsOnHome(login);
        assertTrue(AccountStore.getCurrentUser().isBindQQ());
    }

    @Test
    public void qqCancelledShowsWhyAndStays() throws Exception {
        install(QQApp.PACKAGE_NAME);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ShadowActivity bridge = startQQBridge(login);
        // A cancel is delivered as RESULT_CANCELED with no data intent.
        bridge.receiveResult(bridge.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertFailsWith(login, "取消qq登录");
    }

    @Test
    public void zhihuWebSignInOfTheAccountEnteredOnItsPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView page = openZhihuPage(login);

        // The web view's last loaded URL is the sign-in page; submitting its form yields the
        // redirect back to the app.
        String redirect = signInOnPage(shadowOf(page).getLastLoadedUrl(), "ada");
        // The redirect is handed to the web view client as a navigation, which is how the app
        // reads the authorization code; true means the client handled the URL itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(redirect)));

        assertLandsOnHome(login);
        assertTrue(AccountStore.getCurrentUser().isBindZhihu());
    }

    @Test
    public void zhihuCodeThatZhihuDidNotIssueShowsWhyAndStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView page = openZhihuPage(login);

        // A code the server never issued arrives through the same app redirect and must be
        // rejected by the server with the toast below.
        shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, request("alligator://oauth/zhihu?authorization_code=forged"));

        assertFailsWith(login, "授权码无效或已使用");
    }

    @Test
    public void thePrivacyLinkOpensThePolicyInTheApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.login_private_text).performClick();

        Intent web = lastStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link opens the policy in the app's WebViewActivity, with the policy address in the
        // url extra.
        assertEquals("http://legal.example/privacy_and_terms.html", web.getStringExtra("url"));
    }

    /**
     * Registers a package with the shadow package manager so the app sees it as installed; the
     * signatures may be empty, as they are for QQ.
     */
    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Chooses the account-and-password way and signs in with these in its dialog. */
    public static void signInWithPassword(LoginActivity login, String account, String password) {
        // The account row opens a dialog, and ShadowDialog.getLatestDialog() returns it because it
        // is the most recently shown one.
        chooseOtherWay(login, ACCOUNT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.account)).setText(account);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        // The positive button submits the form; the result arrives asynchronously, so callers must
        // wait on it.
        dialog.findViewById(R.id.positive_btn).performClick();
    }

    /** Opens the "other ways" sheet and taps its row at this index. */
    private static void chooseOtherWay(LoginActivity login, int index) {
        clickText(login, R.string.login_other_way);
        chooseInSheet(index);
    }

    /** Chooses QQ and starts the bridge activity that the app opens for the QQ app's answer. */
    private ShadowActivity startQQBridge(LoginActivity login) {
        chooseOtherWay(login, QQ);
        Intent bridge = lastStarted();
        assertEquals(QQApiActivity.class.getName(), bridge.getComponent().getClassName());
        // Only create() is run on the bridge; the test then reads the next intent started for a
        // result from its shadow.
        return shadowOf(Robolectric.buildActivity(QQApiActivity.class, bridge).create().get());
    }

    /** Chooses Zhihu and opens the web sign-in that the app starts; returns its web view. */
    private WebView openZhihuPage(LoginActivity login) {
        chooseOtherWay(login, ZHIHU);
        return zhihuPage(lastStarted());
    }

    /** The web view of the Zhihu web sign-in that the app started. */
    private static WebView zhihuPage(Intent web) {
        assertEquals(OauthWebActivity.class.getName(), web.getComponent().getClassName());
        ViewGroup root = Robolectric.buildActivity(OauthWebActivity.class, web).setup().get().findViewById(R.id.root);
        // The web view is taken to be the root's last child.
        return (WebView) root.getChildAt(root.getChildCount() - 1);
    }

    /** Signs in with this account on the Zhihu web sign-in that the app started, which then goes back to the app. */
    public static void signInOnZhihu(Intent web, String account) throws IOException {
        WebView page = zhihuPage(web);
        String redirect = signInOnPage(shadowOf(page).getLastLoadedUrl(), account);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(redirect));
    }

    /**
     * Does what the user does on Zhihu's sign-in page at this URL: submits its form with the
     * account. Returns where the page then sends the web view.
     */
    private static String signInOnPage(String pageUrl, String account) throws IOException {
        // Fetches the same sign-in page the web view loaded, in order to read its form.
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        String html = read(page.getInputStream());
        // The request body starts with the URL-encoded account.
        StringBuilder form = new StringBuilder("account=" + URLEncoder.encode(account, "UTF-8"));
        // Each hidden input is appended as name=value; &amp; in the HTML value is turned back into
        // & before URL-encoding, so a value written a&amp;b is sent as a%26b.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=')
                    .append(URLEncoder.encode(hidden.group(2).replace("&amp;", "&"), "UTF-8"));
        }
        // The form's action may be relative, so it is resolved against the page URL.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find());
        HttpURLConnection submit = (HttpURLConnection) new URL(new URL(pageUrl), action.group(1)).openConnection();
        // Redirects are not followed, so the 302 response and its Location header, the redirect to
        // the app, can be read instead of fetched.
        submit.setInstanceFollowRedirects(false);
        submit.setRequestMethod("POST");
        submit.setDoOutput(true);
        try (OutputStream out = submit.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Only a 302 is accepted; its Location header is returned for the web view client.
        assertEquals(302, submit.getResponseCode());
        return submit.getHeaderField("Location");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the stream in 4096-byte chunks until read returns -1 at the end of the stream,
        // then decodes the bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The web view's request for a page it is sent to. */
    private static WebResourceRequest request(String url) {
        // A fixed request for the main frame, marked as a redirect, with no gesture, GET and no
        // headers, as the client would see after the sign-in page's 302.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return true;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private void assertLandsOnHome(LoginActivity login) throws InterruptedException {
        // The screen finishes only after the asynchronous sign-in, so finishing is awaited; then
        // the last started screen must be HomeActivity and AccountStore must be signed in.
        await(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(AccountStore.isLogin());
    }

    private static void assertFailsWith(LoginActivity login, String message) throws InterruptedException {
        // The toast is awaited because the failure arrives asynchronously; afterwards the screen
        // must still be open and no account signed in.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AccountStore.isLogin());
    }
}
