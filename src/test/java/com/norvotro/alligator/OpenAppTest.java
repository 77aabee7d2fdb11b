package com.norvotro.alligator;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.server.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * What the home screen's start asks the server (OpenApp.initByDevice): whether there is a newer
 * release, which is offered and, taken, downloaded by the system's download manager and handed to
 * the installer; and the device report.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private String ada;

    @Before
    public void signedInOnADevice() throws IOException {
        Device.useSharedStorage();
        // "android-1" is the key each test later passes to deviceReport.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-1");
        ada = server.store().addAccount("ada", "secret", "Ada");
        server.signIn(ada);
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void aNewerReleaseIsOfferedAndItsApkDownloadsAndGoesToTheInstaller() throws Exception {
        byte[] apk = "APK of 1.3.2".getBytes("UTF-8");
        // Version code 33 is above the app's own build number, 32 (as the device report shows), so
        // the check finds it newer.
        server.store().releaseApp(33, "1.3.2", apk, "修复问题");
        Screens.open(HomeActivity.class, null);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it read. Since lastStarted hands out
        // each start once, the loop passes over earlier starts until an ACTION_VIEW one arrives,
        // with the longer limit given here for the download.
        Intent[] install = new Intent[1];
        await(() -> (install[0] = Screens.lastStarted()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()), 10000);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file is named by version code, so release 33 becomes 33.apk both in the provider's
        // URI and in the public "Alligator" directory, whose bytes must equal the released ones.
        assertEquals("content://com.norvotro.alligator.fileprovider/apk/33.apk", install[0].getDataString());
        assertArrayEquals(apk, Files.readAllBytes(new File(
                Environment.getExternalStoragePublicDirectory("Alligator"), "33.apk").toPath()));
    }

    @Test
    public void withoutANewerReleaseNothingIsOffered() throws Exception {
        // Release 32 equals the running build number, so it is not newer and must not be offered.
        server.store().releaseApp(32, "1.3.1", new byte[1], "");
        Screens.open(HomeActivity.class, null);
        // The answer to the version check comes about when the report's does; a second more for it
        await(() -> server.store().deviceReport("android-1") != null);
        // The deadline is fixed once, and the second wait just lets a second pass after the report
        // arrives.
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theDeviceIsReported() throws Exception {
        Screens.open(HomeActivity.class, null);
        await(() -> server.store().deviceReport("android-1") != null);
        JsonObject report = server.store().deviceReport("android-1");
        assertEquals(ada, report.get("user_id").getAsString());
        assertEquals("Android", report.get("platform").getAsString());
        // The build number reported is the app's own, 32.
        assertEquals("32", report.get("build_number").getAsString());
    }
}
