/*
 * Downloads an app update through the system DownloadManager and polls its status once a second
 * until it ends. download() builds and enqueues the request, stores the returned id and the
 * expected file path, then starts the Timer, whose task calls queryProgress() on the timer thread.
 * queryProgress() reads the row for that id and cancels the timer on success, failure or a missing
 * row; on success it also posts InstallNewApkEvent with the stored path. The one TimerTask cannot
 * be scheduled twice, so each instance supports only a single download() call.
 */
package com.norvotro.alligator.feed;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.model.App;
import com.norvotro.alligator.utils.FileManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ApkDownload {

    App app;
    DownloadManager downloadManager;
    int wifiType = DownloadManager.Request.NETWORK_WIFI;
    private Timer timer;
    private TimerTask timerTask;
    private long downloadId;
    private String downloadPath;

    /**
     * The Timer is created here but schedules nothing until download() runs, so the manager and id
     * that queryProgress() reads are set before its first run.
     */
    public ApkDownload(App app) {
        this.app = app;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                queryProgress();
            }
        };
    }

    /**
     * Runs on the Timer's background thread, so the event posted on success is posted from that
     * thread.
     */
    private void queryProgress(){
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query.setFilterById(downloadId));
        if (cursor != null && cursor.moveToFirst()) {
            String downloadFileLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            int downloadFileLocalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int downloadFileTotalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
            String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
            long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            // For example, 5,000,000 of 20,000,000 bytes gives 25; an unknown total, which
            // DownloadManager reports as -1, gives 0.
            int progress = downloadFileTotalSize > 0 ? (downloadFileLocalBytes * 100) / downloadFileTotalSize : 0;
            int downloadFileState = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Paused, pending and running states leave the timer going, so polling simply
            // continues.
            switch (downloadFileState) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    timer.cancel();
                    EventBus.getDefault().post(new Events.InstallNewApkEvent(downloadPath));
                    break;
                case DownloadManager.STATUS_FAILED:
                    timer.cancel();
                    break;
            }
        } else {
            // No row for the id means the download is gone, so polling stops with no event.
            timer.cancel();
        }
        if (cursor != null)cursor.close();
    }

    public void download(){
        downloadManager = (DownloadManager) AlligatorApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(app.getDownloadUrl()));
        // The system writes the file under a public "Alligator" directory, while downloadPath is
        // assembled separately from FileManager.APP_SAVED_PATH; both use the version plus ".apk"
        // as the file name.
        request.setDestinationInExternalPublicDir("Alligator", app.getVersion()+".apk");
        downloadPath = FileManager.APP_SAVED_PATH + File.separator + app.getVersion()+".apk";
        request.setTitle("下载即影最新版本");
        request.setDescription("正在下载");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverRoaming(true);
        downloadId = downloadManager.enqueue(request);
        // No initial delay, then one poll every 1000 ms.
        timer.schedule(timerTask,0,1000);
    }
}
