/*
 * Base type for the binding of R.layout.fragment_sticker_new. It holds the bindable
 * NewStickerViewModel field that the concrete binding's setViewModel writes, and offers static
 * inflate and bind entry points. Every overload ends in DataBindingUtil with that layout id. When
 * no component is passed, it uses DataBindingUtil.getDefaultComponent().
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

public abstract class FragmentStickerNewBinding extends ViewDataBinding {

    protected FragmentStickerNewBinding(android.databinding.DataBindingComponent _bindingComponent, View _root,
        int _localFieldCount
        ) {
        // _localFieldCount is the number of observable slots the concrete binding registers and
        // dispatches in onFieldChange.
        super(_bindingComponent, _root, _localFieldCount);
    }
    //getters and abstract setters
    public abstract void setViewModel(@Nullable com.norvotro.alligator.edit.sticker.NewStickerViewModel viewModel);
    @Nullable
    public com.norvotro.alligator.edit.sticker.NewStickerViewModel getViewModel() {
        // Returns whatever setViewModel last stored, which is null before any call.
        return mViewModel;
    }

    protected @Bindable com.norvotro.alligator.edit.sticker.NewStickerViewModel mViewModel;
    //exposed inflate methods
    @NonNull
    public static FragmentStickerNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentStickerNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent component) {
        return DataBindingUtil.<FragmentStickerNewBinding>inflate(inflater, R.layout.fragment_sticker_new,
                root, attachToRoot, component);
    }
    @NonNull
    public static FragmentStickerNewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, the overload below inflates with a null root and without
        // attaching.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentStickerNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent component) {
        return DataBindingUtil.<FragmentStickerNewBinding>inflate(inflater, R.layout.fragment_sticker_new,
                null, false, component);
    }
    public static FragmentStickerNewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentStickerNewBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent component) {
        // The cast succeeds only if the binding found for the view is a FragmentStickerNewBinding.
        return (FragmentStickerNewBinding)bind(component, view, R.layout.fragment_sticker_new);
    }
}
