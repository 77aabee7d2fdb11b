/*
 * Fragment base bound to one view model type, given as its generic argument. onViewCreated
 * resolves that type by reflection and fetches a fragment-scoped instance, which VM returns
 * afterwards and refuses to return before. The task overloads run a load task and route each
 * Resource to one callback or, by status, to one of four, with the fragment as lifecycle owner.
 */
package com.norvotro.core.mvvm;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.ParameterizedType;

public abstract class BaseFragment<VM extends BaseViewModel> extends Fragment {
    protected VM viewModel;

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // VM() throws until this line has run, so overrides need to call super before they use the
        // view model.
        viewModel = ViewModelProviders.of(this).get(getVmClass());
    }

    protected <R, M, Q> void task(final BaseLoadTask<R, M, Q> task, final ViewInvalidateSection<Resource<M>> section) {
        task.execute().observe(this, new Observer<Resource<M>>() {
            @Override
            public void onChanged(@Nullable Resource<M> resource) {
                section.invalidate(resource);
            }
        });
    }

    protected <R, M, Q> void task(final BaseLoadTask<R, M, Q> task, final ViewInvalidateSectionV2<Resource<M>> section) {
        task.execute().observe(this, new Observer<Resource<M>>() {
            @Override
            public void onChanged(@NonNull Resource<M> resource) {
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

    public final VM VM() {
        if (viewModel == null) {
            throw new IllegalArgumentException("viewModel还未初始化");
        }
        return viewModel;
    }

    private Class<VM> getVmClass() {
        // Reads the first type argument of the direct superclass, so the concrete fragment must
        // extend BaseFragment directly with a concrete class: class HomeFragment extends
        // BaseFragment<HomeViewModel> yields HomeViewModel.class, while a further subclass has a
        // non-parameterized superclass and the cast throws.
        Class<VM> clazz = (Class<VM>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
        return clazz;
    }
}
