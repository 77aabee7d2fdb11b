/*
 * Declares the binding for one user row: a follow button, an avatar, a description and a name are
 * exposed as final fields, and the bound Source is kept in mUser. NewUserItemUserBindingImpl
 * supplies setUser and the binding logic. The static inflate and bind overloads all route to
 * DataBindingUtil with the new_user_item_user layout, substituting the default binding component
 * when none is passed.
 */
package com.norvotro.alligator.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.model.Source;

public abstract class NewUserItemUserBinding extends android.databinding.ViewDataBinding {

    // views
    @NonNull
    public final com.norvotro.alligator.view.SourceFollowButton itemBtnFollow;
    @NonNull
    public final com.norvotro.alligator.view.SourceStateAvatar itemUserAvatar;
    @NonNull
    public final android.widget.TextView itemUserDesc;
    @NonNull
    public final android.widget.TextView itemUserName;
    // variables
    @Bindable
    protected Source mUser;

    /**
     * The views arrive already located by the subclass, and localFieldCount is the number of
     * observable slots that subclass tracks.
     */
    protected NewUserItemUserBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , com.norvotro.alligator.view.SourceFollowButton itemBtnFollow
        , com.norvotro.alligator.view.SourceStateAvatar itemUserAvatar
        , android.widget.TextView itemUserDesc
        , android.widget.TextView itemUserName
        ) {
        super(bindingComponent, root, localFieldCount);
        this.itemBtnFollow = itemBtnFollow;
        this.itemUserAvatar = itemUserAvatar;
        this.itemUserDesc = itemUserDesc;
        this.itemUserName = itemUserName;
    }
    /**
     * getUser below returns mUser, so it stays null until an implementation of this setter assigns
     * it.
     */
    public abstract void setUser(@Nullable Source User);
    @Nullable
    public Source getUser() {
        return mUser;
    }

    @NonNull
    public static NewUserItemUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component; the four-argument overload does the inflation.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NewUserItemUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With attachToRoot false, the parent only supplies layout parameters and the inflated row
        // is not added to it.
        return android.databinding.DataBindingUtil.<NewUserItemUserBinding>inflate(inflater, com.norvotro.alligator.R.layout.new_user_item_user, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static NewUserItemUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NewUserItemUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the row gets no layout parameters from a container.
        return android.databinding.DataBindingUtil.<NewUserItemUserBinding>inflate(inflater, com.norvotro.alligator.R.layout.new_user_item_user, null, false, bindingComponent);
    }
    public static NewUserItemUserBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static NewUserItemUserBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Wraps a view already inflated from new_user_item_user; the cast assumes the base bind
        // returns this binding type for that layout.
        return (NewUserItemUserBinding)bind(bindingComponent, view, com.norvotro.alligator.R.layout.new_user_item_user);
    }

}
