package com.norvotro.alligator.framework.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Tab fragment for a view pager. It calls OnViewCreated at most once per view, at the first moment
 * the view exists and the page is visible to the user.
 */
public abstract class BaseVPTabFragment extends BaseFragment {

    private boolean isCreate = false;
    private boolean isLoaded = false;
    private Bundle saveInstanceState;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The page may become visible before its view exists. In that case loading waits for
            // onViewCreated, and the view is checked again here.
            if (isCreate && !isLoaded) {
                if (getView() != null) {
                    OnViewCreated(getView(), saveInstanceState);
                    isLoaded = true;
                }
            }
            // show and hide are only called after the content has loaded, so subclasses never get
            // them for an empty page.
            if (isLoaded) show();
        } else {
            if (isLoaded) hide();
        }
    }

    /**
     * Resets the flags so that the content is loaded again the next time the
     * view is created and visible to the user.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCreate = false;
        isLoaded = false;
    }

    public final boolean isCreate(){
        return isCreate;
    }

    /**
     * Loads the content lazily through {@link #OnViewCreated(View, Bundle)} only
     * when the fragment is visible to the user; otherwise loading is deferred to
     * {@link #setUserVisibleHint(boolean)}.
     */
    @Override
    @Deprecated
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that a later load started from setUserVisibleHint gets the same bundle.
        this.saveInstanceState = savedInstanceState;
        isCreate = true;
        if (!isLoaded && getUserVisibleHint()) {
            OnViewCreated(view, savedInstanceState);
            isLoaded = true;
        }
    }


    public abstract void OnViewCreated(View view, @Nullable Bundle savedInstanceState);

    /**
     * Visibility is driven only by setUserVisibleHint, so hidden changes are ignored.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isLoaded) {
            OnSaveInstanceState(outState);
        }
    }

    /**
     * Called by {@link #onSaveInstanceState(Bundle)} only if the content has
     * been loaded.
     *
     * @param outState Bundle to save the state to.
     */
    protected void OnSaveInstanceState(@NonNull Bundle outState) {
    }
}
