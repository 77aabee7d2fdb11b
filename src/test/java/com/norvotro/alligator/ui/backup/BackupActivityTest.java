/*
 * Checks that the backup screen downloads the signed-in user's snaps into the app's backup folder.
 * The seed gives Bob one snap and Ada three with distinct first bytes, starts the file download
 * service and empties the folder. Each test then opens BackupActivity and waits until its title
 * shows the finished or the failed text. Files are matched to snaps by taking the snap's res_url
 * from the server's snap list and naming it the way SimpleFileNameGenerator does. Setting a file's
 * modified time to 1000 marks it, so a later backup that rewrote the file would be caught.
 */
package com.norvotro.alligator.ui.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.liulishuo.filedownloader.FileDownloader;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.utils.ConstantManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Backing up Ada's own snaps (three, each with its own bytes; Bob's snap is not hers) from the
 * server stand-in into the backup folder, through FileDownloader.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private String ada;
    /**
     * Ada's snap ids in order of creation; snap i carries the bytes {i, 1, 2}.
     */
    private final String[] snaps = new String[3];

    @Before
    public void seed() {
        ada = server.store().addAccount("ada", "secret", "Ada");
        String bob = server.store().addAccount("bob", "secret", "Bob");
        // Bob's one-byte snap must not reach the folder, which the count of three in the first
        // test checks.
        server.store().addSnap(bob, Snap.TYPE_IMAGE, new byte[]{9}, "jpg", null, "");
        for (int i = 0; i < 3; i++) {
            snaps[i] = server.store().addSnap(ada, Snap.TYPE_IMAGE, new byte[]{(byte) i, 1, 2}, "jpg", null, "");
        }
        server.signIn(ada);
        Device.install(RuntimeEnvironment.getApplication());
        // The downloads run through this service, so it starts before any test opens the screen.
        Screens.runFileDownloadService();
        // the folder is the first test's for the whole run
        for (File file : folder().listFiles() == null ? new File[0] : folder().listFiles()) {
            file.delete();
        }
    }

    @After
    public void close() {
        // Closes the screens this test opened, so the next test starts with none.
        Screens.closeAll();
        // the downloader is bound to this test's service
        FileDownloader.getImpl().unBindService();
    }

    @Test
    public void threeOwnSnapsDownloadThreeFilesAndASecondBackupDownloadsNone() throws Exception {
        backUp("备份已完成");
        File[] files = folder().listFiles();
        assertEquals(3, files.length);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(new byte[]{(byte) i, 1, 2}, Files.readAllBytes(file(snaps[i]).toPath()));
            // Each file is marked with a modified time of 1000; the second backup must leave all
            // three marks in place, which shows that files already there are not downloaded again.
            file(snaps[i]).setLastModified(1000);
        }

        backUp("备份已完成");
        for (File file : folder().listFiles()) {
            assertEquals(file.getName(), 1000, file.lastModified());
        }
    }

    @Test
    public void aRetryFetchesWhatFailedAndWhatIsNewAndNothingThatIsThere() throws Exception {
        // Serving null media makes the download of snaps[1] fail; the returned bytes are kept so
        // they can be served again for the retry.
        byte[] media = ServerRule.serveMedia(server.store(), snaps[1], null);
        BackupActivity backup = backUp("备份失败");
        // Only the other two snaps arrive, and the title shows the failed text.
        assertEquals(2, folder().listFiles().length);
        file(snaps[0]).setLastModified(1000);
        file(snaps[2]).setLastModified(1000);

        ServerRule.serveMedia(server.store(), snaps[1], media);
        // A snap added before the retry checks that the retry also fetches new snaps, not only the
        // failed one.
        String added = server.store().addSnap(ada, Snap.TYPE_IMAGE, new byte[]{3, 1, 2}, "jpg", null, "");
        backup.mBinding.icRetryBtn.performClick();
        await(backup, "备份已完成");
        // Three earlier snaps plus the new one make four files; the two 1000 marks that stay below
        // show the retry skipped files that were already there.
        assertEquals(4, folder().listFiles().length);
        assertArrayEquals(new byte[]{1, 1, 2}, Files.readAllBytes(file(snaps[1]).toPath()));
        assertArrayEquals(new byte[]{3, 1, 2}, Files.readAllBytes(file(added).toPath()));
        assertEquals(1000, file(snaps[0]).lastModified());
        assertEquals(1000, file(snaps[2]).lastModified());
    }

    /**
     * Opens the backup screen and waits for it to end with this title (its downloads report to
     * the main thread in batches, a few milliseconds apart).
     */
    private static BackupActivity backUp(String title) throws InterruptedException {
        BackupActivity backup = Screens.open(BackupActivity.class, null);
        await(backup, title);
        return backup;
    }

    private static void await(BackupActivity backup, String title) throws InterruptedException {
        // settleUntil keeps the screen running until the title matches, because downloads report
        // in batches.
        Screens.settleUntil(() -> backup.mBinding.title.getText().toString().equals(title));
    }

    private static File folder() {
        return new File(ConstantManager.Path.APP_BACKUP_PATH);
    }

    /** Where the snap's media is backed up. */
    private File file(String snap) {
        // The regex keeps only the res_url that follows this snap's id in the JSON text of the
        // first 20 snaps, with the lazy .*? stopping at the first res_url after the id. If the id
        // is absent, replaceFirst returns the whole text unchanged and the resulting file does not
        // exist.
        String url = server.call("GET", "users/snaps?count=20", null).toString()
                .replaceFirst(".*\"id\":\"" + snap + "\".*?\"res_url\":\"([^\"]+)\".*", "$1");
        return new File(folder(), new SimpleFileNameGenerator().generate(url));
    }
}
