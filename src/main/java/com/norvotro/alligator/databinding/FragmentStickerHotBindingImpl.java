/*
 * Binds a HotStickerViewModel to the root recycler view using a dirty mask. Bit 0 is the adapter
 * field, bit 1 the showLoading flag, bit 2 the view model and bit 3 the full-bind mark. Setters
 * and observable callbacks set bits under the instance lock and request a rebind. executeBindings
 * then takes and clears the mask and re-reads only the parts whose bits are set. The two
 * observables are registered in local slots 0 and 1, which is how their changes return through
 * onFieldChange.
 */
package com.norvotro.alligator.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.norvotro.alligator.edit.sticker.HotStickerViewModel;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.utils.DataBindingAdapterUtils;

public class FragmentStickerHotBindingImpl extends FragmentStickerHotBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final AlligatorRecyclerView mboundView0;

    public FragmentStickerHotBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Only one binding slot is mapped: the root, which is itself the recycler view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private FragmentStickerHotBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots, matching the updateRegistration calls for slots 0 and 1 in
        // executeBindings.
        super(bindingComponent, root, 2
        );
        this.mboundView0 = (AlligatorRecyclerView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 3 is in every mask below (0xd, 0xe and 0x8), so a full bind applies the
                // adapter, the layout manager and the loading state.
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
        // Only id 3 is handled; any other id returns false.
        if (3 == variableId) {
            setViewModel((HotStickerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable HotStickerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 is inside both 0xd and 0xe, so a new view model re-reads and re-registers both
            // of its observables.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAdapterField((ObservableField<BaseQuickAdapter>) object, fieldId);
            case 1 :
                return onChangeViewModelShowLoading((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAdapterField(ObservableField<BaseQuickAdapter> ViewModelAdapterField, int fieldId) {
        // Only fieldId 0, a change of the whole value, marks the bit and returns true.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowLoading(ObservableBoolean ViewModelShowLoading, int fieldId) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HotStickerViewModel viewModel = mViewModel;
        ObservableField<BaseQuickAdapter> viewModelAdapterField = null;
        BaseQuickAdapter viewModelAdapterFieldGet = null;
        boolean viewModelShowLoadingGet = false;
        ObservableBoolean viewModelShowLoading = null;

        // 0xf covers every bit, so this outer check is skipped only when nothing is dirty.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.adapterField
                        viewModelAdapterField = viewModel.adapterField;
                    }
                    // Registering a null field clears slot 0, so an earlier view model's adapter
                    // changes no longer mark bit 0.
                    updateRegistration(0, viewModelAdapterField);


                    // read viewModel.adapterField.get()
                    viewModelAdapterFieldGet = viewModelAdapterField != null ? viewModelAdapterField.get() : null;
                }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showLoading
                        viewModelShowLoading = viewModel.showLoading;
                    }
                    updateRegistration(1, viewModelShowLoading);

                    if (viewModelShowLoading != null) {
                        // read viewModel.showLoading.get()
                        viewModelShowLoadingGet = viewModelShowLoading.get();
                    }
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.mboundView0.setAdapter(viewModelAdapterFieldGet);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Applied only on a full bind (bit 3), never when the view model alone changes.
            DataBindingAdapterUtils.setLayoutManager(this.mboundView0, 2, 3);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // Error and empty are always false here. Only the loading state comes from the view
            // model, and it is false when the view model or its flag is null.
            DataBindingAdapterUtils.setRecyclerViewState(this.mboundView0, false, false, viewModelShowLoadingGet);
        }
    }
    /**
     * All bits are set until the constructor's invalidateAll narrows the mask to 0x8.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.adapterField
        flag 1 (0x2L): viewModel.showLoading
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
