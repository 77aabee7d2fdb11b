package com.norvotro.alligator;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.framework.widget.nav.FragmentNavigator;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.login.LoginActivityTest;
import com.norvotro.alligator.server.AlligatorServer;
import com.norvotro.alligator.store.AccountStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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

    /**
     * Starts the server and points the settings at it. Read by AgDebug for each request, while the
     * setting itself is not saved yet.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        server = AlligatorServer.start(0);
        server.store().addAccount("ada", "secret", "Ada");
        // The app's push library signs its calls to the push platform with these
        server.store().addPushApp("YOUR_PUSH_APP_ID", "YOUR_PUSH_KEY");
        System.out.println("Server stand-in on " + server.baseUrl());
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

    /** Signs in on the login screen the launcher opened, with ada's account and password; returns the home screen. */
    private static HomeActivity signIn(Activity login) throws Exception {
        assertEquals(LoginActivity.class, login.getClass());
        LoginActivityTest.signInWithPassword((LoginActivity) login, "ada", "secret");
        await(login::isFinishing);
        Activity home = open(Screens.lastStarted());
        assertEquals(HomeActivity.class, home.getClass());
        return (HomeActivity) home;
    }

    /** Starts the manifest's launcher, and the screen it opens. */
    private static Activity launch() throws ClassNotFoundException {
        return open(Screens.startLauncher());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Screens.open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Draws the screen into target/name and prints where. */
    private static void snap(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
