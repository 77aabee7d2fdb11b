/*
 * Binds the fragment_story_bottom layout, exposing its recycler view, its title text view and two
 * bindable values, a Snap and a StoryBottomViewModel. The inflate overloads go through
 * DataBindingUtil with R.layout.fragment_story_bottom, using the default DataBindingComponent
 * unless one is passed, and bind wraps an existing view. A subclass implements both setters, which
 * record which value changed and request a rebind; the getters here just return the stored fields.
 */
package com.norvotro.alligator.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.view.story.storybottom.StoryBottomViewModel;

public abstract class FragmentStoryBottomBinding extends ViewDataBinding {
  @NonNull
  public final AlligatorRecyclerView recyclerView;

  @NonNull
  public final TextView topTitle;

  /**
   * May be null; the subclass reads its view and message counts to fill the title and message
   * text.
   */
  @Bindable
  protected Snap mMSnap;

  /**
   * Source of the progress flag, the list adapter and the hashtag click handling that the subclass
   * applies.
   */
  @Bindable
  protected StoryBottomViewModel mViewModel;

  /**
   * The two views are assigned after the super call, so they are set before any subclass code
   * runs.
   */
  protected FragmentStoryBottomBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, AlligatorRecyclerView recyclerView, TextView topTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.topTitle = topTitle;
  }

  /**
   * Implementations store the value in mMSnap, which getMSnap returns.
   */
  public abstract void setMSnap(@Nullable Snap MSnap);

  @Nullable
  public Snap getMSnap() {
    return mMSnap;
  }

  public abstract void setViewModel(@Nullable StoryBottomViewModel viewModel);

  @Nullable
  public StoryBottomViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentStoryBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentStoryBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<FragmentStoryBottomBinding>inflate(inflater, R.layout.fragment_story_bottom, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller adds the returned root view.
   */
  @NonNull
  public static FragmentStoryBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentStoryBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return DataBindingUtil.<FragmentStoryBottomBinding>inflate(inflater, R.layout.fragment_story_bottom, null, false, component);
  }

  public static FragmentStoryBottomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Looks up the binding for the view against the fragment_story_bottom layout id and casts it to
   * this type.
   */
  public static FragmentStoryBottomBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    return (FragmentStoryBottomBinding)bind(component, view, R.layout.fragment_story_bottom);
  }
}
