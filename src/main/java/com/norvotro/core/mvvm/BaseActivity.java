/*
 * Activity base that hands out view models and runs load tasks under its own lifecycle. VM fetches
 * an activity-scoped view model, records it and attaches this activity as its owner, and onDestroy
 * detaches each recorded model. The task overloads start a task and pass each emitted Resource
 * either to one callback or, by status, to one of four.
 */
package com.norvotro.core.mvvm;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Requesting the same class twice records it twice, and detaching it twice only clears its
     * owner again.
     */
    private List<BaseViewModel> viewModelList = new ArrayList<>();

    public <R, M, Q> void task(final BaseLoadTask<R, M, Q> task, final ViewInvalidateSection<Resource<M>> section) {
        // Observed with this activity as owner, so updates arrive only while it is started and the
        // observer is dropped on destroy.
        task.execute().observe(this, new Observer<Resource<M>>() {
            @Override
            public void onChanged(@Nullable Resource<M> resource) {
                section.invalidate(resource);
            }
        });
    }

    public <R, M, Q> void task(final BaseLoadTask<R, M, Q> task, final ViewInvalidateSectionV2<Resource<M>> section) {
        task.execute().observe(this, new Observer<Resource<M>>() {
            @Override
            public void onChanged(@Nullable Resource<M> resource) {
                switch (resource.status) {
                    case SUCCESS:
                        section.invalidateSuccess(resource);
                        break;
                    case ERROR:
                        section.invalidateError(resource);
                        break;
                    case EMPTY:
                        section.invalidateEmpty(resource);
                        break;
                    case LOADING:
                        section.invalidateLoading(resource);
                        break;
                }
            }
        });
    }

    public final <T extends BaseViewModel> T VM(@NonNull Class<T> modelClass) {
        T model = ViewModelProviders.of(this).get(modelClass);
        viewModelList.add(model);
        model.attach(this);
        return model;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing each owner stops that model's runTask from observing with this destroyed
        // activity.
        for (BaseViewModel model:viewModelList) {
            model.detach();
        }
    }
}
