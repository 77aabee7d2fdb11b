/*
 * Implements the fragment_story_bottom binding: it shows a snap's view and message counts and
 * drives a recycler view from a StoryBottomViewModel. Setters and observable-field callbacks each
 * OR a bit into mDirtyFlags and request a rebind. executeBindings takes and clears those bits,
 * derives extra bits in its local copy, and updates only the views whose inputs changed. The view
 * model's showProgress and adapterObservableField are registered in slots 0 and 1, so their later
 * changes return through onFieldChange. The incoming bits are 0x1 progress, 0x2 adapter, 0x4 snap,
 * 0x8 view model and 0x10 full refresh.
 */
package com.norvotro.alligator.databinding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvotro.alligator.R;
import com.norvotro.alligator.utils.StringUtils;

public class FragmentStoryBottomBindingImpl extends FragmentStoryBottomBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No views are looked up by id; all four are found by tag.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;
    // listeners
    private OnClickListenerImpl mViewModelOnHashTagClickAndroidViewViewOnClickListener;

    public FragmentStoryBottomBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 4 covers slots 0 through 3, which the private constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentStoryBottomBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves two observable-field slots, which updateRegistration fills with slot 0
        // and slot 1.
        super(bindingComponent, root, 2
            , (com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.recyclerView.setTag(null);
        this.topTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns only 0x10, but every mask tested on incoming bits (0x1b, 0x18, 0x19,
                // 0x1a, 0x14, 0x10) includes 0x10, so every view is refreshed.
                mDirtyFlags = 0x10L;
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
        // Id 1 maps to the snap and id 3 to the view model, matching the ids each setter passes to
        // notifyPropertyChanged; any other id returns false.
        if (1 == variableId) {
            setMSnap((com.norvotro.alligator.model.Snap) variable);
        }
        else if (3 == variableId) {
            setViewModel((com.norvotro.alligator.view.story.storybottom.StoryBottomViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMSnap(@Nullable com.norvotro.alligator.model.Snap MSnap) {
        this.mMSnap = MSnap;
        synchronized(this) {
            // Bit 0x4 drives the title text, the message text and the message visibility.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.norvotro.alligator.view.story.storybottom.StoryBottomViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 drives the click listener, and also the progress and adapter reads, because
            // 0x1b, 0x19 and 0x1a all include 0x8.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot numbers match the updateRegistration calls in executeBindings: slot 0 is
        // showProgress and slot 1 is the adapter field.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelShowProgress((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelAdapterObservableField((android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelShowProgress(android.databinding.ObservableBoolean ViewModelShowProgress, int fieldId) {
        // Only fieldId 0 sets bit 0x1 and returns true, which lets the base class schedule a
        // rebind; other ids leave the flags unchanged.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAdapterObservableField(android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter> ViewModelAdapterObservableField, int fieldId) {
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
        // Copying and clearing under the lock means bits set by a concurrent setter wait for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableBoolean viewModelShowProgress = null;
        int mboundView2VISIBLEGONE = 0;
        boolean viewModelShowProgress1 = false;
        boolean isMessagesCountGreated = false;
        java.lang.String mboundView2AndroidStringSnapAboutMessageTitleMMSnapMessagesCount = null;
        boolean isViewsCountGreater = false;
        com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter viewModelAdapterObservableFieldGetViewModelAdapterObservableField = null;
        android.databinding.ObservableField<com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter> viewModelAdapterObservableField = null;
        int mMSnapMessagesCount = 0;
        int mMSnapViewsCount = 0;
        java.lang.String topTitleAndroidStringManyPeopleViewsJavaLangStringNullJavaLangS = null;
        OnClickListenerImpl viewModelOnHashTagClickAndroidViewViewOnClickListener = null;
        com.norvotro.alligator.model.Snap mMSnap = this.mMSnap;
        com.norvotro.alligator.view.story.storybottom.StoryBottomViewModel viewModel = mViewModel;

        // 0x1b groups every bit that affects view-model reads: progress 0x1, adapter 0x2, view
        // model 0x8 and full refresh 0x10.
        if ((dirtyFlags & 0x1bL) != 0) {


            // The listener is built only when a view model exists; otherwise the local stays null
            // and the message view's click listener is cleared.
            if ((dirtyFlags & 0x18L) != 0 && viewModel != null) {
                    if (mViewModelOnHashTagClickAndroidViewViewOnClickListener == null) {
                        mViewModelOnHashTagClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    // setValue returns null for a null model, so this path never hands onClick a
                    // null target.
                    viewModelOnHashTagClickAndroidViewViewOnClickListener = mViewModelOnHashTagClickAndroidViewViewOnClickListener.setValue(viewModel);
            }
            if ((dirtyFlags & 0x19L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showProgress
                            viewModelShowProgress = viewModel.showProgress;
                        }
                        // Runs even when the field is null, so a change of view model moves slot 0
                        // to the new field or drops the old registration.
                        updateRegistration(0, viewModelShowProgress);


                if (viewModelShowProgress != null) {
                    // read viewModel.showProgress.get()
                    viewModelShowProgress1 = viewModelShowProgress.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.adapterObservableField
                            viewModelAdapterObservableField = viewModel.adapterObservableField;
                        }
                        // As with slot 0, a null field clears the adapter registration in slot 1.
                        updateRegistration(1, viewModelAdapterObservableField);


                if (viewModelAdapterObservableField != null) {
                    // read viewModel.adapterObservableField.get()
                    viewModelAdapterObservableFieldGetViewModelAdapterObservableField = viewModelAdapterObservableField.get();
                }
            }
        }
        // For example, a snap with 12 views and 0 messages sets local bits 0x100 and 0x20, so the
        // title is formatted and the message text is set to GONE.
        if ((dirtyFlags & 0x14L) != 0) {



                // A null snap leaves both counts at 0, which hides the message text and leaves the
                // title string null.
                if (mMSnap != null) {
                    // read mMSnap.getViews_count()
                    mMSnapViewsCount = mMSnap.getViews_count();
                    // read mMSnap.getMessages_count()
                    mMSnapMessagesCount = mMSnap.getMessages_count();
                }


                // read mMSnap.getViews_count() > 0
                isViewsCountGreater = (mMSnapViewsCount) > (0);
            if((dirtyFlags & 0x14L) != 0) {
                if(isViewsCountGreater) {
                        // 0x100 or 0x80 records whether views are above zero; these bits exist
                        // only in this local copy, and 0x100 gates the title format below.
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read mMSnap.getMessages_count() > 0
                isMessagesCountGreated = (mMSnapMessagesCount) > (0);
            if((dirtyFlags & 0x14L) != 0) {
                if(isMessagesCountGreated) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // The message text is formatted even for a count of 0, and the visibility set next
                // hides it in that case.
                mboundView2AndroidStringSnapAboutMessageTitleMMSnapMessagesCount = java.lang.String.format(mboundView2.getResources().getString(R.string.snap_about_message_title), mMSnapMessagesCount);

                // read mMSnap.getMessages_count() > 0 ? View.VISIBLE : View.GONE
                mboundView2VISIBLEGONE = ((isMessagesCountGreated) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // the title is only shown when the snap has views
        if ((dirtyFlags & 0x100L) != 0) {
                // The view count and the view-times count both pass through StringUtils.showNumber
                // before filling many_people_views; without bit 0x100 the string stays null.
                topTitleAndroidStringManyPeopleViewsJavaLangStringNullJavaLangS = java.lang.String.format(topTitle.getResources().getString(R.string.many_people_views), StringUtils.showNumber(mMSnapViewsCount), StringUtils.showNumber(mMSnap != null ? mMSnap.getView_times_count() : 0));
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // Runs only on view-model or full-refresh bits, so setting a new snap leaves the
            // listener untouched.
            this.mboundView2.setOnClickListener(viewModelOnHashTagClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, mboundView2AndroidStringSnapAboutMessageTitleMMSnapMessagesCount);
            this.mboundView2.setVisibility(mboundView2VISIBLEGONE);
            // The title is set on every snap change, so a snap without views replaces the previous
            // title with null text.
            TextViewBindingAdapter.setText(this.topTitle, topTitleAndroidStringManyPeopleViewsJavaLangStringNullJavaLangS);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // A null field or a null value passes null to setAdapter.
            this.recyclerView.setAdapter(viewModelAdapterObservableFieldGetViewModelAdapterObservableField);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Both false arguments are fixed, and only the progress flag varies with the model.
            com.norvotro.alligator.utils.DataBindingAdapterUtils.setRecyclerViewState(this.recyclerView, false, false, viewModelShowProgress1);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Runs only on the full-refresh bit 0x10, so the layout manager is set once per
            // invalidateAll rather than on each data change.
            com.norvotro.alligator.utils.DataBindingAdapterUtils.setLayoutManager(this.recyclerView, 1, 0);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The view model that clicks are forwarded to, replaced on each rebind that carries bit
         * 0x8 or 0x10.
         */
        private com.norvotro.alligator.view.story.storybottom.StoryBottomViewModel value;
        /**
         * Returns itself only when value is non-null, so the caller can use the result directly as
         * either the listener or null.
         */
        public OnClickListenerImpl setValue(com.norvotro.alligator.view.story.storybottom.StoryBottomViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is always set before this listener is attached, because executeBindings calls
            // setValue and attaches only the non-null result.
            this.value.onHashTagClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
