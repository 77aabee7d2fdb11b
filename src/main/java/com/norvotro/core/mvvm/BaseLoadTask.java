/*
 * Loads data through one MediatorLiveData that reports LOADING, may replay cached data, then
 * publishes the network outcome as a Resource. When needReadCache is true, the cache source's
 * first value triggers fetchFromNet, which shows cached data as LOADING while the request runs.
 * The first network response removes both sources and yields SUCCESS, EMPTY or ERROR, the last
 * carrying cached data when it can be read. Subclasses supply the abstract cache, network, mapping
 * and check steps.
 */
package com.norvotro.core.mvvm;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.norvotro.core.CoreApplication;
import com.norvotro.core.utils.Func;

public abstract class BaseLoadTask<ResultType, MapResultType, ResponseType> {
    protected final MediatorLiveData<Resource<MapResultType>> result = new MediatorLiveData<>();
    protected Func<MapResultType> func;
    protected Func<ResultType> requestTypeFunc;
    protected Function<ResultType,Boolean> checkHasMoreFunc;
    private LoadType loadType = LoadType.UNKNOWN;
    /**
     * Setters return this cast to whatever type the caller infers, so chained calls keep the
     * subclass type; the cast is unchecked. The load type set here is stamped on each Resource
     * this task emits.
     */
    public final <T extends BaseLoadTask<ResultType, MapResultType, ResponseType>> T loadType(LoadType loadType) {
        this.loadType = loadType;
        return (T) this;
    }

    //拦截下有缓存时数据获取
    public final <T extends BaseLoadTask<ResultType, MapResultType, ResponseType>> T hackResult(Func<MapResultType> func) {
        this.func = func;
        return (T) this;
    }

    public <T extends BaseLoadTask<ResultType, MapResultType, ResponseType>> T hockAgResult(Func<ResultType> func) {
        this.requestTypeFunc = func;
        return (T) this;
    }

    /**
     * Decides hasMore on SUCCESS; without it, hasMore is true.
     */
    public <T extends BaseLoadTask<ResultType, MapResultType, ResponseType>> T checkHasMore(Function<ResultType,Boolean> func) {
        this.checkHasMoreFunc = func;
        return (T) this;
    }

    public LiveData<Resource<MapResultType>> execute() {
        result.setValue(Resource.<MapResultType>loading(null,loadType));
        if (needReadCache()) {
            final LiveData<ResultType> cacheSource = loadFromCache();
            // The first cache emission, even a null one, only signals readiness: the source is
            // dropped and the network fetch starts.
            result.addSource(cacheSource, new Observer<ResultType>() {
                @Override
                public void onChanged(@Nullable ResultType value) {
                    result.removeSource(cacheSource);
                    fetchFromNet(cacheSource);
                }
            });
        } else {
            // Without cache reading the request starts at once, and no LOADING with cached data is
            // emitted.
            fetchFromNet(null);
        }
        return result;
    }

    protected abstract boolean needSaveCache();

    protected abstract boolean needReadCache();

    protected abstract boolean isEmpty(ResultType data);

    protected abstract boolean isSuccessFul(ResponseType data);


    protected abstract MapResultType mapResultType(ResultType data);

    protected abstract String parseErrorMsg(ResponseType data);

    protected abstract void saveCache(ResultType data);

    protected abstract ResultType map(ResponseType data);

    protected abstract LiveData<ResultType> loadFromCache();

    protected abstract LiveData<ResponseType> loadFromNet();

    private void fetchFromNet(final LiveData<ResultType> cacheSource) {
        if (cacheSource != null) {
            // Re-adding the source makes the mediator deliver its current value again, so the
            // cached data that triggered the fetch shows here, as do later cache changes until the
            // network answers.
            result.addSource(cacheSource, new Observer<ResultType>() {
                @Override
                public void onChanged(@Nullable ResultType value) {
                    if (value != null) {
                        if (func != null) {
                            func.run(mapResultType(value));
                        }

                        if (requestTypeFunc != null) {
                            requestTypeFunc.run(value);
                        }
                        //先分发出缓存
                        result.setValue(Resource.<MapResultType>loading(mapResultType(value),loadType));
                    }
                }
            });
        }
        final LiveData<ResponseType> netSource = loadFromNet();
        result.addSource(netSource, new Observer<ResponseType>() {
            @Override
            public void onChanged(@Nullable ResponseType response) {
                // Only the first response counts; removing both sources stops cache updates from
                // overwriting the final state.
                result.removeSource(netSource);
                result.removeSource(cacheSource);
                if (isSuccessFul(response)) {
                    // map(response) is recomputed for each use in this branch, six times for a
                    // non-empty success.
                    if (!isEmpty(map(response))) {
                        if (needSaveCache()) {
                            saveCache(map(response));
                        }

                        if (func != null) {
                            func.run(mapResultType(map(response)));
                        }

                        if (requestTypeFunc != null) {
                            requestTypeFunc.run(map(response));
                        }
                        //再分发出结果
                        result.setValue(Resource.success(mapResultType(map(response)),(checkHasMoreFunc != null ? checkHasMoreFunc.apply(map(response)) : true),loadType));
                    } else {
                        // A successful but empty response skips the cache save and both hooks, and
                        // reports hasMore false.
                        result.setValue(Resource.<MapResultType>empty(loadType));
                    }
                } else {
                    //如果失败，就直接将数据缓存的内容展示出来
                    final String msg = parseErrorMsg(response);
                    // The same message goes to the toast and to the ERROR Resource.
                    Toast.makeText(CoreApplication.getApplication(),msg,Toast.LENGTH_SHORT).show();
                    if (needReadCache()) {
                        // The cache source was removed above, so it is observed again only to read
                        // its current value once.
                        result.addSource(cacheSource, new Observer<ResultType>() {
                            @Override
                            public void onChanged(@Nullable ResultType cachedValue) {
                                result.removeSource(cacheSource);
                                if (cachedValue != null) {
                                    if (func != null) {
                                        func.run(mapResultType(cachedValue));
                                    }

                                    if (requestTypeFunc != null) {
                                        requestTypeFunc.run(cachedValue);
                                    }
                                    result.setValue(Resource.error(msg,mapResultType(cachedValue),loadType));
                                } else {
                                    result.setValue(Resource.<MapResultType>error(msg, null,loadType));
                                }
                            }
                        });
                    } else {
                        result.setValue(Resource.<MapResultType>error(msg, null,loadType));
                    }
                }
            }
        });
    }
}
