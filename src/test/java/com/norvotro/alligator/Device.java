package com.norvotro.alligator;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * What the device's system does where Robolectric only records it or differs: it runs the services
 * that the app starts (runService), its download manager (DownloadService, a shadow that tests name
 * in their Config) fetches what it is asked for, and its public folders are in its shared storage.
 */
public final class Device {

    private Device() {
    }

    /** The device's shared storage, one per sandbox as FileManager keeps its folder in a static */
    private static Path sharedStorage;

    /**
     * Puts the public folders under the shared storage, as on a device (Robolectric keeps them
     * apart, and a new pair for each test).
     */
    public static void useSharedStorage() throws IOException {
        if (sharedStorage == null) {
            sharedStorage = Files.createTempDirectory("shared-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(sharedStorage);
        ShadowEnvironment.setExternalStoragePublicDirectory(sharedStorage);
    }

    /**
     * Runs the next start of this service that the app asked for (waiting for it, as it may come
     * from another thread); starts of other services before it are dropped.
     */
    public static void runService(Class<? extends Service> service) throws InterruptedException {
        Intent[] start = new Intent[1];
        await(() -> {
            for (Intent next; start[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(service.getName())) {
                    start[0] = next;
                }
            }
            return start[0] != null;
        });
        Robolectric.buildService(service, start[0]).create().startCommand(0, 1);
    }

    /**
     * The download manager: each request is fetched into its destination on a thread of its own,
     * its total size -1 until known (Robolectric's own shadow fetches nothing and answers every
     * number but the status as 0); an app's public folder is made as for one on legacy storage.
     */
    @Implements(DownloadManager.class)
    public static class DownloadService extends ShadowDownloadManager {

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            ShadowRequest download = Shadow.extract(request);
            download.setTotalSize(-1);
            new Thread(() -> fetch(download)).start();
            return id;
        }

        private static void fetch(ShadowRequest download) {
            download.setStatus(DownloadManager.STATUS_RUNNING);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
                download.setTotalSize(connection.getContentLengthLong());
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(download.getDestination().getPath())) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        download.setBytesSoFar(download.getBytesSoFar() + n);
                    }
                }
                download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                download.setStatus(DownloadManager.STATUS_FAILED);
            }
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /** A request of the download manager above. */
    @Implements(DownloadManager.Request.class)
    public static class DownloadRequest extends ShadowDownloadManager.ShadowRequest {

        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }
}
