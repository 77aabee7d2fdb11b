/*
 * Lets the user choose a fixed-length slice of an audio track: a strip of bars maxRange pixels
 * wide scrolls beneath a fixed window, while a thin bar above shows the whole track with a thumb
 * as wide as the slice. Touches on the window drag or fling the strip through Scroller,
 * computeScroll and a polling Handler, and touches on the thumb drag the thumb. Both paths move
 * currentPos and seekBarCurrentPos together so strip and thumb stay proportional, and both report
 * through OnSeekBarChangeListener. setDuration supplies the two lengths, calculateSize turns them
 * into geometry, and setProgress or startProgress moves a marker inside the window.
 */
package com.norvotro.alligator.view.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.norvotro.alligator.R;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.Random;

public class BgmSelectRangeView extends View {

    private Paint frequencyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint selectRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint seekBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF selectRange = new RectF();

    /**
     * Full width of the bar strip in pixels, scaled so that one window width covers
     * selectDuration; set in calculateSizeByDuration.
     */
    private float maxRange;

    /**
     * Width of each bar and of each gap between bars, and also the stroke of the window outline
     * and the width of the progress marker.
     */
    private int frequencyWidth = STools.dip2px(6);

    /**
     * Marker position as a fraction of the window width; drawProgress clamps it, so values outside
     * 0..1 pin the marker to an edge.
     */
    private float currentProgress;

    private long totalDuration;

    private long selectDuration;

    private ValueAnimator progressAnim;

    /**
     * Strip scroll offset in pixels, kept by checkPos within 0..maxRange minus the window width;
     * the strip's left edge is drawn at selectRange.left minus this.
     */
    private float currentPos;

    private Scroller scroller;

    private int mMinVelocity;

    private int mMaxVelocity;
    /**
     * Obtained once in init and cleared on every down, so it holds only the current gesture's
     * moves.
     */
    private VelocityTracker mVelocityTracker;

    private int touchSlop;

    /**
     * Track length in pixels: the view width less seekBarPadding on each side.
     */
    private float seekBarMaxRange;

    /**
     * Thumb offset from the track start, clamped by checkSeekPos to 0..seekBarMaxRange minus
     * seekBarWidth.
     */
    private float seekBarCurrentPos;

    private final float seekBarPadding = STools.dip2px(16);

    private final float seekBarHeight = STools.dip2px(12);

    /**
     * Thumb width, the share selectDuration / totalDuration of the track.
     */
    private float seekBarWidth;

    /**
     * Track colour for drawSeekBar; the track's transparency comes from the setAlpha call made
     * after setColor there.
     */
    private static final int SEEK_BAG_COLOR = 0xE8E8E8;

    private final RectF seekBarRange = new RectF();

    private OnSeekBarChangeListener onSeekBarChangeListener;

    private static final int TOUCH_SEEK_BAR = 1;

    private static final int TOUCH_SELECT_RANGE = 2;

    /**
     * TOUCH_SEEK_BAR, TOUCH_SELECT_RANGE, or -1 when no gesture owns the touch; reset on UP and
     * CANCEL.
     */
    private int touchMode = -1;

    /**
     * Polls a fling: each message it handles rechecks the scroller and reposts message 1001 after
     * 100 ms until the fling ends, then reports onStopTrackingTouch once. checkFinish starts the
     * loop, and ACTION_DOWN and detach remove the pending message, which ends it.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (!scroller.isFinished()) {
                handler.sendEmptyMessageDelayed(1001, 100);
            } else {
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStopTrackingTouch(BgmSelectRangeView.this);
                }
            }
        }
    };
    /**
     * Set once a window drag passes touchSlop; on UP it decides between fling-or-stop and tap.
     */
    private boolean startDragSelectRange;
    /**
     * Tap timeout in ms; an UP within it after an undragged down on the window counts as a tap.
     */
    private long singleTabTime;
    long downTime;

    public BgmSelectRangeView(Context context) {
        this(context, null);
    }

