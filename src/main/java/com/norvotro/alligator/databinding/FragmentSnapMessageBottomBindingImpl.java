/*
 * Implements the snap-message binding with a 64-bit dirty mask. Setters and observable callbacks
 * OR bits into mDirtyFlags under the instance lock and then request a rebind. executeBindings
 * later snapshots and clears the mask and updates only the views whose bits are set. Bits 0 to 3
 * follow the view model's showEmpty, showProgress, showError and adapterObservableField, bit 4 the
 * snap, bit 5 the view model itself, and bit 6 is the full-bind mark set by invalidateAll. The
 * four observables are registered as local fields 0 to 3, so their changes come back through
 * onFieldChange into the matching bit.
 */
package com.norvotro.alligator.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.utils.DataBindingAdapterUtils;
import com.norvotro.alligator.utils.StringUtils;
import com.norvotro.alligator.view.story.snapmessage.SnapMessageViewModel;

public class FragmentSnapMessageBottomBindingImpl extends FragmentSnapMessageBottomBinding  {

    /**
     * Both tables are null: there are no included layouts and no views found by id alone, so
     * mapBindings collects only tagged views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentSnapMessageBottomBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 3 slots: 0 is the root FrameLayout, 1 the title and 2 the
        // recycler view, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentSnapMessageBottomBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable slots that executeBindings fills through
        // updateRegistration, numbered 0 to 3.
        super(bindingComponent, root, 4
            , (AlligatorRecyclerView) bindings[2]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the tags that mapBindings read, now that each view is held in a field.
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        this.topTitle.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the layout manager and the title are applied even
        // before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so only bit 6 (0x40) remains. Every mask in
                // executeBindings includes 0x40, so every view is refreshed on the next pass.
                mDirtyFlags = 0x40L;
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
        // Id 1 selects the snap and id 3 the view model. Any other id returns false, which tells
        // the caller that the variable does not belong to this layout. A value of the wrong type
        // throws ClassCastException at the cast.
        if (1 == variableId) {
            setMSnap((Snap) variable);
        }
        else if (3 == variableId) {
            setViewModel((SnapMessageViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMSnap(@Nullable Snap MSnap) {
        this.mMSnap = MSnap;
        synchronized(this) {
            // Bit 4 (0x10): only the title depends on it, through the 0x50 mask.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setViewModel(@Nullable SnapMessageViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 5 (0x20) is part of both the 0x67 and 0x68 masks. A new view model therefore
            // re-reads and re-registers all four of its observables.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number that was given to updateRegistration, so slots 0 to 3
        // map onto dirty bits 0 to 3.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelShowEmpty((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelShowProgress((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelShowError((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelAdapterObservableField((ObservableField<BaseQuickAdapter>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelShowEmpty(ObservableBoolean ViewModelShowEmpty, int fieldId) {
        // Only fieldId 0, a change of the observable's whole value, marks the bit and returns
        // true; any other id returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowProgress(ObservableBoolean ViewModelShowProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowError(ObservableBoolean ViewModelShowError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAdapterObservableField(ObservableField<BaseQuickAdapter> ViewModelAdapterObservableField, int fieldId) {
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
        synchronized(this) {
            // The snapshot and reset happen together under the lock. A change that arrives while
            // views are being updated sets fresh bits, which are kept for the next pass instead of
            // being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String androidStringFormatTopTitleResourcesGetStringSnapAboutMessageStringUtilsShowNumberMSnapMessagesCount = null;
        Snap mSnap = mMSnap;
        boolean viewModelShowEmptyGet = false;
        boolean viewModelShowProgressGet = false;
        boolean viewModelShowErrorGet = false;
        SnapMessageViewModel viewModel = mViewModel;
        ObservableField<BaseQuickAdapter> viewModelAdapterObservableField = null;
        BaseQuickAdapter viewModelAdapterObservableFieldGet = null;
        ObservableBoolean viewModelShowEmpty = null;
        ObservableBoolean viewModelShowProgress = null;
        ObservableBoolean viewModelShowError = null;

        // The title is rebuilt when the snap changed or on a full bind. A null snap gives a count
        // of 0, which goes through StringUtils.showNumber and then into the snap_about_message
        // format string.
        if ((dirtyFlags & 0x50L) != 0) {
                // read StringUtils.showNumber(mSnap.messages_count)
                String mSnapMessagesCountText = StringUtils.showNumber(mSnap != null ? mSnap.getMessages_count() : 0);
                // read String.format(topTitle.getResources().getString(R.string.snap_about_message), StringUtils.showNumber(mSnap.messages_count))
                androidStringFormatTopTitleResourcesGetStringSnapAboutMessageStringUtilsShowNumberMSnapMessagesCount = String.format(topTitle.getResources().getString(R.string.snap_about_message), mSnapMessagesCountText);
        }
        // 0x6f is the union of the inner masks 0x67 and 0x68. Neither mask includes bit 4, so a
        // snap change on its own skips all view model reads.
        if ((dirtyFlags & 0x6fL) != 0) {


            if ((dirtyFlags & 0x67L) != 0) {

                    // With a null view model the three observables stay null. The registrations
                    // below then clear slots 0 to 2, and all three state flags fall back to false.
                    if (viewModel != null) {
                        // read viewModel.showEmpty
                        viewModelShowEmpty = viewModel.showEmpty;
                        // read viewModel.showProgress
                        viewModelShowProgress = viewModel.showProgress;
                        // read viewModel.showError
                        viewModelShowError = viewModel.showError;
                    }
                    // The observables are registered before they are read, so later set calls on
                    // them reach onFieldChange as bits 0 to 2.
                    updateRegistration(0, viewModelShowEmpty);
                    updateRegistration(1, viewModelShowProgress);
                    updateRegistration(2, viewModelShowError);

                    if (viewModelShowEmpty != null) {
                        // read viewModel.showEmpty.get()
                        viewModelShowEmptyGet = viewModelShowEmpty.get();
                    }
                    if (viewModelShowProgress != null) {
                        // read viewModel.showProgress.get()
                        viewModelShowProgressGet = viewModelShowProgress.get();
                    }
                    if (viewModelShowError != null) {
                        // read viewModel.showError.get()
                        viewModelShowErrorGet = viewModelShowError.get();
                    }
                }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.adapterObservableField
                        viewModelAdapterObservableField = viewModel.adapterObservableField;
                    }
                    // Slot 3: a later set on adapterObservableField marks bit 3 (0x8), which
                    // re-runs only this branch and setAdapter.
                    updateRegistration(3, viewModelAdapterObservableField);


                    // read viewModel.adapterObservableField.get()
                    viewModelAdapterObservableFieldGet = viewModelAdapterObservableField != null ? viewModelAdapterObservableField.get() : null;
                }
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // Example: after setViewModel alone, dirty is 0x20, and 0x20 & 0x68 is nonzero. The
            // adapter is therefore re-read and set, and it is null if either the view model or its
            // field is null.
            this.recyclerView.setAdapter(viewModelAdapterObservableFieldGet);
        }
        if ((dirtyFlags & 0x67L) != 0) {
            // The arguments are in the order error, empty, progress, and each one is false when
            // its observable is missing.
            DataBindingAdapterUtils.setRecyclerViewState(this.recyclerView, viewModelShowErrorGet, viewModelShowEmptyGet, viewModelShowProgressGet);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // Runs only for bit 6, so the layout manager is set on a full bind and not on every
            // variable change.
            DataBindingAdapterUtils.setLayoutManager(this.recyclerView, 1, 0);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            TextViewBindingAdapter.setText(this.topTitle, androidStringFormatTopTitleResourcesGetStringSnapAboutMessageStringUtilsShowNumberMSnapMessagesCount);
        }
    }
    /**
     * Starts with every bit set, so hasPendingBindings reports true until the constructor's
     * invalidateAll narrows the mask to 0x40.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.showEmpty
        flag 1 (0x2L): viewModel.showProgress
        flag 2 (0x4L): viewModel.showError
        flag 3 (0x8L): viewModel.adapterObservableField
        flag 4 (0x10L): mSnap
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
