/*
 * Binds a new-user recommendation screen (a toolbar, a refreshable list, a text view and a
 * progress bar) to a NewUsersRecommendViewModel. Each observable on the view model gets a
 * registration slot and a dirty bit. onFieldChange and setViewModel set bits, and executeBindings
 * snapshots them and pushes only the affected values into the views. Bit 0x40 marks a full rebind
 * and also triggers one-time wiring of the click listeners, the navigation icon and the layout
 * manager. Clicks reach three numbered listener objects, which all funnel into
 * _internalCallbackOnClick, and that forwards to whichever view model is current.
 */
package com.norvotro.alligator.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvotro.alligator.R;
import com.norvotro.alligator.ui.guide.recommend.NewUsersRecommendViewModel;

public class NewUserActivityRecommendBindingImpl extends NewUserActivityRecommendBinding implements com.norvotro.alligator.generated.callback.OnClickListener.Listener {

    /**
     * Both lookup tables are null because the layout has no included layouts and no views found
     * only by id, so every bound view comes from the tag-indexed bindings array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.support.v7.widget.Toolbar mboundView1;
    @NonNull
    private final com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.ProgressBar mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Each listener carries an id that _internalCallbackOnClick switches on: 1 is the toolbar
     * navigation, 2 the list's error click, and 3 the text view.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public NewUserActivityRecommendBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the five tagged views into an array indexed by tag number, and the
        // private constructor casts them in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private NewUserActivityRecommendBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observable slots, matching localFieldId 0 to 4 in onFieldChange.
        super(bindingComponent, root, 5
        );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // The tag only served to locate the view, so it is cleared once the view is stored in its
        // field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.support.v7.widget.Toolbar) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ProgressBar) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 1);
        mCallback3 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 3);
        // Replaces the all-ones initial value of mDirtyFlags with 0x40 and schedules the first
        // full binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The bit is assigned rather than OR-ed in, because 0x40 is part of every mask in
                // executeBindings and so it alone forces every value to be re-read.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one recorded after the last executeBindings cleared the
            // field, means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 3 is the view model; any other id returns false so the caller knows nothing
        // was applied.
        if (3 == variableId) {
            setViewModel((NewUsersRecommendViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable NewUsersRecommendViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x20 is in every value mask (0x61, 0x62, 0x74, 0x68), so a new view model re-reads
            // and re-registers all four observable groups.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration in executeBindings, and each
        // slot maps to one dirty bit: 0 followingState to 0x1, 1 adapterField to 0x2, 2 loadError
        // to 0x4, 3 refreshState to 0x8, and 4 loadEmpty to 0x10.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelFollowingState((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelAdapterField((android.databinding.ObservableField<com.norvotro.alligator.ui.guide.recommend.NewUsersRecommendActivity.ListAdapter>) object, fieldId);
            case 2 :
                return onChangeViewModelLoadError((android.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelRefreshState((android.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelLoadEmpty((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelFollowingState(android.databinding.ObservableBoolean ViewModelFollowingState, int fieldId) {
        // fieldId 0 is the change notice for the whole observable, and returning true tells the
        // base class a rebind is needed; any other field id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAdapterField(android.databinding.ObservableField<com.norvotro.alligator.ui.guide.recommend.NewUsersRecommendActivity.ListAdapter> ViewModelAdapterField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoadError(android.databinding.ObservableBoolean ViewModelLoadError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelRefreshState(android.databinding.ObservableBoolean ViewModelRefreshState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoadEmpty(android.databinding.ObservableBoolean ViewModelLoadEmpty, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that lands mid-pass sets fresh
            // bits and gets its own later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int ViewModelFollowingStateViewGONEViewVISIBLE = 0;
        int ViewModelFollowingStateViewVISIBLEViewGONE = 0;
        // These defaults stand in when the view model or an observable is null: false for each
        // boolean and a null adapter.
        boolean ViewModelFollowingStateGet = false;
        com.norvotro.alligator.ui.guide.recommend.NewUsersRecommendActivity.ListAdapter ViewModelAdapterFieldGet = null;
        boolean viewModelLoadErrorGet = false;
        boolean viewModelRefreshStateGet = false;
        com.norvotro.alligator.ui.guide.recommend.NewUsersRecommendViewModel viewModel = mViewModel;
        boolean viewModelLoadEmptyGet = false;
        android.databinding.ObservableField<com.norvotro.alligator.ui.guide.recommend.NewUsersRecommendActivity.ListAdapter> ViewModelAdapterField = null;
        android.databinding.ObservableBoolean ViewModelFollowingState = null;
        android.databinding.ObservableBoolean viewModelLoadError = null;
        android.databinding.ObservableBoolean viewModelLoadEmpty = null;
        android.databinding.ObservableBoolean ViewModelRefreshState = null;

        // 0x7f covers bits 0x1 through 0x40; when none is set, all reads are skipped.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x61 is 0x40 | 0x20 | 0x1. For example, a change to loadError alone (0x4) skips this
            // block and leaves both visibilities untouched.
            if ((dirtyFlags & 0x61L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.followingState
                        ViewModelFollowingState = viewModel.followingState;
                    }
                    // Registers slot 0 on the current observable, replacing any earlier
                    // registration; with a null view model it passes null, so the slot is left
                    // without a listener.
                    updateRegistration(0, ViewModelFollowingState);


                    if (ViewModelFollowingState != null) {
                        // read ViewModel.followingState.get()
                        ViewModelFollowingStateGet = ViewModelFollowingState.get();
                    }
                // The bits from 0x80 to 0x400 only record which branch of the visibility choice
                // was taken; no mask below tests them.
                if((dirtyFlags & 0x61L) != 0) {
                    // Worked case: when followingState is true, the text view gets GONE and the
                    // progress bar gets VISIBLE; when it is false, or the view model is null, they
                    // get the reverse.
                    if(ViewModelFollowingStateGet) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    } else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read ViewModel.followingState.get() ? View.GONE : View.VISIBLE
                    ViewModelFollowingStateViewGONEViewVISIBLE = ((ViewModelFollowingStateGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read ViewModel.followingState.get() ? View.VISIBLE : View.GONE
                    ViewModelFollowingStateViewVISIBLEViewGONE = ((ViewModelFollowingStateGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

                if ((dirtyFlags & 0x62L) != 0) {
                        if (viewModel != null) {
                            // read ViewModel.adapterField
                            ViewModelAdapterField = viewModel.adapterField;
                        }
                        updateRegistration(1, ViewModelAdapterField);


                        if (ViewModelAdapterField != null) {
                            // read ViewModel.adapterField.get()
                            ViewModelAdapterFieldGet = ViewModelAdapterField.get();
                        }
                }
                // loadError and loadEmpty share one mask, 0x74 (0x40 | 0x20 | 0x10 | 0x4), because
                // both feed the single setRecyclerViewState call, so a change to either one
                // re-reads both.
                if ((dirtyFlags & 0x74L) != 0) {


                        if (viewModel != null) {
                            // read ViewModel.loadError
                            viewModelLoadError = viewModel.loadError;
                            // read ViewModel.loadEmpty
                            viewModelLoadEmpty = viewModel.loadEmpty;
                        }
                        updateRegistration(2, viewModelLoadError);
                        updateRegistration(4, viewModelLoadEmpty);


                        if (viewModelLoadError != null) {
                            // read ViewModel.loadError.get()
                            viewModelLoadErrorGet = viewModelLoadError.get();
                        }
                        if (viewModelLoadEmpty != null) {
                            // read ViewModel.loadEmpty.get()
                            viewModelLoadEmptyGet = viewModelLoadEmpty.get();
                        }
                }
                // 0x68 is 0x40 | 0x20 | 0x8, so only a refreshState change, a new view model or a
                // full rebind drives setRefreshing.
                if ((dirtyFlags & 0x68L) != 0) {


                        if (viewModel != null) {
                            // read ViewModel.refreshState
                            ViewModelRefreshState = viewModel.refreshState;
                        }
                        updateRegistration(3, ViewModelRefreshState);


                        if (ViewModelRefreshState != null) {
                            // read ViewModel.refreshState.get()
                            viewModelRefreshStateGet = ViewModelRefreshState.get();
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x40L) != 0) {

            // This block runs only when 0x40 is set, that is, after invalidateAll, so the
            // listeners, icon and layout manager are applied once per full rebind rather than on
            // every observable change.
            this.mboundView1.setNavigationOnClickListener(mCallback1);
            // The icon and its tint come from resources rather than the view model, which is why
            // they sit in the full-rebind block.
            com.norvotro.alligator.utils.DataBindingAdapterUtils.setNavigationIcon(this.mboundView1, getDrawableFromResource(mboundView1, R.drawable.ic_close_24dp), getColorFromResource(mboundView1, R.color.color_accent));
            com.norvotro.alligator.utils.DataBindingAdapterUtils.setRecyclerViewErrorClick(this.mboundView2, mCallback2);
            com.norvotro.alligator.utils.DataBindingAdapterUtils.setLayoutManager(this.mboundView2, 1, 0);
            this.mboundView3.setOnClickListener(mCallback3);
        }
        // When adapterField or the view model is null, the list receives a null adapter.
        if ((dirtyFlags & 0x62L) != 0) {

            this.mboundView2.setAdapter(ViewModelAdapterFieldGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            this.mboundView2.setRefreshing(viewModelRefreshStateGet);
        }
        if ((dirtyFlags & 0x74L) != 0) {

            // Receives both flags read in the 0x74 block; the last argument is fixed at false.
            com.norvotro.alligator.utils.DataBindingAdapterUtils.setRecyclerViewState(this.mboundView2, viewModelLoadErrorGet, viewModelLoadEmptyGet, false);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // The text view and the progress bar always get opposite visibilities, so exactly one
            // of them is shown.
            this.mboundView3.setVisibility(ViewModelFollowingStateViewGONEViewVISIBLE);
            this.mboundView4.setVisibility(ViewModelFollowingStateViewVISIBLEViewGONE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.norvotro.alligator.ui.guide.recommend.NewUsersRecommendViewModel viewModel = mViewModel;



        // Reads mViewModel at click time, so a click reaches whichever view model is set at that
        // moment; with none set, every click is dropped.
        switch(sourceId) {
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel.errorClick(callbackArg_0)
                if (viewModelJavaLangObjectNull) {
                    // Case 2 is the list's error click, wired up through
                    // setRecyclerViewErrorClick.
                    viewModel.errorClick(callbackArg_0);
                }
                break;
            }
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel.onClose(callbackArg_0)
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClose(callbackArg_0);
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel.followAll(callbackArg_0)
                if (viewModelJavaLangObjectNull) {
                    viewModel.followAll(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
