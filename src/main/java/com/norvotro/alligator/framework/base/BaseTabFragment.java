/*
 * Delays a tab's content setup until it is visible: the final onViewCreated runs the subclass's
 * OnViewCreated at most once, either right away or on the first unhide after the view exists. Once
 * the tab is loaded, later hide and unhide changes call hide and show.
 */
package com.norvotro.alligator.framework.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class BaseTabFragment extends BaseFragment{

    private boolean isCreate = false;
    private boolean isLoaded = false;

    private Bundle saveInstanceState;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // This class calls hide and show only after loading, so they never bracket an unloaded
            // tab.
            if(isLoaded){
                hide();
            }
        } else {
            // The saved state from onViewCreated is replayed, so a tab loaded late still gets it.
            if(isCreate && !isLoaded && getView() != null){
                OnViewCreated(getView(), saveInstanceState);
                isLoaded = true;
            }
            if(isLoaded){
                show();
            }
        }
    }

    public final boolean isCreate() {
        return isCreate;
    }

    @Deprecated
    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.saveInstanceState = savedInstanceState;
        isCreate = true;
        // getUserVisibleHint is true by default, so a tab that was never marked invisible loads at
        // once, unless it was added hidden; then the first unhide loads it.
        if (!isLoaded && getUserVisibleHint() && !isHidden()) {
            OnViewCreated(view, savedInstanceState);
            isLoaded = true;
        }
    }

    public abstract void OnViewCreated(View view, @Nullable Bundle savedInstanceState);
}
