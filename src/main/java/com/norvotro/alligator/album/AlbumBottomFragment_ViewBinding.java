/*
 * Connects AlbumBottomFragment to its layout: the constructor looks up each view by id into the
 * fragment's fields, with Butter Knife's Utils throwing if a required view is absent, and gives
 * the five clickable views debouncing listeners that all call target.onClick. The views that carry
 * listeners are also kept here so unbind can detach them. unbind nulls the fragment's view fields
 * and the listeners, and a second call throws.
 */
package com.norvotro.alligator.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotro.alligator.R;

public class AlbumBottomFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as used up.
   */
  private AlbumBottomFragment target;

  /**
   * Kept only so unbind can remove their listeners.
   */
  private View btnAllVideoView;
  private View btnAllVerticalView;
  private View btnCloseView;
  private View btnFinishView;
  private View btnShowAllView;

  @UiThread
  public AlbumBottomFragment_ViewBinding(final AlbumBottomFragment target, final View source) {
    this.target = target;

    target.albumRecycler = Utils.findRequiredViewAsType(source, R.id.album_recycler, "field 'albumRecycler'", RecyclerView.class);
    target.bottomPanel = Utils.findRequiredView(source, R.id.bottom_panel, "field 'bottomPanel'");
    target.btnShowAllText = Utils.findRequiredViewAsType(source, R.id.btn_show_all_text, "field 'btnShowAllText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_all_video, "field 'btnShowVideo' and method 'onClick'");
    target.btnShowVideo = Utils.castView(view, R.id.btn_all_video, "field 'btnShowVideo'", TextView.class);
    btnAllVideoView = view;
    // Butter Knife's debouncing listener ignores a repeat click until the main thread resets it,
    // so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clicked) {
        target.onClick(clicked);
      }
    });
    target.albumTitle = Utils.findRequiredViewAsType(source, R.id.album_title, "field 'albumTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_all_vertical, "field 'btnShowVertical' and method 'onClick'");
    target.btnShowVertical = Utils.castView(view, R.id.btn_all_vertical, "field 'btnShowVertical'", TextView.class);
    btnAllVerticalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onClick'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", ImageView.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'onClick'");
    // btnFinish is a plain View, so no cast is needed.
    target.btnFinish = view;
    btnFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clicked) {
        target.onClick(clicked);
      }
    });
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    // btn_show_all has only the click binding; its label is the separate btn_show_all_text view.
    view = Utils.findRequiredView(source, R.id.btn_show_all, "method 'onClick'");
    btnShowAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    final AlbumBottomFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumRecycler = null;
    target.bottomPanel = null;
    target.btnShowAllText = null;
    target.btnShowVideo = null;
    target.albumTitle = null;
    target.btnShowVertical = null;
    target.btnClose = null;
    target.btnFinish = null;
    target.progress = null;

    // Detaching the listeners stops these views from keeping the fragment reachable through the
    // anonymous listeners.
    btnAllVideoView.setOnClickListener(null);
    btnAllVideoView = null;
    btnAllVerticalView.setOnClickListener(null);
    btnAllVerticalView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
    btnShowAllView.setOnClickListener(null);
    btnShowAllView = null;
  }
}
