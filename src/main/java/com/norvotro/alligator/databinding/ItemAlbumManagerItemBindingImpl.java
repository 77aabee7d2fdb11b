/*
 * Binds a Boolean check state and a Snap to a card holding a thumbnail image and a check-mark
 * image. The setters store the new value, set a bit in mDirtyFlags and request a rebind.
 * executeBindings later takes those bits and clears them under the object lock, then updates only
 * the views whose inputs changed. The snap's thumbnail goes to
 * DataBindingAdapterUtils.setImageUrl, and the check state becomes the check mark's visibility.
 * The constructor ends with invalidateAll, so the first pass pushes both values.
 */
package com.norvotro.alligator.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.norvotro.alligator.model.Snap;

public class ItemAlbumManagerItemBindingImpl extends ItemAlbumManagerItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.support.v7.widget.CardView mboundView0;

    public ItemAlbumManagerItemBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 3-slot array: slot 0 is the root CardView, slot 1 the thumbnail
        // ImageView and slot 2 the check ImageView, and the casts below rely on that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemAlbumManagerItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        // Once mapped, the views' tags are cleared, and setRootTag then links the root view to
        // this binding.
        this.imageView.setTag(null);
        this.itemCheck.setTag(null);
        this.mboundView0 = (android.support.v7.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Run last, after all view fields are assigned, so the first binding pass covers both
        // variables.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the flag mapped to "null" in the table below; executeBindings tests masks
                // 0x5 and 0x6, and both contain 0x4, so a full invalidation refreshes the check
                // mark and the thumbnail together.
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
        // Ids 2 and 6 are the same numbers setIsCheck and setSnap pass to notifyPropertyChanged;
        // any other id returns false and changes nothing.
        if (2 == variableId) {
            setIsCheck((Boolean) variable);
        }
        else if (6 == variableId) {
            setSnap((Snap) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsCheck(@Nullable Boolean IsCheck) {
        this.mIsCheck = IsCheck;
        synchronized(this) {
            // Setting the bit under the lock keeps it from being lost if executeBindings is
            // clearing the flags at the same moment.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setSnap(@Nullable Snap Snap) {
        this.mSnap = Snap;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a setter that runs during this pass either
        // lands in this snapshot or sets a new bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isCheck = mIsCheck;
        java.lang.String snapThumbnail = null;
        com.norvotro.alligator.model.Snap snap = mSnap;
        int roteBoolJavaLangBooleanFalseInt8Int0 = 0;
        boolean roteJavaLangBooleanIsCheck = false;

        if ((dirtyFlags & 0x5L) != 0) {


                // read isCheck
                roteJavaLangBooleanIsCheck = android.databinding.ViewDataBinding.safeUnbox(isCheck);
            if((dirtyFlags & 0x5L) != 0) {
                if(roteJavaLangBooleanIsCheck) {
                        // Bits 0x10 and 0x8 record which branch was taken; nothing later in this
                        // method reads them.
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // the check mark is hidden unless isCheck is true
                roteBoolJavaLangBooleanFalseInt8Int0 = ((roteJavaLangBooleanIsCheck) ? (0) : (8));
        }
        if ((dirtyFlags & 0x6L) != 0) {



                // A null snap leaves snapThumbnail null, and that null is still passed to
                // setImageUrl.
                if (snap != null) {
                    // read Snap.thumbnail
                    snapThumbnail = snap.getThumbnail();
                }
        }
        // Mask 0x6 is true when the snap changed or after invalidateAll.
        if ((dirtyFlags & 0x6L) != 0) {

            com.norvotro.alligator.utils.DataBindingAdapterUtils.setImageUrl(this.imageView, snapThumbnail);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Mask 0x5 is true when isCheck changed or after invalidateAll.
            this.itemCheck.setVisibility(roteBoolJavaLangBooleanFalseInt8Int0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isCheck
        flag 1 (0x2L): snap
        flag 2 (0x4L): null
        flag 3 (0x8L): isCheck false
        flag 4 (0x10L): isCheck true
    flag mapping end*/
}
