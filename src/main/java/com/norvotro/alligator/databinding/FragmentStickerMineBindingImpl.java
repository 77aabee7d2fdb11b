/*
 * Binds a MineStickerViewModel to the fragment's AlligatorRecyclerView. The adapter comes from the
 * view model's adapterField, and its showError, showEmpty and showLoading flags go to
 * DataBindingAdapterUtils.setRecyclerViewState. Each observable change or view model swap sets a
 * bit in mDirtyFlags and requests a rebind. executeBindings then takes and clears those bits under
 * the lock and refreshes only the view properties whose mask they hit. Bits 0x1, 0x2, 0x4 and 0x8
 * belong to showEmpty, adapterField, showError and showLoading, 0x10 belongs to the view model and
 * 0x20 to invalidateAll.
 */
package com.norvotro.alligator.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class FragmentStickerMineBindingImpl extends FragmentStickerMineBinding  {

    /**
     * Both are null because the layout has no included layouts and no views located by id alone,
     * so mapBindings works from the single bound view.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public FragmentStickerMineBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is asked for 1 view, and slot 0 of the resulting array is the recycler view
        // handed to the base constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private FragmentStickerMineBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable slots, matching the registration ids 0 to 3 used by
        // updateRegistration in executeBindings and dispatched by onFieldChange.
        super(bindingComponent, root, 4
            , (com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView) bindings[0]
            );
        this.recyclerView.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the all-ones initial flags with 0x20, so the first pass sets the
        // adapter, the state and the layout manager.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, because 0x20 alone falls inside every mask in
                // executeBindings, including the one that alone sets the layout manager.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a change has not yet been consumed by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 3 is accepted, and its value is cast to MineStickerViewModel, so a
        // non-null value of another type throws ClassCastException. Any other id changes nothing
        // and returns false.
        if (3 == variableId) {
            setViewModel((com.norvotro.alligator.edit.sticker.MineStickerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norvotro.alligator.edit.sticker.MineStickerViewModel ViewModel) {
        // The field is written before the bit is set. Bit 0x10 is in both the 0x3d and 0x32 masks,
        // so the next pass re-reads every observable of the new model. A null model makes that
        // pass bind a null adapter and pass false for all three flags.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings. The return
        // value reports whether the change dirtied this binding.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelShowEmpty((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelAdapterField((android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter>) object, fieldId);
            case 2 :
                return onChangeViewModelShowError((android.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelShowLoading((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelShowEmpty(android.databinding.ObservableBoolean ViewModelShowEmpty, int fieldId) {
        // Only field id 0 marks the binding dirty. Any other id returns false and leaves
        // mDirtyFlags unchanged, like the three handlers below.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAdapterField(android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter> ViewModelAdapterField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowError(android.databinding.ObservableBoolean ViewModelShowError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowLoading(android.databinding.ObservableBoolean ViewModelShowLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a change arriving during this
        // pass sets fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelShowEmptyGet = false;
        com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter viewModelAdapterFieldGet = null;
        boolean viewModelShowErrorGet = false;
        com.norvotro.alligator.edit.sticker.MineStickerViewModel viewModel = mViewModel;
        android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter> viewModelAdapterField = null;
        android.databinding.ObservableBoolean viewModelShowEmpty = null;
        android.databinding.ObservableBoolean viewModelShowError = null;
        android.databinding.ObservableBoolean viewModelShowLoading = null;
        boolean viewModelShowLoadingGet = false;

        // For example, after showError changes, dirtyFlags is 0x4. 0x4 & 0x3d is nonzero, so the
        // three flags are re-read and setRecyclerViewState runs. 0x4 & 0x32 and 0x4 & 0x20 are
        // zero, so the adapter and the layout manager are left alone.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x3dL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.showEmpty
                        viewModelShowEmpty = viewModel.showEmpty;
                        // read viewModel.showError
                        viewModelShowError = viewModel.showError;
                        // read viewModel.showLoading
                        viewModelShowLoading = viewModel.showLoading;
                    }
                    // Registration also runs when the model is null, passing null, so the
                    // listened-to observables always follow the current model.
                    updateRegistration(0, viewModelShowEmpty);
                    updateRegistration(2, viewModelShowError);
                    updateRegistration(3, viewModelShowLoading);

                    if (viewModelShowEmpty != null) {
                        // read viewModel.showEmpty.get()
                        viewModelShowEmptyGet = viewModelShowEmpty.get();
                    }
                    if (viewModelShowError != null) {
                        // read viewModel.showError.get()
                        viewModelShowErrorGet = viewModelShowError.get();
                    }
                    if (viewModelShowLoading != null) {
                        // read viewModel.showLoading.get()
                        viewModelShowLoadingGet = viewModelShowLoading.get();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.adapterField
                        viewModelAdapterField = viewModel.adapterField;
                    }
                    updateRegistration(1, viewModelAdapterField);


                    if (viewModelAdapterField != null) {
                        // read viewModel.adapterField.get()
                        viewModelAdapterFieldGet = viewModelAdapterField.get();
                    }
            }
        }
        if ((dirtyFlags & 0x32L) != 0) {

            this.recyclerView.setAdapter(viewModelAdapterFieldGet);
        }
        if ((dirtyFlags & 0x3dL) != 0) {

            com.norvotro.alligator.utils.DataBindingAdapterUtils.setRecyclerViewState(this.recyclerView, viewModelShowErrorGet, viewModelShowEmptyGet, viewModelShowLoadingGet);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // This runs only when bit 0x20 is set, that is after invalidateAll, including the call
            // in the constructor. Model or observable changes never reset the layout manager.
            com.norvotro.alligator.utils.DataBindingAdapterUtils.setLayoutManager(this.recyclerView, 3, 3);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
