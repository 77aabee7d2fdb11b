/*
 * Backs up the current account's profile feed media to local storage, shown as a panel that slides
 * up from the bottom of the screen. On create it slides the panel in and starts a chain on an io
 * thread. The chain reads the cached list of feed URLs, pages the feed from the server by
 * next_token, keeps only URLs whose backup file is missing or empty, and downloads those in a
 * queue, blocking until each one ends. The outcome reaches the main thread as either a success
 * view or a retry button, and retry runs the same chain again. Closing slides the panel out, and
 * finish() disposes the chain and pauses and clears all download tasks.
 */
package com.norvotro.alligator.ui.backup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.ActivityBackupBinding;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;
import com.vellefen.diskcache.DiskCache;
import com.vellefen.diskcache.IDiskCache;
import com.vellefen.diskcache.impl.AccountKey;
import com.vellefen.diskcache.impl.CustomCachePath;
import com.vellefen.diskcache.impl.GsonPersistence;
import com.vellefen.diskcache.impl.StringKey;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

//备份activity
public class BackupActivity extends BaseLayoutActivity {

    /**
     * Inflated in onCreate; it is touched on the main thread directly and from the io thread only
     * through post().
     */
    ActivityBackupBinding         mBinding;
    /**
     * Set in onSubscribe so stopBackUp can dispose the latest run; each retry overwrites it with
     * the new run's disposable.
     */
    private   Disposable backupDisposable;
    /** Every URL listed by the running backup, newest first, for the cache once all are downloaded. */
    private List<String> backedUp;

