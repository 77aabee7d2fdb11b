/*
 * Declares the binding for a share bottom panel. It exposes an error text, a loading frame with a
 * progress bar, a list, and a send button inside its own frame, and it holds the bound
 * ShareBottomViewModel in mViewModel. An implementation supplies setViewModel and the binding
 * logic. The static inflate and bind overloads resolve to DataBindingUtil with the
 * share_fragment_bottom layout, falling back to the default binding component when none is passed.
 */
package com.norvotro.alligator.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.ui.share.ShareBottomViewModel;

public abstract class ShareFragmentBottomBinding extends android.databinding.ViewDataBinding {

    // views
    @NonNull
    public final android.widget.TextView errorText;
    @NonNull
    public final android.widget.FrameLayout loadView;
    @NonNull
    public final android.widget.ProgressBar progressView;
    @NonNull
    public final com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView recyclerView;
    @NonNull
    public final android.widget.TextView sendBtn;
    @NonNull
    public final android.widget.FrameLayout sendBtnParent;
    // variables
    @Bindable
    protected ShareBottomViewModel mViewModel;

    /**
     * Every view is passed in already found, so each field is set once here and never reassigned.
     */
    protected ShareFragmentBottomBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.TextView errorText
        , android.widget.FrameLayout loadView
        , android.widget.ProgressBar progressView
        , com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView recyclerView
        , android.widget.TextView sendBtn
        , android.widget.FrameLayout sendBtnParent
        ) {
        super(bindingComponent, root, localFieldCount);
        this.errorText = errorText;
        this.loadView = loadView;
        this.progressView = progressView;
        this.recyclerView = recyclerView;
        this.sendBtn = sendBtn;
        this.sendBtnParent = sendBtnParent;
    }
    /**
     * getViewModel returns mViewModel, so it stays null until an implementation of this setter
     * assigns it.
     */
    public abstract void setViewModel(@Nullable ShareBottomViewModel ViewModel);
    @Nullable
    public ShareBottomViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ShareFragmentBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component; the four-argument overload does the inflation.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ShareFragmentBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With attachToRoot false, the parent only supplies layout parameters and the inflated
        // panel is not added to it.
        return android.databinding.DataBindingUtil.<ShareFragmentBottomBinding>inflate(inflater, com.norvotro.alligator.R.layout.share_fragment_bottom, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ShareFragmentBottomBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ShareFragmentBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the panel is detached and gets no parent layout parameters.
        return android.databinding.DataBindingUtil.<ShareFragmentBottomBinding>inflate(inflater, com.norvotro.alligator.R.layout.share_fragment_bottom, null, false, bindingComponent);
    }
    public static ShareFragmentBottomBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ShareFragmentBottomBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Expects a view inflated from share_fragment_bottom; the cast assumes the base bind
        // returns this binding type for that layout.
        return (ShareFragmentBottomBinding)bind(bindingComponent, view, com.norvotro.alligator.R.layout.share_fragment_bottom);
    }

}
