/*
 * Implements the fragment_sticks binding by wiring two click handlers to the view model and
 * limiting how many pager pages stay alive. Construction maps seven views from the root, three by
 * id through sViewsWithIds (slots 4 to 6) and the rest by tag. It then creates two click callbacks
 * with source ids 1 and 2 and marks the binding dirty. executeBindings consumes mDirtyFlags when a
 * rebind runs, and only bit 0x2 causes view work. Clicks arrive in _internalCallbackOnClick, which
 * reads mViewModel at click time and calls into it only if it is non-null.
 */
package com.norvotro.alligator.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvotro.alligator.R;

public class FragmentSticksBindingImpl extends FragmentSticksBinding implements com.norvotro.alligator.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps view ids to binding-array slots: tab_content to 4, tab_layout to 5 and
        // search_parent to 6, which are the slots cast in the private constructor.
        sViewsWithIds.put(R.id.tab_content, 4);
        sViewsWithIds.put(R.id.tab_layout, 5);
        sViewsWithIds.put(R.id.search_parent, 6);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentSticksBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 7 must cover the highest slot used, which is 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentSticksBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are registered, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.FrameLayout) bindings[6]
            , (android.support.v4.view.ViewPager) bindings[3]
            , (android.support.constraint.ConstraintLayout) bindings[4]
            , (android.support.design.widget.TabLayout) bindings[5]
            );
        // These tags only served to locate the views during mapping, so they are cleared
        // afterwards.
        this.fragmentSticksAdd.setTag(null);
        this.fragmentSticksSearchEdit.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.sticksVp.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 2);
        mCallback4 = new com.norvotro.alligator.generated.callback.OnClickListener(this, 1);
        // Marks the binding dirty so the first rebind attaches the listeners and sets the pager
        // limit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any bit already pending, such as 0x1 from
                // setViewModel, is replaced by 0x2.
                mDirtyFlags = 0x2L;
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
        // Only variable id 3 is accepted, the same id setViewModel passes to
        // notifyPropertyChanged; any other id returns false so the caller knows the variable does
        // not belong to this layout.
        if (3 == variableId) {
            setViewModel((com.norvotro.alligator.edit.sticker.SticksBottomViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.norvotro.alligator.edit.sticker.SticksBottomViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is recorded, but executeBindings acts only on 0x2, so a new view model
            // updates no views. Clicks still use the new model because they read mViewModel when
            // they fire.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a setter running at the same time sets its bit
        // for the next pass instead of having it lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.norvotro.alligator.edit.sticker.SticksBottomViewModel viewModel = mViewModel;
        if ((dirtyFlags & 0x2L) != 0) {
            this.fragmentSticksAdd.setOnClickListener(mCallback5);
            this.fragmentSticksSearchEdit.setOnClickListener(mCallback4);
            // Keeps four pages on each side of the current page retained by the pager.
            this.sticksVp.setOffscreenPageLimit(4);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // For example, tapping the search text fires source id 1, reaches case 1 and calls
        // startSearch; with no view model set, the tap is ignored.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull1 = false;
                // viewModel
                com.norvotro.alligator.edit.sticker.SticksBottomViewModel viewModel1 = mViewModel;


                viewModelJavaLangObjectNull1 = (viewModel1) != (null);
                if (viewModelJavaLangObjectNull1) {



                    viewModel1.clickToLocal();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull1 = false;
                // viewModel
                com.norvotro.alligator.edit.sticker.SticksBottomViewModel viewModel2 = mViewModel;


                viewModelJavaLangObjectNull1 = (viewModel2) != (null);
                if (viewModelJavaLangObjectNull1) {



                    viewModel2.startSearch();
                }
                break;
            }
        }
    }
}
