/*
 * Glide requests are resumed when the RecyclerView goes IDLE and paused on DRAGGING or SETTLING.
 * Each call is posted to the view so it runs after this callback returns. Any other state value
 * matches no case and does nothing.
 */
package com.norvotro.alligator.listener;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class StickerScrollListener extends RecyclerView.OnScrollListener {

  @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    switch (newState) {
      case RecyclerView.SCROLL_STATE_IDLE:
        // Resume image requests
        recyclerView.post(() -> Glide.with(recyclerView.getContext()).resumeRequestsRecursive());
        break;
      case RecyclerView.SCROLL_STATE_DRAGGING:
        // Pause image requests
        recyclerView.post(() -> Glide.with(recyclerView.getContext()).pauseRequestsRecursive());
        break;
      case RecyclerView.SCROLL_STATE_SETTLING:
        // Pause image requests
        recyclerView.post(() -> Glide.with(recyclerView.getContext()).pauseRequestsRecursive());
        break;
    }
  }
}
