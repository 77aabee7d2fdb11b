/*
 * Draws a segmented progress bar with one rounded segment per snap: earlier segments are filled,
 * the current one is filled up to its progress, and later ones show the background. init takes the
 * current snap's duration and derives a timer period so that each tick advances about one pixel.
 * start then runs a Timer whose task raises the progress until the duration has passed. Sizes
 * exist only after layout, so init and start calls made earlier are deferred through isNeedReset
 * and isStart and replayed from setup.
 */
package com.norvotro.alligator.view.story;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.norvotro.core.utils.STools;

import java.util.Timer;
import java.util.TimerTask;

public class StoriesProgress extends View {
    public StoriesProgress(Context context) {
        this(context, null);
    }


    public StoriesProgress(Context       context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoriesProgress(Context       context,
                           @Nullable
                                   AttributeSet attrs,
                           int          defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressBgPaint.setColor(0x4cffffff);
        mProgressPaint = new Paint();
        mProgressPaint.setColor(0x99ffffff);
        // Gap between segments, 2 dp in pixels; setup lowers it to 1 when segments would be
        // narrower than one pixel.
        progressGap = STools.dip2px(2);
    }

    private int progressGap = 0;

    private int  snapCount      = 1;
    private int  currentSnap;
    private Paint mProgressBgPaint = new Paint();
    private Paint mProgressPaint;
    private int   refreshTime = default_min_refreshtime;
    private int   stepSize    = default_min_step_size;

    private long passTime        = 0;
    private long currentDuration = 0;
    private Timer UPDATE_PROGRESS_TIMER;
    private boolean         isStart       = false;
    private boolean         isNeedReset   = false;
    private ProgressTimerTask progressTask;
    private float           currentSnapProgress;

    private static final int default_min_refreshtime = 1;
    private static final int default_min_step_size = 1;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    private float snapProgressWidth;

    private void setup() {
        // There is no size to divide before layout; onSizeChanged calls setup again later.
        if (getHeight() == 0) {
            return;
        }
        // Example: width 1080, 4 snaps and gap 6 give (1080 - 3 * 6) / 4 = 265.5 pixels per
        // segment.
        snapProgressWidth = (getWidth() - (snapCount - 1) * progressGap * 1.0f) / snapCount;
        if (snapProgressWidth < 1) {
            //终止计算最小为1宽度的progress.
            progressGap = 1;
            snapProgressWidth = (getWidth() - (snapCount - 1) * progressGap * 1.0f) / snapCount;
        }
        // Replays an init that ran before the width was known.
        if (isNeedReset) {
            init(currentDuration);
        }
    }
    public void setSnapCount(int snapCount) {
        this.snapCount = snapCount;
        setup();
    }

    public void setCurrentSnap(int currentSnap) {
        // Indexes past the last segment are ignored; a valid one stops the timer and empties the
        // new current segment.
        if (currentSnap >= snapCount) {
            return;
        }
        stop();
        this.currentSnap = currentSnap;
        currentSnapProgress = 0f;
        postInvalidate();
    }

    public void init(long currentDuration) {
        // Stays true until both a positive duration and a size are available, so start keeps
        // waiting until then.
        isNeedReset = true;
        this.currentDuration = currentDuration;
        currentSnapProgress = 0f;
        if (currentDuration <= 0) {
            return;
        }
        if (getHeight() == 0) {
            return;
        }
        // One refresh per pixel: width 250 and duration 5000 ms give a 20 ms period, so 250 ticks
        // fill the segment. A duration shorter than the width rounds below 1 and is raised to 1
        // ms.
        refreshTime = (int) (1 / snapProgressWidth * currentDuration);
        if (refreshTime < default_min_refreshtime) {
            refreshTime = default_min_refreshtime;
            stepSize = (int) (refreshTime * 1.0f / currentDuration * snapProgressWidth);
        }
        passTime = 0;
        isNeedReset = false;
        // A start that was requested while the reset was pending runs now.
        if (isStart) {
            isStart = false;
            start();
        }
    }

    public void start() {
        if (isNeedReset) {
            isStart = true;
        } else {
            startProgress();
        }
    }


    public void stop() {
        stopProgress();
    }

    public void resetProgress() {
        currentSnapProgress = 0f;
        postInvalidate();
    }

    public void setSnapProgress(@FloatRange(from = 0.0,to = 1.0) float progress) {
        if(currentSnapProgress != progress){
            currentSnapProgress = progress;
            postInvalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < snapCount; i++) {
            float left, right;
            left = i == 0 ? i * snapProgressWidth : i * snapProgressWidth + progressGap * i;
            right = left + snapProgressWidth;
            if (i < currentSnap) {
                canvas.drawRoundRect(left, 0, right, getHeight(), 16f, 16f, mProgressPaint);
                // 当前进度以前
            } else if (currentSnap == i) {

                // The boundary is cut to whole pixels: with progress 0.5 on a segment from 0 to
                // 265.5 it is 132.
                float split = (int) (snapProgressWidth * currentSnapProgress + left);
                canvas.drawRoundRect(left, 0, split, getHeight(), 16f, 16f, mProgressPaint);
                canvas.drawRoundRect(split, 0, right, getHeight(), 16f, 16f, mProgressBgPaint);
                // 当前进度
            } else {
                canvas.drawRoundRect(left, 0, right, getHeight(), 16f, 16f, mProgressBgPaint);
                // 后续进度
            }
        }
    }

    /***********/
    /* 开始计时器 */
    /***********/
    protected void startProgress() {
        // Cancels any running timer first so two tasks never advance the same progress.
        stopProgress();

        UPDATE_PROGRESS_TIMER = new Timer();
        progressTask = new ProgressTimerTask();
        UPDATE_PROGRESS_TIMER.schedule(progressTask, 0, refreshTime);
    }


    public class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread; postInvalidate in setSnapProgress may be called off the UI
            // thread. Once passTime reaches the duration, progress is at least 1 and the timer
            // stops.
            float r = passTime * 1.0f / currentDuration;
            setSnapProgress(r);
            if (passTime >= currentDuration) {
                stopProgress();
                return;
            }
            passTime += refreshTime;
        }
    }

    protected void stopProgress() {
        if (UPDATE_PROGRESS_TIMER != null) {
            UPDATE_PROGRESS_TIMER.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
    }


}
