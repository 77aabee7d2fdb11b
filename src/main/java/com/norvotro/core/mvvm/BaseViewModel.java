/*
 * View model that runs load tasks for the screen holding it. The screen attaches itself as
 * lifecycle owner, runTask observes a task's results under that owner and passes each Resource to
 * one callback, and detach clears the owner.
 */
package com.norvotro.core.mvvm;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class BaseViewModel extends AndroidViewModel {
    /**
     * Null before attach and after detach.
     */
    private LifecycleOwner owner;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public void attach(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void detach() {
        //当此viewModel在destroy之前detach了后本类的runTask方法将无效
        this.owner = null;
    }

    /**
     * The repository interface R, served by the implementation its @ProxyRepo names; each call
     * returns a RepoCall that runs when enqueued.
     */
    protected <R extends BaseRepository> R RP(Class<R> repository) {
        return RepoProxy.create(repository);
    }

    protected <R, M, Q> void runTask(BaseLoadTask<R, M, Q> task, final ViewInvalidateSection<Resource<M>> section) {
        // Without an owner the task is never executed and the section hears nothing.
        if (owner == null) {
            return;
        }
        task.execute().observe(owner, new Observer<Resource<M>>() {
            @Override
            public void onChanged(@Nullable Resource<M> resource) {
                section.invalidate(resource);
            }
        });
    }
}
