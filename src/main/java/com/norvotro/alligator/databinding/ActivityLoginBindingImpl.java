/*
 * Keeps the login layout's views in step with a LoginViewModel through dirty bits. setViewModel, a
 * progressState change or invalidateAll sets bits and asks for a rebind; executeBindings later
 * takes and clears those bits under the object's lock and updates only the views they affect.
 * progressState is watched through observable slot 0, which executeBindings registers again on
 * each pass, so replacing the view model moves the watch to the new model's field. Clicks on the
 * three listening views arrive in _internalCallbackOnClick with source id 1, 2 or 3 and are passed
 * on to the view model when one is set.
 */
package com.norvotro.alligator.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvotro.alligator.login.LoginViewModel;

/**
 * Binds a LoginViewModel to activity_login: the WeChat button (binding_1), the other-ways link
 * (binding_2) and the privacy text (binding_3) call the view model on click, and the progress
 * view (binding_4) shows while progressState is true. Dirty bits are 0x1 progressState, 0x2 view
 * model replaced and 0x4 full rebind.
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding implements com.norvotro.alligator.generated.callback.OnClickListener.Listener {

    /**
     * Null: the layout includes no other layouts and has no views that need an id without a
     * binding.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.ProgressBar mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public ActivityLoginBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 views: the root (binding 0) and binding_1 to binding_4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * bindings holds the views by binding index, so index 3 is the privacy text and index 0 is the
     * root frame.
     */
    private ActivityLoginBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot: progressState.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            );
        // Each view's binding tag is cleared once the view has been taken, and setRootTag then
        // marks the root as belonging to this binding.
        this.loginPrivateText.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.ProgressBar) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 3);
        // Runs after the listeners exist, since the first binding pass attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing still gives a full rebind, because 0x4 makes
                // executeBindings update every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is accepted; any other id returns false and changes nothing.
        if (com.norvotro.alligator.framework.BR.viewModel == variableId) {
            setViewModel((LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LoginViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.norvotro.alligator.framework.BR.viewModel);
        // requestRebind schedules executeBindings instead of running it at once.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelProgressState((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelProgressState(android.databinding.ObservableBoolean ViewModelProgressState, int fieldId) {
        // ObservableBoolean reports each change with the all-fields id, so any change sets bit
        // 0x1.
        if (fieldId == com.norvotro.alligator.framework.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags together means a change made while the views are
            // updated sets a bit for the next pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelProgressStateViewVISIBLEViewGONE = 0;
        boolean viewModelProgressStateGet = false;
        android.databinding.ObservableBoolean viewModelProgressState = null;
        LoginViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.progressState
                    viewModelProgressState = viewModel.progressState;
                }
                // With a null view model this registers null, which drops any watch on the
                // previous view model's progressState.
                updateRegistration(0, viewModelProgressState);


                if (viewModelProgressState != null) {
                    // read viewModel.progressState.get()
                    viewModelProgressStateGet = viewModelProgressState.get();
                }

                // read viewModel.progressState.get() ? View.VISIBLE : View.GONE
                viewModelProgressStateViewVISIBLEViewGONE = ((viewModelProgressStateGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x4L) != 0) {

            // Listeners are attached only on a full rebind, because they do not depend on the view
            // model and read it only when clicked.
            this.loginPrivateText.setOnClickListener(mCallback3);
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView2.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // For example, progressState true shows the progress bar; false, a null field or a
            // null view model hides it with GONE, which takes no layout space.
            this.mboundView4.setVisibility(viewModelProgressStateViewVISIBLEViewGONE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        LoginViewModel viewModel = mViewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click while no view model is set does nothing.
        if (!viewModelJavaLangObjectNull) {
            return;
        }
        // Each source id is the number given to its OnClickListener in the constructor, so a click
        // on the view holding mCallback3 ends up in case 3.
        switch(sourceId) {
            case 1: {
                // viewModel.loginByWeixin()
                viewModel.loginByWeixin();
                break;
            }
            case 2: {
                // viewModel.loginByOtherWay()
                viewModel.loginByOtherWay();
                break;
            }
            case 3: {
                // viewModel.openPrivateWeb()
                viewModel.openPrivateWeb();
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
