/*
 * Binds a ShareBottomViewModel to the bottom share layout: its error flag drives the error text's
 * visibility, its loading flag drives the progress bar, its adapter field feeds the recycler view,
 * and the send button calls the view model's finish(). Setters and observable callbacks only set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the lock, re-registers listeners on the view model's current observables, and updates only
 * the views whose bits are set. Bit 0x10 is contained in every mask, so it stands for "refresh
 * everything" and also triggers the one-time recycler and click setup.
 */
package com.norvotro.alligator.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvotro.alligator.R;
import com.norvotro.alligator.utils.DataBindingAdapterUtils;

public class ShareFragmentBottomBindingImpl extends ShareFragmentBottomBinding implements com.norvotro.alligator.generated.callback.OnClickListener.Listener {

    /**
     * No included sub-layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no bound expression, mapped to binding array slots 5 and 6 so they
     * are still exposed as fields.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.send_btn_parent, 5);
        sViewsWithIds.put(R.id.loadView, 6);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    /**
     * Collects the 7 views (slots 0 to 6) under root into one array, which the private constructor
     * unpacks by slot.
     */
    public ShareFragmentBottomBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ShareFragmentBottomBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable fields this binding can listen to: error, loading and
        // adapterField, matching local ids 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.ProgressBar) bindings[3]
            , (com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.FrameLayout) bindings[5]
            );
        // The tags were only used to locate the views while mapping them, so they are cleared once
        // the fields hold the views.
        this.errorText.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressView.setTag(null);
        this.recyclerView.setTag(null);
        this.sendBtn.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 1);
        // Schedules the first full bind, so the views reflect the view model state as soon as the
        // binding exists.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, but 0x10 is in every executeBindings mask, so no
                // pending change is lost.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock the writers use; any set bit means executeBindings
        // still has work to do.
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
        // Id 3 is the viewModel variable. Returning false for any other id tells the caller this
        // layout does not declare that variable.
        if (3 == variableId) {
            setViewModel((com.norvotro.alligator.ui.share.ShareBottomViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norvotro.alligator.ui.share.ShareBottomViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in the masks 0x19, 0x1a and 0x1c, so a new view model refreshes the error
            // text, the progress bar and the adapter together.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local ids are the ones passed to updateRegistration in executeBindings. Returning
        // true tells the base class that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelError((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelLoading((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelAdapterField((android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseSectionLoadAdapter>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelError(android.databinding.ObservableBoolean ViewModelError, int fieldId) {
        // Field id 0 means the whole observable value changed. For example, error.set(true) sets
        // bit 0x1, which 0x19 catches on the next bind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoading(android.databinding.ObservableBoolean ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2 is caught by the 0x1a mask, which refreshes only the progress bar.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAdapterField(android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseSectionLoadAdapter> ViewModelAdapterField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x4 is caught by the 0x1c mask, which only swaps the recycler adapter.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags in one locked step means a change that arrives during this
        // bind sets fresh bits and schedules another pass instead of being erased.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelErrorViewVISIBLEViewGONE = 0;
        boolean viewModelErrorGet = false;
        com.norvotro.alligator.ui.share.ShareBottomViewModel viewModel = mViewModel;
        int viewModelLoadingViewVISIBLEViewGONE = 0;
        boolean viewModelLoadingGet = false;
        android.databinding.ObservableBoolean viewModelError = null;
        android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseSectionLoadAdapter> viewModelAdapterField = null;
        com.norvotro.alligator.framework.widget.recyclerview.BaseSectionLoadAdapter viewModelAdapterFieldGet = null;
        android.databinding.ObservableBoolean viewModelLoading = null;

        // 0x1f covers bits 0 to 4, that is every input; with no bit set, no view is touched.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is 0x10, 0x8 and 0x1 combined: a full refresh, a new view model, or a change in
            // the error flag.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.error
                        viewModelError = viewModel.error;
                    }
                    // Runs even when viewModelError is null, so the listener on an old view
                    // model's observable is dropped when the view model changes or becomes null.
                    updateRegistration(0, viewModelError);


                    if (viewModelError != null) {
                        // read viewModel.error.get()
                        viewModelErrorGet = viewModelError.get();
                    }
                if((dirtyFlags & 0x19L) != 0) {
                    if(viewModelErrorGet) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read viewModel.error.get() ? View.VISIBLE : View.GONE
                    viewModelErrorViewVISIBLEViewGONE = ((viewModelErrorGet) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.loading
                        viewModelLoading = viewModel.loading;
                    }
                    // Same re-registration for loading, under local id 1.
                    updateRegistration(1, viewModelLoading);


                    if (viewModelLoading != null) {
                        // read viewModel.loading.get()
                        viewModelLoadingGet = viewModelLoading.get();
                    }
                if((dirtyFlags & 0x1aL) != 0) {
                    if(viewModelLoadingGet) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read viewModel.loading.get() ? View.VISIBLE : View.GONE
                    viewModelLoadingViewVISIBLEViewGONE = ((viewModelLoadingGet) ? (View.VISIBLE) : (View.GONE));
            }
            // 0x1c is 0x10, 0x8 and 0x4 combined: a full refresh, a new view model, or a new
            // adapter value.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.adapterField
                        viewModelAdapterField = viewModel.adapterField;
                    }
                    updateRegistration(2, viewModelAdapterField);


                    if (viewModelAdapterField != null) {
                        // read viewModel.adapterField.get()
                        viewModelAdapterFieldGet = viewModelAdapterField.get();
                    }
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // With a null view model, viewModelErrorGet keeps its default false, so the error text
            // is hidden.
            this.errorText.setVisibility(viewModelErrorViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // Same rule as the error text: a missing view model hides the progress bar.
            this.progressView.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // A null view model or an empty field passes null, which detaches any previous
            // adapter.
            this.recyclerView.setAdapter(viewModelAdapterFieldGet);
        }
        // Only the 0x10 bit reaches here, so the layout manager and the click listener are set
        // again only when everything is invalidated.
        if ((dirtyFlags & 0x10L) != 0) {

            DataBindingAdapterUtils.setLayoutManager(this.recyclerView, ((int) (1)), ((int) (0)));
            this.sendBtn.setOnClickListener(mCallback6);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.norvotro.alligator.ui.share.ShareBottomViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The view model is read once into a local, and a click that arrives before one is set
        // does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.finish();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.error
        flag 1 (0x2L): viewModel.loading
        flag 2 (0x4L): viewModel.adapterField
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
        flag 5 (0x20L): viewModel.error.get() ? View.VISIBLE : View.GONE
        flag 6 (0x40L): viewModel.error.get() ? View.VISIBLE : View.GONE
        flag 7 (0x80L): viewModel.loading.get() ? View.VISIBLE : View.GONE
        flag 8 (0x100L): viewModel.loading.get() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
