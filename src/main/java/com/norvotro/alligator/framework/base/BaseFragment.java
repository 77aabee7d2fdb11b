/*
 * Base fragment that keeps a visibility flag driven by show and hide, relays keyboard events down
 * the tree of child fragments, and observes load-task results for the fragment's lifetime. It also
 * attaches view models on creation and detaches them in onDestroy. Delayed tasks go through a
 * handler that holds the fragment weakly and calls onHandleTask with the message code.
 */
package com.norvotro.alligator.framework.base;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.norvotro.core.mvvm.BaseLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSection;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    /**
     * Holds the fragment weakly, so queued delayed messages do not keep a closed fragment in
     * memory.
     */
    private static class DelayTaskHandle extends Handler {

        WeakReference<BaseFragment> fragmentWeakReference;
        DelayTaskHandle(BaseFragment f) {
            fragmentWeakReference = new WeakReference<>(f);
        }
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // If the fragment was already collected, the message is dropped.
            if (fragmentWeakReference != null && fragmentWeakReference.get() != null) {
                fragmentWeakReference.get().onHandleTask(msg.what);
            }
        }
    }

    @CallSuper
    public void show() {
        this.isShow = true;
    }

    public void hide() {
        this.isShow = false;
    }

    protected boolean isShow = false;

    private List<BaseViewModel> viewModelList = new ArrayList<>();
    private DelayTaskHandle taskHandle;

    protected boolean isShow() {
        return isShow;
    }


    public void onNewIntent(Bundle bundle) {

    }

    @CallSuper
    protected void onKeyboardShow(int height) {
        // Skipped when detached; otherwise each BaseFragment child receives the call and repeats
        // it for its own children.
        if (!isAdded() || isDetached()) return;
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onKeyboardShow(height);
            }
        }
    }

    @CallSuper
    protected void onKeyboardHide() {
        if (!isAdded() || isDetached()) return;
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onKeyboardHide();
            }
        }
    }

    @CallSuper
    protected void onKeyboardHide(int height) {
        if (!isAdded() || isDetached()) return;
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onKeyboardHide(height);
            }
        }
    }

    protected <R, M, Q> void task(BaseLoadTask<R, M, Q> task, final ViewInvalidateSection<Resource<M>> section) {
        // Observed with this fragment as lifecycle owner, so updates arrive only while it is
        // active and stop once it is destroyed.
        task.execute().observe(this, new Observer<Resource<M>>() {
            @Override
            public void onChanged(@Nullable Resource<M> rResource) {
                section.invalidate(rResource);
            }
        });
    }

    protected <R, M, Q> void task(BaseLoadTask<R, M, Q> task, final ViewInvalidateSectionV2<Resource<M>> section) {
        task.execute().observe(this, new Observer<Resource<M>>() {
            @Override
            public void onChanged(@NonNull Resource<M> resource) {
                // Each update goes to the section method for its status, for example ERROR to
                // invalidateError.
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

    /**
     * Scoped to this fragment: repeated calls for one class return the cached instance and add it
     * to the list again, so onDestroy detaches it once per call.
     */
    public final <T extends BaseViewModel> T VM(@NonNull Class<T> modelClass) {
        T model = ViewModelProviders.of(this).get(modelClass);
        viewModelList.add(model);
        model.attach(this);
        return model;
    }

    public final <T extends BaseViewModel> T VM(@NonNull Class<T> modelClass, Fragment fragment) {
        T model = ViewModelProviders.of(fragment).get(modelClass);
        // Only a model scoped to this fragment is recorded and attached; one scoped to another
        // fragment is left to that fragment.
        if (fragment == this) {
            viewModelList.add(model);
            model.attach(this);
        }
        return model;
    }

    public final <T extends BaseViewModel> T VM(@NonNull Class<T> modelClass, FragmentActivity activity) {
        // Activity-scoped models are shared with the activity's other fragments and are neither
        // attached nor detached here.
        return ViewModelProviders.of(activity).get(modelClass);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches every model recorded by VM.
        for (BaseViewModel baseViewModel : viewModelList) {
            baseViewModel.detach();
        }
    }

    public void showToast(String message, long delay) {
        // Without a BaseLayoutActivity host, the message is silently dropped.
        if (getActivity() instanceof BaseLayoutActivity) {
            ((BaseLayoutActivity)getActivity()).showToast(message, delay);
        }
    }

    public void showToast(String message) {
        if (getActivity() instanceof BaseLayoutActivity) {
            ((BaseLayoutActivity)getActivity()).showToast(message);
        }
    }

    protected final void startDelayTask(int what, long delay) {
        // Created on first use; a Handler built this way uses the calling thread's Looper.
        if (taskHandle == null) {
            taskHandle = new DelayTaskHandle(this);
        }
        // For example, startDelayTask(1, 500) calls onHandleTask(1) about 500 ms later unless
        // cancelDelayTask(1) runs first.
        taskHandle.sendEmptyMessageDelayed(what, delay);
    }

    protected final void cancelDelayTask(int what) {
        if (taskHandle != null) {
            // Removes every pending message with that code; before the first startDelayTask there
            // is nothing to cancel.
            taskHandle.removeMessages(what);
        }
    }

    /**
     * The default does nothing; subclasses override it to react to delayed codes.
     */
    protected void onHandleTask(int what) {

    };
}
