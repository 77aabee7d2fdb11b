/*
 * Fills a user row from a Source: the name and description go to text views, the Source itself
 * goes to the follow button and the avatar, and an extra image is shown only for sources of type
 * "hashtag". There are no observable fields, so changes come only through setUser, which sets bit
 * 0x1. invalidateAll sets 0x2, and executeBindings rebinds every view when either bit is present.
 */
package com.norvotro.alligator.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvotro.alligator.model.Source;

public class NewUserItemUserBindingImpl extends NewUserItemUserBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView2;

    public NewUserItemUserBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six tagged views are collected: index 0 is the root layout, 1 the avatar, 2 the image, 3
        // the name, 4 the description and 5 the follow button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private NewUserItemUserBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are zero observable slots, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (com.norvotro.alligator.view.SourceFollowButton) bindings[5]
            , (com.norvotro.alligator.view.SourceStateAvatar) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.itemBtnFollow.setTag(null);
        this.itemUserAvatar.setTag(null);
        this.itemUserDesc.setTag(null);
        this.itemUserName.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones initial flags with the full-rebind bit 0x2 before the
                // first pass.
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
        // Variable id 5 is the user; any other id returns false.
        if (5 == variableId) {
            setUser((Source) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUser(@Nullable Source User) {
        this.mUser = User;
        synchronized(this) {
            // Marks the user as changed; together with 0x2 this is the whole 0x3 mask that
            // executeBindings tests.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the flags under the lock, so a setUser call during the pass
            // triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int userTypeHashtagViewVISIBLEViewGONE = 0;
        java.lang.String userDesc = null;
        java.lang.String userName = null;
        com.norvotro.alligator.model.Source user = mUser;
        boolean userTypeHashtag = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null user, the name and description stay null and the hashtag flag stays
                // false.
                if (user != null) {
                    // read user.name
                    userName = user.getName();
                    // read user.isType("hashtag")
                    userTypeHashtag = user.isType("hashtag");
                    // read user.desc
                    userDesc = user.getDesc();
                }


            // 0x4 and 0x8 only record which branch was chosen; nothing below reads them.
            if((dirtyFlags & 0x3L) != 0) {
                if(userTypeHashtag) {
                        dirtyFlags |= 0x8L;
                } else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read user.isType("hashtag") ? View.VISIBLE : View.GONE
                userTypeHashtagViewVISIBLEViewGONE = ((userTypeHashtag) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // The follow button and the avatar both receive the whole Source, even when it is
            // null.
            this.itemBtnFollow.bindSource(user);
            this.itemUserAvatar.bindSource(user);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemUserDesc, userDesc);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemUserName, userName);
            // Example: a Source for which isType("hashtag") is true makes mboundView2 VISIBLE; any
            // other type, or a null user, makes it GONE.
            this.mboundView2.setVisibility(userTypeHashtagViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