    public BgmSelectRangeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgmSelectRangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reads touch slop, fling velocity limits and the tap timeout from ViewConfiguration so
     * gestures scale with the device.
     */
    private void init() {
        frequencyPaint.setColor(Color.WHITE);
        frequencyPaint.setStyle(Paint.Style.FILL);

        selectRangePaint.setColor(ResUtils.getColor(R.color.ff9607));
        selectRangePaint.setStyle(Paint.Style.STROKE);
        selectRangePaint.setStrokeWidth(frequencyWidth);

        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(ResUtils.getColor(R.color.color_blue_primary));

        scroller = new Scroller(getContext());

        seekBarPaint.setStyle(Paint.Style.FILL);

        mVelocityTracker = VelocityTracker.obtain();
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();

        touchSlop = configuration.getScaledTouchSlop();
        singleTabTime = ViewConfiguration.getTapTimeout();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downTime = event.getDownTime();
                // The thumb's hit box is rebuilt from the current position on each down, since
                // seekBarCurrentPos may have moved since it was last set.
                seekBarRange.set(seekBarCurrentPos + seekBarPadding, 0, seekBarCurrentPos + seekBarPadding + seekBarWidth, seekBarHeight);
                // The window is tested first, so it wins where the two overlap. A down on neither
                // keeps the old touchMode, which is -1 before the first gesture and after any
                // earlier UP.
                if (selectRange.contains(event.getX(), event.getY())) {
                    touchMode = TOUCH_SELECT_RANGE;
                    // A down on the window stops any running fling and its polling loop, so a
                    // caught fling sends no stop from the Handler.
                    scroller.abortAnimation();
                    handler.removeMessages(1001);
                } else if (seekBarRange.contains(event.getX(), event.getY())) {
                    touchMode = TOUCH_SEEK_BAR;
                    scroller.abortAnimation();
                    handler.removeMessages(1001);
                    // The thumb reports start at once; the window waits until the drag passes
                    // touchSlop.
                    if (onSeekBarChangeListener != null)
                        onSeekBarChangeListener.onStartTrackingTouch(BgmSelectRangeView.this);
                }
                // Clearing per gesture keeps earlier moves out of the fling velocity.
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_SELECT_RANGE) {
                    if (startDragSelectRange) {
                        // Velocity in px per second, capped at mMaxVelocity; only a speed above
                        // mMinVelocity flings, otherwise the drag ends with a stop report.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                        float speedX = mVelocityTracker.getXVelocity();
                        if (Math.abs(speedX) > mMinVelocity) {
                            checkFlip(speedX);
                        } else {
                            if (onSeekBarChangeListener != null)
                                onSeekBarChangeListener.onStopTrackingTouch(BgmSelectRangeView.this);
                        }
                    } else {
                        // No drag happened: a quick release is a tap that reports a position, a
                        // slow one only reports stop.
                        if (event.getEventTime() - downTime <= singleTabTime) {
                            onSingleTab(event.getX());
                        } else {
                            if (onSeekBarChangeListener != null)
                                onSeekBarChangeListener.onStopTrackingTouch(BgmSelectRangeView.this);

                        }
                    }

                } else {
                    if (touchMode == TOUCH_SEEK_BAR) {
                        if (onSeekBarChangeListener != null)
                            onSeekBarChangeListener.onStopTrackingTouch(BgmSelectRangeView.this);
                    }
                }
                // Cleared here, so a move after UP without a new down changes nothing.
                startDragSelectRange = false;
                touchMode = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_SELECT_RANGE) {
                    processTouchSelectRangeMove(event);
                } else {
                    if (touchMode == TOUCH_SEEK_BAR) {
                        processTouchSeekBarMove(event);
                    }
                }
                mVelocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Stop is reported only where a start was sent: thumb touches, or window touches
                // that became drags.
                if (touchMode == TOUCH_SEEK_BAR || (touchMode == TOUCH_SELECT_RANGE && startDragSelectRange)) {
                    if (onSeekBarChangeListener != null)
                        onSeekBarChangeListener.onStopTrackingTouch(BgmSelectRangeView.this);
                }
                startDragSelectRange = false;
                touchMode = -1;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Turns a tap x into a fraction of the window, e.g. a window 100..900 and an up at x 300 gives
     * (300 - 100) / 800 = 0.25. It only reports the value; currentProgress is not changed here.
     */
    private void onSingleTab(float x) {
        float progress = (x - selectRange.left) / selectRange.width();
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onProgressChanged(BgmSelectRangeView.this, progress, true);
        }
    }

    private void checkFlip(float speedX) {
        // The finger velocity is negated because the strip moves opposite to currentPos; the fling
        // is bounded by 0..maxRange and computeScroll then clamps to maxRange minus the window
        // width. checkFinish starts the Handler loop that reports stop when it ends.
        scroller.fling((int) currentPos, 0, -(int) speedX, 0, 0, (int) maxRange, 0, 0);
        checkFinish();
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending poll so the Handler stops calling the listener after detach.
        handler.removeMessages(1001);
    }

    private void checkFinish() {
        handler.sendEmptyMessage(1001);
    }

    /**
     * Last x used for a move delta; set on down and advanced by each move that changes a position.
     */
    float downX;

    /**
     * Thumb drag: the thumb follows the finger and the strip is mapped from it, e.g. track 904,
     * strip 3200 and thumb at 226 put currentPos at 800.
     */
    private void processTouchSeekBarMove(MotionEvent event) {
        final float posX = event.getX();
        seekBarCurrentPos += posX - downX;
        checkSeekPos();
        currentPos = seekBarCurrentPos / seekBarMaxRange * maxRange;
        checkPos();
        postInvalidate();
        downX = posX;
    }

    /**
     * Clamps the thumb and reports start and end fractions on every call, flings included; e.g. a
     * thumb 226 wide at 226 on a 904 track reports 0.25 and 0.5.
     */
    private void checkSeekPos() {
        if (seekBarCurrentPos + seekBarWidth > seekBarMaxRange) {
            seekBarCurrentPos = seekBarMaxRange - seekBarWidth;
        } else if (seekBarCurrentPos < 0) {
            seekBarCurrentPos = 0;
        }
        if (onSeekBarChangeListener != null) {
            float start = seekBarCurrentPos * 1f / seekBarMaxRange;
            float end = (seekBarCurrentPos + seekBarWidth) * 1f / seekBarMaxRange;
            onSeekBarChangeListener.onSelectRangeChange(BgmSelectRangeView.this, start, end);
        }
    }

    /**
     * Window drag: nothing moves until the finger is more than touchSlop from the down point, and
     * the first move past it applies the whole distance since down because downX only advances
     * once dragging. The strip follows the finger, so currentPos falls as the finger goes right,
     * and the thumb is mapped from currentPos.
     */
    private void processTouchSelectRangeMove(MotionEvent event) {
        final float posX = event.getX();
        if (!startDragSelectRange && Math.abs(posX - downX) > touchSlop) {
            startDragSelectRange = true;
            if (onSeekBarChangeListener != null)
                onSeekBarChangeListener.onStartTrackingTouch(BgmSelectRangeView.this);
        }
        if (startDragSelectRange) {
            currentPos -= posX - downX;
            checkPos();
            seekBarCurrentPos = currentPos / maxRange * seekBarMaxRange;
            checkSeekPos();
            postInvalidate();
            downX = posX;
        }
    }

    /**
     * Keeps the strip covering the window: with strip 3200 and window 800, currentPos stays within
     * 0..2400.
     */
    private void checkPos() {
        if (currentPos + selectRange.width() > maxRange) {
            currentPos = maxRange - selectRange.width();
        } else if (currentPos < 0) {
            currentPos = 0;
        }
    }

    @Override
    public void computeScroll() {
        // Runs during draw while the fling lasts; each step clamps, mirrors the position onto the
        // thumb, and postInvalidate asks for the next step.
        if (scroller.computeScrollOffset()) {
            currentPos = scroller.getCurrX();
            checkPos();
            seekBarCurrentPos = currentPos / maxRange * seekBarMaxRange;
            checkSeekPos();
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            calculateSize(w, h);
        }

    }

    private void calculateSize(float w, float h) {
        // The window spans 10%..90% of the width and the bottom 70% of the height, e.g. 1000 x 200
        // gives 100, 60, 900, 200.
        selectRange.set(w * 0.1f, h - h * 0.7f, w - w * 0.1f, h);
        seekBarMaxRange = w - seekBarPadding * 2;

        // Duration geometry waits until setDuration has given a positive total.
        if (totalDuration > 0) {
            calculateSizeByDuration();
        }
    }

    public void setDuration(long totalDuration, long selectDuration) {
        // Both positions reset to the track start. Before layout the size is 0, so the geometry is
        // left to onSizeChanged, which recomputes it because totalDuration is set by then.
        currentPos = 0;
        seekBarCurrentPos = 0;
        this.totalDuration = totalDuration;
        this.selectDuration = selectDuration;
        if (getWidth() != 0 && getHeight() != 0)
            calculateSize(getWidth(), getHeight());
        postInvalidate();
    }

    public void setProgress(long currentPosition) {
        // Maps a time on the whole track to a fraction of the window: total 60000, track 904,
        // thumb at 678 and 226 wide, time 50000 gives (753.3 - 678) / 226 ≈ 0.33.
        currentProgress = (currentPosition * 1f / totalDuration * seekBarMaxRange - seekBarCurrentPos) / seekBarWidth;
        postInvalidate();
    }

    public void startProgress() {
        // Any earlier animator is cancelled first so two never write currentProgress together.
        stopProgress();

        progressAnim = ValueAnimator.ofFloat(0, 1f);
        // Sweeps the marker across the window over selectDuration plus 1000 ms.
        progressAnim.setDuration(selectDuration + 1000);
        progressAnim.addUpdateListener((animation) -> {
            currentProgress = (float) animation.getAnimatedValue();
            postInvalidate();
        });
        progressAnim.start();
    }

    /**
     * Cancels and drops the animator; currentProgress keeps its last value, so the marker stays
     * where it stopped.
     */
    public void stopProgress() {
        if (progressAnim != null) {
            if (progressAnim.isRunning()) {
                progressAnim.cancel();
            }
            progressAnim = null;
        }
    }

    private void calculateSizeByDuration() {
        //当前时间和总时间具体大小关系
        maxRange = (totalDuration * 1f / selectDuration) * selectRange.width();
        currentPos = seekBarCurrentPos / seekBarMaxRange * maxRange;
        checkPos();

        //选择时间在整个时间占比
        seekBarWidth = selectDuration * 1f / totalDuration * seekBarMaxRange;
    }

    private final Random random = new Random();

    /**
     * Random bar height between 20% and 40% of the view height; drawSelectRange centres it in the
     * window, e.g. height 200 and offset 60 give topOffset (140 - 60) / 2 = 40.
     */
    private float getOffset() {
        float min = getHeight() * 0.2f;
        float max = getHeight() * 0.4f;
        return random.nextFloat() * (max - min) + min;
    }

    /**
     * Top inset per bar index, filled lazily so each bar keeps its random height across redraws,
     * scrolling and setDuration.
     */
    SparseArray<Float> heightMap = new SparseArray<>();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The seek bar is drawn first, the strip with outline and dimming next, and the marker on
        // top.
        drawSeekBar(canvas);
        drawSelectRange(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // Clamped so the whole marker stays inside the window.
        float x = currentProgress * selectRange.width() + selectRange.left;
        if (frequencyWidth + x > selectRange.right) {
            x = selectRange.right - frequencyWidth;
        }
        if (x < selectRange.left) {
            x = selectRange.left;
        }
        canvas.drawRoundRect(x, selectRange.top, x + frequencyWidth, selectRange.bottom, frequencyWidth, frequencyWidth, progressPaint);

    }

    private void drawSeekBar(Canvas canvas) {
        final int seekBagRadius = STools.dip2px(6);
        seekBarPaint.setColor(SEEK_BAG_COLOR);
        seekBarPaint.setAlpha(50);
        // The full-width track goes first, then the thumb over it at seekBarCurrentPos.
        canvas.drawRoundRect(seekBarPadding, 0, getWidth() - seekBarPadding, seekBarHeight, seekBagRadius, seekBagRadius, seekBarPaint);
        seekBarPaint.setColor(Color.WHITE);
        seekBarPaint.setAlpha(255);
        canvas.drawRoundRect(seekBarPadding + seekBarCurrentPos, 0, seekBarPadding + seekBarCurrentPos + seekBarWidth, seekBarHeight, seekBagRadius, seekBagRadius, seekBarPaint);

    }

    private void drawSelectRange(Canvas canvas) {
        // Slots are frequencyWidth wide and alternate bar (odd index) and gap (even index), with
        // index 1 at the strip's left edge; drawing stops at the strip's end or the view's right
        // edge.
        float offsetX = selectRange.left - currentPos;
        float stopX = offsetX + maxRange;
        if (stopX > getWidth()) {
            stopX = getWidth();
        }
        int index = 1;
        // When the strip starts left of the view, whole bar-gap pairs are skipped while each slot
        // keeps the index of its place in the strip, so cached heights follow the content: width
        // 18 and offsetX -100 skip 2 pairs, leaving offsetX -28 and index 5, where slot 5 sits
        // (-100 + 4 × 18).
        if (offsetX < 0) {
            index = Math.abs((int) (offsetX / (frequencyWidth * 2)));
            offsetX = offsetX % (frequencyWidth * 2);
            index = index * 2 + 1;
            if (index == 0) {
                index = 1;
            }
        }
        while (offsetX <= stopX) {
            if (index % 2 != 0) {
                frequencyPaint.setColor(Color.WHITE);
                float topOffset;
                if (heightMap.indexOfKey(index) >= 0) {
                    topOffset = heightMap.get(index);
                } else {
                    topOffset = (selectRange.height() - getOffset()) / 2;
                    heightMap.put(index, topOffset);
                }
                float width = frequencyWidth;
                // The last bar is cut at stopX.
                if (offsetX + width > stopX) {
                    width = stopX - offsetX;
                }
                canvas.drawRoundRect(offsetX, selectRange.top + topOffset, offsetX + width,
                        selectRange.bottom - topOffset, STools.dip2px(5), STools.dip2px(5), frequencyPaint);
            }
            offsetX += frequencyWidth;
            index++;
        }


        // The outline is inset by half its stroke so it lies wholly inside the window.
        canvas.drawRect(selectRange.left + frequencyWidth / 2, selectRange.top + frequencyWidth / 2,
                selectRange.right - frequencyWidth / 2, selectRange.bottom - frequencyWidth / 2, selectRangePaint
        );

        // Dims the strip left and right of the window; setColor(WHITE) in the next bar pass
        // restores full alpha.
        frequencyPaint.setColor(Color.BLACK);
        frequencyPaint.setAlpha(125);
        canvas.drawRect(0, selectRange.top, selectRange.left, selectRange.bottom, frequencyPaint);
        canvas.drawRect(selectRange.right, selectRange.top, getWidth(), selectRange.bottom, frequencyPaint);

    }


    /**
     * Start of the selection in the units of the durations: thumb 678 on a 904 track with total
     * 60000 gives 45000.
     */
    public long getCurrentStartDuration() {
        return (long) (seekBarCurrentPos / seekBarMaxRange * totalDuration);
    }

    public interface OnSeekBarChangeListener {
        void onStopTrackingTouch(BgmSelectRangeView seekBar);

        void onStartTrackingTouch(BgmSelectRangeView seekBar);

        /**
         * 选择范围改变
         *
         * @param offset    起点占比 0~1
         * @param endOffset 终点占比 0~1
         */
        void onSelectRangeChange(BgmSelectRangeView seekBar, float offset, float endOffset);

        /**
         * fromUser is true from onSingleTab, the only caller here.
         */
        void onProgressChanged(BgmSelectRangeView selectRangeView, float progress, boolean fromUser);
    }
}
