/*
 * Batches the snaps the feed has shown and reports them to the server as viewed. The single eager
 * instance starts a daemon timer when it is created. record appends to a shared list and calls
 * fireUpload once the list grows past ten snaps or the interval has elapsed; the timer also calls
 * fireUpload every 30 seconds. Both methods are synchronized on the instance, so the timer thread
 * and callers of record never touch the list at the same time.
 */
package com.norvotro.alligator.newfeed;

import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class Analysis {
    private static Analysis instance = new Analysis();

    private Analysis() {
        startTimer();
    }

    public static Analysis getInstance() {
        return instance;
    }

    private Timer timer;
    private List<Snap> entities = new ArrayList<>();
    private long lastUploadTime = 0L;
    private static final long UPLOAD_INTERVAL_MS = 30 * 1000L;
    private static final long MAX_COUNT = 10L;//10个

    private void startTimer() {
        // Daemon thread, so a pending tick never keeps the process alive; the first tick comes one
        // full interval after scheduling.
        timer = new Timer("dataUpload", true);
        try {
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    fireUpload();
                }
            }, UPLOAD_INTERVAL_MS, UPLOAD_INTERVAL_MS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized void record(Snap snap) {
        entities.add(snap);
        // Strictly greater than, so the eleventh snap triggers the upload; the early return skips
        // the clock check because fireUpload resets the clock itself.
        if (entities.size() > MAX_COUNT) {//超过10个自动上传
            fireUpload();
            return;
        }
        // Zero means nothing has been uploaded yet, so the first recorded snap only starts the
        // clock.
        if(lastUploadTime == 0L){
            lastUploadTime = System.currentTimeMillis();
            return;
        }
        // Example: with the last upload at 100000 ms, a snap recorded at 131000 ms gives 31000 >
        // 30000, so it uploads.
        if(System.currentTimeMillis() - lastUploadTime >  UPLOAD_INTERVAL_MS){
            fireUpload();
        }
    }

    public synchronized void fireUpload() {
        lastUploadTime = System.currentTimeMillis();
        if (entities.size() == 0) return;
        // Restarting the timer moves the next periodic tick to a full interval after this upload.
        timer.cancel();
        startTimer();
        // Swapping in a new list lets recording continue while this batch is serialized and sent.
        List<Snap> needUpload = entities;
        entities = new ArrayList<>();

        String json = JsonUtil.getInstance().toJson(needUpload);
        LogUtils.d(json);
        // The request body holds only ids: {"data":[{"snap_id":"…","story_id":"<author id>"},…]},
        // with a comma between entries but none after the last.
        StringBuilder builder = new StringBuilder();
        builder.append("{ \"data\":[");
        for (int i = 0; i < needUpload.size(); i++) {
            Snap snap = needUpload.get(i);
            builder.append("{\"snap_id\":\"").append(snap.getId()).append("\",")
                    .append("\"story_id\":\"").append(snap.getAuthor().getId()).append("\"}");
            if (i < needUpload.size() - 1) {
                builder.append(",");
            }
        }
        builder.append("]}");

        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(jsonType, builder.toString());
        // The request runs on an IO thread and the result is delivered on the main thread, where
        // both callbacks ignore it.
        AlligatorHttpService.alligatorAPI.reportViewedSnap(body)
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>(){

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(AlligatorResult<Object> value) {
                    }
                });
    }
}
