/*
 * Gives typed access to the home tab's fragment_feed_new layout: a search text view and two
 * AlligatorRecyclerView lists, the timeline and the top-story strip. The inflate overloads without
 * a component fall back to DataBindingUtil's default component. All inflate and bind calls pass
 * R.layout.fragment_feed_new, so the binding registered for that layout is the one created. Fields
 * are set once in the constructor from views the subclass has already found.
 */
package com.norvotro.alligator.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;

/**
 * Base binding for fragment_feed_new, the home tab: the search box, the story strip and the
 * timeline. It declares no variables.
 */
public abstract class FragmentFeedNewBinding extends ViewDataBinding {
  @NonNull
  public final TextView searchEdit;

  @NonNull
  public final AlligatorRecyclerView timelineRecycler;

  @NonNull
  public final AlligatorRecyclerView topStoryRecycler;

  /**
   * Both lists share one type, so the parameter order (timeline before top story) is the only
   * thing keeping them apart. A swapped call still compiles but binds the wrong list.
   */
  protected FragmentFeedNewBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView searchEdit, AlligatorRecyclerView timelineRecycler,
      AlligatorRecyclerView topStoryRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchEdit = searchEdit;
    this.timelineRecycler = timelineRecycler;
    this.topStoryRecycler = topStoryRecycler;
  }

  @NonNull
  public static FragmentFeedNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentFeedNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The binding type is given as the generic argument. A mismatched binding from the mapper
    // therefore still fails with ClassCastException at this return.
    return DataBindingUtil.<FragmentFeedNewBinding>inflate(inflater, com.norvotro.alligator.R.layout.fragment_feed_new, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFeedNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentFeedNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // With no parent, the root's layout_ attributes are not resolved against a container. The
    // caller attaches the returned root, for example by returning it from onCreateView.
    return DataBindingUtil.<FragmentFeedNewBinding>inflate(inflater, com.norvotro.alligator.R.layout.fragment_feed_new, null, false, component);
  }

  public static FragmentFeedNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentFeedNewBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Binds a view that was already inflated from fragment_feed_new, cast to this type.
    return (FragmentFeedNewBinding)bind(component, view, com.norvotro.alligator.R.layout.fragment_feed_new);
  }
}
