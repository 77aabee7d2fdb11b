/*
 * Binds the album manager layout to an AlbumViewModel: the title text and tab visibility follow
 * viewModel.type, and two text views forward clicks to the view model. Changes are tracked as bits
 * in mDirtyFlags: 0x1 means type changed, 0x2 means the view model was replaced, and 0x4 means
 * everything is invalid. Setters and the observer set bits and request a rebind, and
 * executeBindings later reads and clears them and applies the results. The ObservableInt
 * viewModel.type is observed through local field slot 0, re-registered on each pass so a replaced
 * view model is followed.
 */
package com.norvotro.alligator.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvotro.alligator.R;

public class ActivityAlbumManagerBindingImpl extends ActivityAlbumManagerBinding implements com.norvotro.alligator.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Views with ids but no bound expressions get fixed slots 5 to 7 in the bindings array.
        // Slots 0 to 4 hold the views that carry binding tags.
        sViewsWithIds.put(R.id.tool_bar, 5);
        sViewsWithIds.put(R.id.view_pager, 6);
        sViewsWithIds.put(R.id.fragment_container, 7);
    }
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback12;

    public ActivityAlbumManagerBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots in all, covering indices 0 to 7 used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityAlbumManagerBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields, matching the single slot used for
        // viewModel.type.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[7]
            , (android.support.design.widget.TabLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (android.support.v4.view.ViewPager) bindings[6]
            );
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the binding tags these views carried in the layout, which mapBindings used to
        // find them.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.tabLayout.setTag(null);
        setRootTag(root);
        // Ids 1 and 2 are passed back to _internalCallbackOnClick to tell which view was clicked.
        mCallback11 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 1);
        mCallback12 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x4 still triggers a full pass, since executeBindings tests 0x7
                // before updating the text and visibility.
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
        // 3 is the binding id of viewModel
        if (3 == variableId) {
            setViewModel((com.norvotro.alligator.profile.album.AlbumViewModel) variable);
        }
        else {
            // Any other id is not a variable of this layout, so false tells the caller the value
            // was ignored.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.norvotro.alligator.profile.album.AlbumViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Observers of this binding's viewModel property are told it changed before the rebind is
        // requested.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the ObservableInt registered in executeBindings.
                return onChangeViewModelType((android.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelType(android.databinding.ObservableInt ViewModelType, int fieldId) {
        // 0 is the id for "all properties changed"
        if (fieldId == 0) {
            // Marking 0x1 and returning true makes the base class schedule a rebind for the new
            // type value.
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
            // Flags are copied and cleared under the lock. Changes made while the views are being
            // updated set new bits and cause another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.norvotro.alligator.profile.album.AlbumViewModel viewModel = mViewModel;
        android.databinding.ObservableInt viewModelType = null;
        int viewModelTypeGet = 0;
        boolean viewModelTypeInt0 = false;
        java.lang.String viewModelTypeInt0TitleAlbumManagerTitleV2 = null;
        int viewModelTypeInt0ViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x7L) != 0) {



                // With no view model, type stays null, the registration at slot 0 is dropped, and
                // the value read defaults to 0.
                if (viewModel != null) {
                    // read viewModel.type
                    viewModelType = viewModel.type;
                }
                updateRegistration(0, viewModelType);


                if (viewModelType != null) {
                    // read viewModel.type.get()
                    viewModelTypeGet = viewModelType.get();
                }


                // read viewModel.type.get() == 0
                viewModelTypeInt0 = viewModelTypeGet == 0;
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelTypeInt0) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read (viewModel.type.get() == 0) ? View.GONE : View.VISIBLE
                viewModelTypeInt0ViewGONEViewVISIBLE = viewModelTypeInt0 ? View.GONE : View.VISIBLE;

                // read (viewModel.type.get() == 0) ? album_manager_title : album_manager_title_v2
                viewModelTypeInt0TitleAlbumManagerTitleV2 = viewModelTypeInt0
                        ? mboundView2.getResources().getString(R.string.album_manager_title)
                        : mboundView2.getResources().getString(R.string.album_manager_title_v2);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The click listeners never change, so they are attached only on a full invalidation.
            this.mboundView1.setOnClickListener(mCallback11);
            this.mboundView3.setOnClickListener(mCallback12);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: type 0, or no view model at all, shows album_manager_title and hides the
            // tab layout. Type 1 shows album_manager_title_v2 and makes the tabs visible.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelTypeInt0TitleAlbumManagerTitleV2);
            this.tabLayout.setVisibility(viewModelTypeInt0ViewGONEViewVISIBLE);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.norvotro.alligator.profile.album.AlbumViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                // A click that arrives while no view model is set is ignored.
                if (viewModelJavaLangObjectNull) {



                    // Source 1 is the listener on mboundView1.
                    viewModel.clickFinish();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                boolean viewModelJavaLangObjectNull = false;
                com.norvotro.alligator.profile.album.AlbumViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    // Source 2 comes from the listener on mboundView3.
                    viewModel.nextStep();
                }
                break;
            }
        }
    }
    /**
     * The all-ones start value is replaced by 0x4 when the constructor calls invalidateAll.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
