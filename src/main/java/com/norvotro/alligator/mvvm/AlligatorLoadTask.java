/*
 * Adapts the generic load task to the server's AlligatorResult envelope. A network response counts
 * as successful only when there is no transport failure and the body's code is 0, and the payload
 * handed on is the body's data field. Caching is opt-in through the cache setters, which must be
 * called before the task runs. A non-empty key turns on saving, and reading also needs the flag
 * and a type. Cache entries are keyed by the string key, the current account id and a fixed data
 * cache path, built the same way for reads and writes.
 */
package com.norvotro.alligator.mvvm;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.core.mvvm.BaseLoadTask;
import com.vellefen.diskcache.DiskCache;
import com.vellefen.diskcache.IDiskCache;
import com.vellefen.diskcache.impl.AccountKey;
import com.vellefen.diskcache.impl.CustomCachePath;
import com.vellefen.diskcache.impl.GsonPersistence;
import com.vellefen.diskcache.impl.StringKey;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

public abstract class AlligatorLoadTask<T> extends BaseLoadTask<AlligatorResult<T>, T, NetWorkResponse<AlligatorResult<T>>> {

    /**
     * When this is empty or null, nothing is saved.
     */
    private String cacheKey;

    private boolean needRead;

    private Type readType;

    /**
     * Save-only form: sets the key and clears the read flag, leaving readType untouched.
     */
    public AlligatorLoadTask<T> cache(String cacheKey) {
        this.cacheKey = cacheKey;
        this.needRead = false;
        return this;
    }

    /**
     * type is what GsonPersistence decodes cached entries into when reading.
     */
    public AlligatorLoadTask<T> cache(String cacheKey, boolean needRead, Type type) {
        this.cacheKey = cacheKey;
        this.needRead = needRead;
        this.readType = type;
        return this;
    }

    @Override
    protected T mapResultType(AlligatorResult<T> alligatorResult) {
        return alligatorResult.data;
    }

    @Override
    protected AlligatorResult<T> map(NetWorkResponse<AlligatorResult<T>> netWorkResponse) {
        return netWorkResponse.data;
    }

    @Override
    protected final boolean needReadCache() {
        return needRead;
    }

    @Override
    protected boolean needSaveCache() {
        return !TextUtils.isEmpty(cacheKey);
    }


    @Override
    protected final boolean isSuccessFul(NetWorkResponse<AlligatorResult<T>> responseData) {
        if (!responseData.isFail && responseData.data != null && responseData.data.code == 0) {
            return true;
        }
        if (responseData.data != null) {
            // Codes 10003 or 10004 with msg exactly "login required" post a re-login event; e.g.
            // code 10004 with that message posts the event and still returns false.
            if (responseData.data.code == 10003 || responseData.data.code == 10004) {
                if ("login required".equals(responseData.data.msg)) {//需要登录
                    onReLogin();
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isEmpty(AlligatorResult<T> alligatorResult) {
        // A body with a null data field counts as empty even when its code is 0.
        return alligatorResult.data == null;
    }

    private void onReLogin() {
        EventBus.getDefault().post(new Events.ReLoginEvent());
    }

    @Override
    protected String parseErrorMsg(NetWorkResponse<AlligatorResult<T>> alligatorResultNetWorkResponse) {
        // A transport failure wins over the body. Otherwise the body's desc is shown, and a
        // missing body gives a fixed empty-data message.
        return alligatorResultNetWorkResponse.isFail ? "请检查网络!" : alligatorResultNetWorkResponse.data != null ? alligatorResultNetWorkResponse.data.desc : "返回数据为空";
    }

    @Override
    protected final LiveData<AlligatorResult<T>> loadFromCache() {
        LiveData<AlligatorResult<T>> liveData = new LiveData<AlligatorResult<T>>() {
            @Override
            protected void onActive() {
                IDiskCache.IBuilder builder = new DiskCache.Builder(new GsonPersistence(readType))
                        .with(new StringKey(cacheKey))
                        .with(new AccountKey(AccountStore.currentAccountId()))
                        .with(new CustomCachePath(ConstantManager.Path.DATA_CACHE_PATH));
                Observable<AlligatorResult<T>> observable = DiskCache.getInstance().getSync(builder, true);
                if (observable == null) {
                    // A null from getSync and a read error both post null, so observers see null
                    // for a missing or unreadable entry.
                    postValue(null);
                    return;
                }
                observable.subscribe(new Observer<AlligatorResult<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AlligatorResult<T> tAlligatorResult) {
                        postValue(tAlligatorResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        postValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        };
        return liveData;
    }

    @Override
    protected void saveCache(AlligatorResult<T> alligatorResult) {
        IDiskCache.IBuilder builder = new DiskCache.Builder(new GsonPersistence(new TypeToken<AlligatorResult<T>>() {
        }.getType()))
                .with(new StringKey(cacheKey))
                .with(new AccountKey(AccountStore.currentAccountId()))
                .with(new CustomCachePath(ConstantManager.Path.DATA_CACHE_PATH));
        DiskCache.getInstance().cache(alligatorResult, builder, true);
    }
}
