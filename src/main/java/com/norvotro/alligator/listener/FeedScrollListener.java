/*
 * Pauses Glide image requests while a RecyclerView is dragged or settling and resumes them once it
 * is idle, so images load only while the list is still. Each call is posted to the view's message
 * queue, so it runs after the current scroll callback returns rather than inside it.
 */
package com.norvotro.alligator.listener;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class FeedScrollListener extends RecyclerView.OnScrollListener{

  @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    switch (newState){
      case RecyclerView.SCROLL_STATE_IDLE:
        // Resume image requests
        recyclerView.post(new Runnable(){
          @Override public void run() {
            Glide.with(recyclerView.getContext()).resumeRequestsRecursive();
          }
        });
        break;
      // Dragging pauses just like settling, so a drag that turns into a fling keeps requests
      // paused until the state reaches IDLE.
      case RecyclerView.SCROLL_STATE_DRAGGING:
        recyclerView.post(new Runnable(){
          @Override public void run() {
            Glide.with(recyclerView.getContext()).pauseRequestsRecursive();
          }
        });
        break;
      case RecyclerView.SCROLL_STATE_SETTLING:
        // Pause image requests
        recyclerView.post(new Runnable(){
          @Override public void run() {
            Glide.with(recyclerView.getContext()).pauseRequestsRecursive();
          }
        });
        break;
    }
  }
}