    /**
     * The default transition is turned off and the window starts fully transparent, so startAnim's
     * fade to alpha 125 and the slide are the only visible entry. The screen is kept on while the
     * backup runs.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setBackgroundColor(Color.argb(0,0,0,0));

        mBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.activity_backup, null, false);
        setContentView(mBinding.getRoot());

        // bottomParent's height is only known after layout, so the slide-in starts at the first
        // pre-draw; the listener removes itself so it runs once.
        mBinding.getRoot().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                startAnim(false);
                mBinding.getRoot().getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        mBinding.close.setOnClickListener(view -> {
            startAnim(true);
        });

        // Resets the spinner and starts a fresh chain; the earlier run is not disposed here.
        mBinding.icRetryBtn.setOnClickListener(view -> {
            startSyncView();
            startBackUp();
        });
        // The downloader is set up before startBackUp enqueues any task.
        initFileDownload();
        startSyncView();
        startBackUp();
    }

    private void initFileDownload(){
        FileDownloader.setup(this);
        FileDownloader.getImpl().setMaxNetworkThreadCount(3);
    }


    /**
     * Animates value from 0 to 1 when opening, or from 1 to 0 when closing, over 200 ms.
     * Background alpha is 125*value and the offset is (1-value)*height, so value 0.5 gives alpha
     * 62 and the panel half its height down. Only the closing run calls finish() at the end.
     */
    private void startAnim(boolean closeSelf) {
        if (!closeSelf) {
            // Puts the panel one full height below its place, so the first frame shows it hidden
            // before it slides up.
            mBinding.bottomParent.setTranslationY(mBinding.bottomParent.getHeight());
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(closeSelf ? 1 : 0, closeSelf ? 0 : 1);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            getWindow().getDecorView().setBackgroundColor(Color.argb((int)(125*value),0,0,0));
            mBinding.bottomParent.setTranslationY((1-value) * mBinding.bottomParent.getHeight());
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                if (closeSelf) {
                    BackupActivity.this.finish();
                }
            }
        });
        valueAnimator.start();
    }



    /**
     * All map steps run on the io thread, and the single Boolean result is delivered on the main
     * thread. Any exception from paging, the future or the latch wait ends in onError.
     */
    private void startBackUp() {

        Observable.just("start")
                .map(s -> loadFromLocation())
                .map(downloaded -> {
                    List<String> newDownloads = new ArrayList<>();
                    // With no stored list, the whole feed is listed, downloaded, and written to
                    // the cache straight away.
                    if (downloaded == null) {
                        List<String> downloadUrl = collectionDownloadUrl();
                        newDownloads.addAll(downloadUrl);
                        refreshCache(downloadUrl);
                    } else {
                        // Only feed items newer than the first already known URL are returned, so
                        // newDownloads holds just those.
                        List<String> downloadUrl = collectionNewDownloadUrl(downloaded);
                        if (downloadUrl == null) {
                            downloadUrl = new ArrayList<>();
                        }
                        newDownloads.addAll(downloadUrl);

                        // New URLs go in front, so the stored list stays newest first, the same
                        // order the feed pages arrive in.
                        downloaded.addAll(0,downloadUrl);

                        // Kept once they are all downloaded, so a retry lists a failed one again.
                        backedUp = downloaded;
                    }
                    return newDownloads;
                })
                .map(unDownList -> collectionUnDownloadList(unDownList))
                .map(notDownload->{
                    // done is true when there was nothing to fetch or no task reported an error.
                    boolean done = downloadAllRes(notDownload);
                    if (done && backedUp != null) {
                        refreshCache(backedUp);
                    }
                    return done;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ObserverAdapter<Boolean>() {

                    @Override public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        backupDisposable = d;

                    }

                    @Override public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            syncSuccess();
                        } else {
                            syncFail();
                        }
                    }

                    @Override public void onError(Throwable e) {
                        syncFail();
                    }
                });
    }


    /**
     * The key combines a fixed name, the current account id and the data cache path, so each
     * account keeps its own list. refreshCache builds the same key. A missing entry comes back as
     * an empty list.
     */
    private List<String> loadFromLocation() {
        IDiskCache.IBuilder diskKey = new DiskCache.Builder(new GsonPersistence(new TypeToken<List<String>>() {}.getType()))
                .with(new StringKey("back_up_key"))
                .with(new AccountKey(AccountStore.currentAccountId()))
                .with(new CustomCachePath(ConstantManager.Path.DATA_CACHE_PATH));
        List<String> strings = DiskCache.getInstance().get(diskKey);
        if (strings == null) {
            strings = new ArrayList<>();
        }
        return strings;

    }

    private void refreshCache(List<String> strings) {
        IDiskCache.IBuilder diskKey = new DiskCache.Builder(new GsonPersistence(new TypeToken<List<String>>() {}.getType()))
                .with(new StringKey("back_up_key"))
                .with(new AccountKey(AccountStore.currentAccountId()))
                .with(new CustomCachePath(ConstantManager.Path.DATA_CACHE_PATH));
        DiskCache.getInstance().cache(strings, diskKey, false);
    }


    /**
     * Stops the infinite spin started in startSyncView, swaps in a green check and hides the retry
     * button.
     */
    private void syncSuccess() {
        mBinding.icSyncIcon.clearAnimation();
        mBinding.title.setText("备份已完成");
        mBinding.desc.setText("请在 Alligator/即影 目录下查看内容");
        Drawable drawable = ResUtils.getDrawable(R.drawable.ic_camera_check);
        drawable.setTint(Color.GREEN);
        mBinding.icRetryBtn.setVisibility(View.GONE);
        mBinding.icSyncIcon.setVisibility(View.VISIBLE);
        mBinding.icSyncIcon.setImageDrawable(drawable);
    }

    /**
     * Stops the spin and hides the icon, leaving the retry button as the only action.
     */
    private void syncFail() {
        mBinding.icSyncIcon.clearAnimation();
        mBinding.icRetryBtn.setVisibility(View.VISIBLE);
        mBinding.title.setText("备份失败");
        mBinding.icSyncIcon.setVisibility(View.GONE);
        mBinding.desc.setText("有任务下载失败,请重试");
    }


    private void startSyncView() {
        mBinding.title.setText("备份内容到本地");
        mBinding.icSyncIcon.setVisibility(View.VISIBLE);
        // Spins around (30dp, 30dp) of the icon once per second with no end; only clearAnimation
        // in syncSuccess or syncFail stops it.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, STools.dip2px(30), STools.dip2px(30));
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        mBinding.icSyncIcon.setImageResource(R.drawable.ic_sync_asset);
        mBinding.icSyncIcon.startAnimation(rotateAnimation);
        mBinding.icRetryBtn.setVisibility(View.GONE);

    }


    private List<String> collectionUnDownloadList(List<String> downloadUrl) {
        SimpleFileNameGenerator generator = new SimpleFileNameGenerator();
        List<String> targetList = new ArrayList<String>();
        for (String url : downloadUrl) {
            // Uses the same directory and generated name that downloadAllRes writes to, so this
            // check matches the saved file. A zero-length file counts as not yet downloaded.
            File file = new File(ConstantManager.Path.APP_BACKUP_PATH, generator.generate(url));
            if (!file.exists() || file.length() == 0) {
                targetList.add(url);
            }
        }
        return targetList;
    }


    //下载文件夹所有文件
    private Boolean downloadAllRes(List<String> fileUrls) throws Exception {
        // An empty list returns true without touching the downloader or the progress text.
        if (fileUrls.size() == 0) {
            return true;
        }
        mBinding.desc.post(() -> mBinding.desc.setText(String.format(ResUtils.getString(R.string.backup_ing_size),0,fileUrls.size())));
        // completed and error each count down once per task, and the io thread waits on this latch
        // below.
        CountDownLatch countDownLatch = new CountDownLatch(fileUrls.size());
        // downloadSuccess is raised on both completed and error, so the progress text counts
        // finished tasks and reaches the total. downloadFail alone decides the result.
        final AtomicInteger downloadSuccess = new AtomicInteger(0);
        final AtomicInteger downloadFail = new AtomicInteger(0);
        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e("test", "pending:" + task.getUrl());
            }

            @Override protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                Log.e("test", "connected:" + task.getUrl());
            }

            @Override protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override protected void blockComplete(BaseDownloadTask task) {
                Log.e("test", "blockComplete:" + task.getUrl());
            }

            @Override protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                Log.e("test", "retry:" + task.getUrl());
            }

            @Override protected void completed(BaseDownloadTask task) {
                Log.e("test", "completed:" + task.getUrl());
                countDownLatch.countDown();
                downloadSuccess.incrementAndGet();
                // The listener's callbacks are not on the view's thread, so the text change goes
                // through post().
                mBinding.desc.post(() -> mBinding.desc.setText(String.format(ResUtils.getString(R.string.backup_ing_size),downloadSuccess.get(),fileUrls.size())));
            }

            @Override protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e("test", "paused:" + task.getUrl());
            }

            @Override protected void error(BaseDownloadTask task, Throwable e) {
                Log.e("test", "error:" + task.getUrl());
                downloadFail.incrementAndGet();
                downloadSuccess.incrementAndGet();
                mBinding.desc.post(() -> mBinding.desc.setText(String.format(ResUtils.getString(R.string.backup_ing_size),downloadSuccess.get(),fileUrls.size())));
                countDownLatch.countDown();
            }

            @Override protected void warn(BaseDownloadTask task) {
                Log.e("test", "warn:" + task.getUrl());
            }
        };

        SimpleFileNameGenerator generator = new SimpleFileNameGenerator();
        for (String url : fileUrls) {
            FileDownloader.getImpl()
                    .create(url)
                    .setPath(ConstantManager.Path.APP_BACKUP_PATH + generator.generate(url))
                    .setCallbackProgressTimes(0)
                    .setListener(downloadListener)
                    .asInQueueTask()
                    .enqueue();
        }
        // Queued tasks run only after start() is called with the same listener; false runs them in
        // parallel, up to the 3 threads set in initFileDownload.
        FileDownloader.getImpl().start(downloadListener, false);

        // Blocks the io thread until every task has reported completed or error.
        countDownLatch.await();

        if (downloadFail.get() != 0) {
            return false;
        }

        return true;
    }


    //收集需要下载的所有url
    //Alligator用户主页图片
    private List<String> collectionDownloadUrl() throws Exception {
        // Runs on the io thread, so the label is updated through post().
        mBinding.desc.post(() -> mBinding.desc.setText("正在收集下载资源"));
        // The empty token asks for the first page. The loop ends when a page returns an empty or
        // null next_token.
        String lastToken = "";
        List<String> allDownImg = new ArrayList<>();
        do {
            AlligatorResult<List<Snap>> page = attachListFromNet(lastToken);
            // A non-zero code throws, which ends the chain in onError and shows the retry state.
            if (page.code != 0) {
                throw new Exception("收集下载资源错误!");
            }
            if (page.data != null) {
                for (Snap snap : page.data) {
                    allDownImg.add(snap.getRes_url());
                }
            }
            lastToken = page.next_token;
        } while (!TextUtils.isEmpty(lastToken));

        return allDownImg;
    }


    //收集需要下载的所有url
    private List<String> collectionNewDownloadUrl(List<String> old) throws Exception {
        // Pages the feed in the same way but stops at the first URL already in old. For example,
        // with old [c, b] and a feed of a, b, c, it returns [a].
        mBinding.desc.post(() -> mBinding.desc.setText("正在收集下载资源"));
        String lastToken = "";
        List<String> allDownImg = new ArrayList<>();
        do {
            AlligatorResult<List<Snap>> page = attachListFromNet(lastToken);
            if (page.code != 0) {
                throw new Exception("收集下载资源错误!");
            }

            if (page.data != null) {
                for (Snap snap : page.data) {
                    //如果旧的中有，就退出
                    if (old.contains(snap.getRes_url())) {
                        return allDownImg;
                    }else{
                        allDownImg.add(snap.getRes_url());
                    }
                }
            }
            lastToken = page.next_token;
        } while (!TextUtils.isEmpty(lastToken));

        return allDownImg;
    }


    //按 next_token 拿到一页数据
    private AlligatorResult<List<Snap>> attachListFromNet(String nextToken) throws Exception {
        // Asks for 20 items per page, starting after the given token.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("next_token", nextToken);
        requestMap.put("count", 20);
        // toFuture().get() blocks the calling io thread until the response arrives; a failed
        // request surfaces as an exception from get().
        AlligatorResult<List<Snap>> page = AlligatorHttpService.alligatorAPI.profileFeed(requestMap).asObservable()
                .toFuture().get();
        return page;
    }


    /**
     * Back plays the closing animation, and finish() runs only when it ends.
     */
    @Override public void onBackPressed() {
        startAnim(true);
    }


    /**
     * Every close path comes through here, so the chain and the downloads are stopped before the
     * activity goes.
     */
    @Override public void finish() {
        stopBackUp();
        super.finish();
    }

    private void stopBackUp(){
        if(backupDisposable!=null&&!backupDisposable.isDisposed()){
            backupDisposable.dispose();
        }
        // Pauses every running download and clears the downloader's task data.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().clearAllTaskData();
    }
}
