/*
 * Base type for the binding of R.layout.fragment_sticker_search. It exposes the add TextView and
 * the search EditText as final fields filled in by the constructor. It also holds the bindable
 * SearchGifStickerViewModel written by the concrete setViewModel, and offers static inflate and
 * bind entry points. Each overload passes that layout id to DataBindingUtil, substituting
 * DataBindingUtil.getDefaultComponent() when no component is given.
 */
package com.norvotro.alligator.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.R;

public abstract class FragmentStickerSearchBinding extends ViewDataBinding {

    /**
     * Set once from the mapped views in the constructor. The concrete binding attaches its click
     * listener to this view.
     */
    @NonNull
    public final android.widget.TextView fragmentSticksAdd;
    /**
     * Mapped through its view id rather than through a binding expression, so no bound value is
     * ever written to it.
     */
    @NonNull
    public final android.widget.EditText fragmentSticksSearchEdit;

    protected FragmentStickerSearchBinding(android.databinding.DataBindingComponent _bindingComponent, View _root,
        int _localFieldCount
        , android.widget.TextView fragmentSticksAdd
        , android.widget.EditText fragmentSticksSearchEdit
        ) {
        // The two views are stored after the base constructor returns and never reassigned, as
        // both fields are final.
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentSticksAdd = fragmentSticksAdd;
        this.fragmentSticksSearchEdit = fragmentSticksSearchEdit;
    }
    //getters and abstract setters
    public abstract void setViewModel(@Nullable com.norvotro.alligator.edit.sticker.SearchGifStickerViewModel viewModel);
    @Nullable
    public com.norvotro.alligator.edit.sticker.SearchGifStickerViewModel getViewModel() {
        // Returns the last model given to setViewModel, which is null before the first call.
        return mViewModel;
    }

    protected @Bindable com.norvotro.alligator.edit.sticker.SearchGifStickerViewModel mViewModel;
    //exposed inflate methods
    @NonNull
    public static FragmentStickerSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentStickerSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent component) {
        return DataBindingUtil.<FragmentStickerSearchBinding>inflate(inflater, R.layout.fragment_sticker_search,
                root, attachToRoot, component);
    }
    @NonNull
    public static FragmentStickerSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentStickerSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent component) {
        // With no parent, the layout is inflated with a null root and is not attached.
        return DataBindingUtil.<FragmentStickerSearchBinding>inflate(inflater, R.layout.fragment_sticker_search,
                null, false, component);
    }
    public static FragmentStickerSearchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentStickerSearchBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent component) {
        // The cast succeeds only when the binding found for the view is a
        // FragmentStickerSearchBinding.
        return (FragmentStickerSearchBinding)bind(component, view, R.layout.fragment_sticker_search);
    }
}
