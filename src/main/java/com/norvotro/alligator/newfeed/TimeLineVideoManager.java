/*
 * Chooses which visible feed row plays its media: the row whose top lies above the RecyclerView's
 * vertical middle and closest to it. While dragging, the choice is made on every scroll event;
 * when the list goes idle it is made once; during a fling it waits until the mirrored Scroller's
 * velocity falls below 4000. Every scroll first releases the current player if its row has left
 * the visible range. Video rows are handed to TimeLineVideoPlayer, while image rows only get
 * play() and are not kept. onPause, onResume and release forward to that player.
 */
package com.norvotro.alligator.newfeed;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Scroller;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.view.feed.TimeLinePlayerView;

public class TimeLineVideoManager extends RecyclerView.OnScrollListener {

    /**
     * Fraction of the RecyclerView height where the selection line lies; 0.5 puts it at the
     * middle.
     */
    private final static float MATCH_PERCENT = 0.5f;

    private final TimeLineVideoPlayer timeLineVideoPlayer;
    private final LinearLayoutManager layoutManager;


    /**
     * -1 means that no row is selected.
     */
    private int currentPlayPosition = -1;
    private TimeLinePlayerView currentTimeLinePlayer;

    /**
     * Last scroll state, kept because onScrolled is not given the state.
     */
    private int currentState;
    private Scroller scroller;

    TimeLineVideoManager(LinearLayoutManager lm, RecyclerView recyclerView) {
        this.layoutManager = lm;
        scroller = new Scroller(recyclerView.getContext());
        // Returning false lets RecyclerView perform the fling itself; the Scroller only mirrors it
        // so its velocity can be read.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Starts at the origin with unbounded limits, so only the starting velocity
                // matters.
                scroller.fling(0, 0, velocityX, velocityY,
                        Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                return false;
            }
        });
        timeLineVideoPlayer = new TimeLineVideoPlayer(recyclerView.getContext());
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        //滚动完成后再播放 view
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            findShouldPlayView(recyclerView);
        }
        // The state is stored after the idle check, so onScrolled sees the newest state.
        currentState = newState;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        releasePlayer(recyclerView);
        if (currentState == RecyclerView.SCROLL_STATE_DRAGGING) {
            findShouldPlayView(recyclerView);
        } else if (currentState == RecyclerView.SCROLL_STATE_SETTLING) {
            // Advances the Scroller to the current time so getCurrVelocity reflects the
            // deceleration so far.
            scroller.computeScrollOffset();
            float cv = scroller.getCurrVelocity();
            float threshold = 4000f;
            if (cv < threshold) {
                findShouldPlayView(recyclerView);
            }
        }
    }

    private void releasePlayer(RecyclerView recyclerView) {
        // Ignores RecyclerViews that use a different layout manager.
        if (recyclerView.getLayoutManager() != layoutManager) {
            return;
        }
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            return;
        }
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Stops and forgets the current player only when its row is outside the visible range.
        if (currentPlayPosition < firstVisibleItemPosition ||
                currentPlayPosition > lastVisibleItemPosition) {
            currentPlayPosition = -1;
            if (currentTimeLinePlayer != null) {
                currentTimeLinePlayer.stop();
            }
            currentTimeLinePlayer = null;
            timeLineVideoPlayer.reset();
        }
    }

    private void findShouldPlayView(RecyclerView recyclerView) {
        // 选择顶部位于中线之上且离中线最近的 item
        if (recyclerView.getLayoutManager() != layoutManager) {
            return;
        }
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            return;
        }
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        BaseViewHolder tempHolder = null;
        float dytemp = -1f;
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition;
             i++) {
            BaseViewHolder temp = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (temp == null) {
                continue;
            }
            // Example: with a height of 1000, the line sits at 500; rows with tops 200, 450 and
            // 700 give dy values of -300, -50 and 200, so the row at 450 wins, and the row at 700
            // is excluded because it lies below the line.
            float stopLine = recyclerView.getHeight() * MATCH_PERCENT;
            float lineTop = temp.itemView.getTop();
            float dy = lineTop - stopLine;
            // A negative dytemp means no candidate has been found yet.
            if (dy < 0 && (Math.abs(dy) < dytemp || dytemp < 0)) {
                dytemp = Math.abs(dy);
                tempHolder = temp;
            }
        }
        if (tempHolder != null) {
            // The same row staying selected keeps playing without a restart.
            if (currentPlayPosition == tempHolder.getAdapterPosition()) {
                return;
            }
            currentPlayPosition = tempHolder.getAdapterPosition();
            // play the view
            TimeLinePlayerView pre = currentTimeLinePlayer;
            // Each row must contain a TimeLinePlayerView with id item_image.
            currentTimeLinePlayer = tempHolder.getView(R.id.item_image);
            if (pre != null) {
                pre.stop();
            }
            currentTimeLinePlayer.play();
            if (currentTimeLinePlayer.isVideo()) {
                timeLineVideoPlayer.play(currentTimeLinePlayer);
            } else {
                // An image row is not kept as current, so the next switch does not call stop on
                // it.
                timeLineVideoPlayer.reset();
                currentTimeLinePlayer = null;
            }
        }
    }

    /**
     * Runs the selection without waiting for a scroll event.
     */
    void play(RecyclerView recyclerView) {
        findShouldPlayView(recyclerView);
    }

    /**
     * Forgets the selection, so the next selection plays again even if it picks the same row.
     */
    void reset() {
        currentPlayPosition = -1;
        if (currentTimeLinePlayer != null) {
            currentTimeLinePlayer.stop();
        }
        currentTimeLinePlayer = null;
        timeLineVideoPlayer.reset();
    }

    void onPause() {
        timeLineVideoPlayer.pause();
    }

    void onResume() {
        timeLineVideoPlayer.resume();
    }

    void release() {
        timeLineVideoPlayer.release();
    }

    /**
     * Reports the playback position from the shared video player.
     */
    public long getCurrentProgress() {
        return timeLineVideoPlayer.getCurrentProgress();
    }
}
