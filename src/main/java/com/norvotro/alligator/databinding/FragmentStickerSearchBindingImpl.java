/*
 * Binds a SearchGifStickerViewModel to the search layout. adapterField feeds the
 * AlligatorRecyclerView's adapter, showLoading drives setRecyclerViewState with error and empty
 * fixed at false, and a click on the add TextView calls the view model's finish(). Changes and
 * model swaps set bits in mDirtyFlags and request a rebind, and executeBindings consumes those
 * bits under the lock. Bit 0x1 is adapterField, 0x2 is showLoading, 0x4 is the view model and 0x8
 * is invalidateAll. Only 0x8 installs the click listener and the layout manager.
 */
package com.norvotro.alligator.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvotro.alligator.R;

public class FragmentStickerSearchBindingImpl extends FragmentStickerSearchBinding implements com.norvotro.alligator.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The search EditText has no binding expression, so it is mapped by its id into slot 3 of
        // the bindings array.
        sViewsWithIds.put(R.id.fragment_sticks_search_edit, 3);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView mboundView2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback7;

    public FragmentStickerSearchBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 views are mapped: slot 0 is the ConstraintLayout root, 1 the add TextView, 2 the
        // recycler view and 3 the search edit.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentStickerSearchBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            , (android.widget.EditText) bindings[3]
            );
        // Tags are cleared on the views in slots 0 to 2, while the search edit in slot 3 keeps its
        // tag.
        this.fragmentSticksAdd.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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
        if (3 == variableId) {
            setViewModel((com.norvotro.alligator.edit.sticker.SearchGifStickerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norvotro.alligator.edit.sticker.SearchGifStickerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in both 0xd and 0xe, so a new model refreshes the adapter and the loading
            // state. A null model binds a null adapter with loading false.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAdapterField((android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter>) object, fieldId);
            case 1 :
                return onChangeViewModelShowLoading((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAdapterField(android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter> ViewModelAdapterField, int fieldId) {
        // Only field id 0 dirties the binding, here and for showLoading. Other ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowLoading(android.databinding.ObservableBoolean ViewModelShowLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Zeroing the flags inside the same lock keeps a concurrent change's bits for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter viewModelAdapterFieldGet = null;
        boolean viewModelShowLoading = false;
        com.norvotro.alligator.edit.sticker.SearchGifStickerViewModel viewModel = mViewModel;
        android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter> viewModelAdapterField = null;
        android.databinding.ObservableBoolean viewModelShowLoading1 = null;

        // For example, replacing the adapter in adapterField gives 0x1. 0x1 & 0xd is nonzero, so
        // the adapter is re-read and set. 0x1 & 0xe and 0x1 & 0x8 are zero, so the loading state,
        // the click listener and the layout manager stay as they were.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.adapterField
                        viewModelAdapterField = viewModel.adapterField;
                    }
                    updateRegistration(0, viewModelAdapterField);


                    if (viewModelAdapterField != null) {
                        // read viewModel.adapterField.get()
                        viewModelAdapterFieldGet = viewModelAdapterField.get();
                    }
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showLoading
                        viewModelShowLoading1 = viewModel.showLoading;
                    }
                    updateRegistration(1, viewModelShowLoading1);


                    if (viewModelShowLoading1 != null) {
                        // read viewModel.showLoading.get()
                        viewModelShowLoading = viewModelShowLoading1.get();
                    }
            }
        }
        // Only invalidateAll sets 0x8, so the click listener and the layout manager are installed
        // on the first pass and again only after another invalidateAll.
        if ((dirtyFlags & 0x8L) != 0) {

            this.fragmentSticksAdd.setOnClickListener(mCallback7);
            com.norvotro.alligator.utils.DataBindingAdapterUtils.setLayoutManager(this.mboundView2, 2, 3);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.mboundView2.setAdapter(viewModelAdapterFieldGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            com.norvotro.alligator.utils.DataBindingAdapterUtils.setRecyclerViewState(this.mboundView2, false, false, viewModelShowLoading);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // mViewModel is read once into a local, so the null check and the finish() call see the
        // same instance, and with no model the click does nothing. sourceId is not checked, so any
        // source id runs the same action.
        com.norvotro.alligator.edit.sticker.SearchGifStickerViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.finish();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
