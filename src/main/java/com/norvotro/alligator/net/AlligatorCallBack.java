/*
 * Adapts repository call results for UI callers, and can replay a disk-cached copy of an earlier
 * success first. callCache records the cache key and subscribes to the cached copy, delivering it
 * through onCache. A later fresh success from onCall disposes that cache read, then writes the new
 * result back under the same key. Saving therefore only happens when callCache ran earlier with a
 * non-empty key.
 */
package com.norvotro.alligator.net;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.core.mvvm.RepoCallEntry;
import com.norvotro.core.mvvm.RepoCallback;
import com.vellefen.diskcache.DiskCache;
import com.vellefen.diskcache.IDiskCache;
import com.vellefen.diskcache.impl.AccountKey;
import com.vellefen.diskcache.impl.CustomCachePath;
import com.vellefen.diskcache.impl.GsonPersistence;
import com.vellefen.diskcache.impl.StringKey;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

/**
 * Routes a RepoCallEntry to onSuccess, onEmpty, onFail or re-login. STATUS_SUCCESS carries a
 * server result, STATUS_EMPTY is treated as empty, and STATUS_ERROR reports the error's message.
 */
public abstract class AlligatorCallBack<T> implements RepoCallback<AlligatorResult<T>> {

    /**
     * Set by callCache; while it is null or empty, onCall never writes successes to disk.
     */
    private String cacheKey;
    /**
     * Subscription of the pending cache read, kept so that a fresh network success can cancel it.
     */
    private Disposable cacheTask;

    @Override
    public final void onCall(RepoCallEntry<AlligatorResult<T>> entry) {
        switch (entry.status) {
            case RepoCallEntry.STATUS_SUCCESS:
                // Server code 0 means success: with non-null data the result is cached and
                // delivered, and with null data it goes to onEmpty instead.
                if (entry.data.code == 0) {
                    if (entry.data.data != null) {
                        // Cancel the cache read first, so onCache cannot fire with older data
                        // after onSuccess.
                        if (cacheTask != null && !cacheTask.isDisposed()) {
                            cacheTask.dispose();
                        }
                        if (!TextUtils.isEmpty(cacheKey)) {
                            saveCache(entry.data);
                        }
                        onSuccess(entry.data);
                    } else {
                        onEmpty();
                    }
                } else {
                    // Codes 10003 and 10004 trigger re-login only when the message is exactly
                    // "login required"; any other nonzero code, or these codes with another
                    // message, goes to onFailMsg.
                    if ((entry.data.code == 10003 || entry.data.code == 10004) && "login required".equals(entry.data.msg)) {
                        onReLogin();
                    } else
                        onFailMsg(entry.data.msg);
                }
                break;
            case RepoCallEntry.STATUS_EMPTY:
                onEmpty();
                break;
            case RepoCallEntry.STATUS_ERROR:
                onFailMsg(entry.error.getMessage());
                break;
        }
    }

    public void saveCache(AlligatorResult<T> data) {
        Type type = new TypeToken<AlligatorResult<T>>() {
        }.getType();
        // The entry is keyed by cacheKey, the current account id and the data cache path, so each
        // account gets its own copy; callCache builds the same three parts to read it back.
        IDiskCache.IBuilder builder = new DiskCache.Builder(new GsonPersistence(type))
                .with(new StringKey(cacheKey))
                .with(new AccountKey(AccountStore.currentAccountId()))
                .with(new CustomCachePath(ConstantManager.Path.DATA_CACHE_PATH));
        DiskCache.getInstance().cache(data, builder, true);
    }

    @Override
    public void callCache(String cacheKey, boolean hasCache, Type type) {
        // Stored even when hasCache is false, so the network success is still saved under this
        // key.
        this.cacheKey = cacheKey;
        if (hasCache) {
            IDiskCache.IBuilder builder = new DiskCache.Builder(new GsonPersistence(type)).with(new StringKey(cacheKey))
                    .with(new AccountKey(AccountStore.currentAccountId()))
                    .with(new CustomCachePath(ConstantManager.Path.DATA_CACHE_PATH));
            Observable<AlligatorResult<T>> observable = DiskCache.getInstance().getSync(builder, true);
            // getSync may return null, in which case onCache is never called.
            if (observable == null) {
                return;
            }
            // Delivered on the Android main thread, so onCache overrides can update views
            // directly.
            observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AlligatorResult<T>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            cacheTask = d;
                        }

                        @Override
                        public void onNext(AlligatorResult<T> cache) {
                            onCache(cache);
                        }

                        // Cache read errors are ignored; the network result still arrives later
                        // through onCall.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Posts a ReLoginEvent on the default EventBus instead of calling onFail, so subclasses are
     * not told about this case.
     */
    private void onReLogin() {
        EventBus.getDefault().post(new Events.ReLoginEvent());
    }

    /**
     * Failures reach onFail only through here, after a short toast shows the message.
     */
    private void onFailMsg(String msg) {
        Toast.makeText(AlligatorApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
        onFail(msg);
    }

    /**
     * Empty by default; subclasses override it to show cached data before the network result
     * arrives.
     */
    public void onCache(AlligatorResult<T> data) {
    }

    public abstract void onSuccess(AlligatorResult<T> data);

    public abstract void onFail(String msg);

    public abstract void onEmpty();
}
