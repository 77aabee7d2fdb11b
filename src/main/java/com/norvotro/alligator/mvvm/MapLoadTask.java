/*
 * Exposes another task's result under a mapped data type. execute runs the wrapped task and
 * returns LiveData that, once observed, re-posts each of its Resources with the data passed
 * through mapFunc.
 */
package com.norvotro.alligator.mvvm;

import android.arch.core.util.Function;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.core.mvvm.Resource;

public class MapLoadTask<T, R> extends AlligatorLoadTask<T> {

    final private AlligatorLoadTask<R> loadTask;

    final Function<R,T> mapFunc;

    public MapLoadTask(AlligatorLoadTask<R> loadTask, Function<R, T> mapFunc) {
        this.loadTask = loadTask;
        this.mapFunc = mapFunc;
    }

    @Override
    public LiveData<Resource<T>> execute() {
        LiveData<Resource<R>> data = loadTask.execute();
        return new LiveData<Resource<T>>() {
            @Override
            public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<T>> observer) {
                // The wrapped LiveData is observed with the same owner, so it stops with the
                // caller's lifecycle; each observe call adds another such observer.
                super.observe(owner, observer);

                data.observe(owner, resource -> {
                    // Status, load type, message and hasMore are copied unchanged; only data is
                    // mapped.
                    postValue(new Resource<>(resource.status, resource.loadType, mapFunc.apply(resource.data), resource.message, resource.hasMore));
                });
            }
        };
    }


    @Override
    protected LiveData<NetWorkResponse<AlligatorResult<T>>> loadFromNet() {
        return null;
    }



}
