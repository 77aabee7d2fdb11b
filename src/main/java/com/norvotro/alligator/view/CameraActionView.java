/*
 * Custom shutter button that draws an outer ring, an inner disc or mode icon, a clockwise progress
 * arc, and a stop square or cancel icon, and turns touches into record start, record stop and zoom
 * events for a GestureActionListener. Touch down starts recording and animates the rings to their
 * recording size; release stops it, except in record-only modes, where release before the mode's
 * minimum time leaves recording running until a second press. The caller drives progress by
 * passing the elapsed time to onProgressChange, and can use getRefreshProgressTime as its tick
 * interval. Sizes, rectangles and mode bitmaps are computed in onSizeChanged and read by onDraw
 * through the shared DrawState.
 */
package com.norvotro.alligator.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.ArgbEvaluator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvotro.alligator.R;
import com.norvotro.alligator.camera.CameraMode;

/**
 * 处理滑动，缩放相机
 */

@SuppressLint("RestrictedApi")
public class CameraActionView extends View {

    //按钮动画时间
    private static final int ANIM_TIME = 200;
    //内部button默认颜色
    private static final int DEFAULT_INNER_COLOR = 0xFFFFFFFF;
    //外部圆圈颜色
    private static final int DEFAULT_OUT_COLOR = 0x99E6E6E6;
    //进度条宽度
    private static final float DEFAULT_PROGRESS_WIDTH = 10;
    //进度条默认颜色
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF0B63E6;

    //默认内部缩放比例
    private static final float INNER_DEFAULT_SCALE = 0.5F;
    //录制内部缩放比例
    private static final float INNER_RECORD_SCALE = 0.35F;
    //默认外部缩放比例
    private static final float OUT_DEFAULT_SCALE = 0.65F;
    //录制外部缩放比例
    private static final float OUT_RECORD_SCALE = 1.0F;
    //停止录制按钮比例
    private static final float STOP_BUTTON_SCALE = 0.14F;
    //最大录制时间(毫秒)
    private static final int MAX_RECORD_TIME = 15 * 1000;
    //最小录制时间(毫秒)
    private static final int MIN_RECORD_TIME = 2 * 1000;

    //内部Button画笔
    private Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //外部圆圈画笔
    private Paint mOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //进度条画笔
    private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //停止按钮
    private Paint mStopButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //取消按钮
    private Drawable cancelDrawable;

    //进度条宽度
    private float progressWidth = DEFAULT_PROGRESS_WIDTH;
    //按钮动画
    ValueAnimator animator;

    private int maxRecordTime = MAX_RECORD_TIME;
    private int minRecordTime = MIN_RECORD_TIME;
    //是否正在录制
    private boolean isRecording = false;
    //只录制，不需要拍照
    private boolean onlyRecord = false;

    private long currentDuration;

    private float currentProgress;

    private float innerDefaultRadius;
    private float innerRecordRadius;
    private float outDefaultRadius;
    private float outRecordRadius;
    //绘制时刷新间隔
    private int refreshTime;

    //绘制时的变量状态
    private DrawState drawState = new DrawState();

    private ArgbEvaluator argbEvaluator = ArgbEvaluator.getInstance();

    /**
     * One entry draws a solid arc; two or more draw a linear gradient across the view.
     */
    private int[] currentProgressColor = {DEFAULT_PROGRESS_COLOR};

    /**
     * Color the inner disc fades to while recording, taken from the current mode.
     */
    private int innerRecordColor = DEFAULT_INNER_COLOR;

    /**
     * Values read by onDraw, written by the animators, onSizeChanged and reset.
     */
    private class DrawState {
        int innerColor;
        int outColor;
        int stopButtonColor;
        float innerRadius;
        float outRadius;
        float alpha;
        RectF progressRect = new RectF();
        RectF stopButtonRect = new RectF();
        RectF cancelButtonRect = new RectF();
        RectF modeRects [];

        /**
         * Scales a 0..255 alpha by the fraction, e.g. 153 with alpha 0.5 gives 76.
         */
        int getAlpha(int alpha) {
            return (int) (alpha * this.alpha);
        }
    }

    /**
     * Set by a second press in record-only mode so the next release stops recording even before
     * the minimum time.
     */
    private boolean needStop = false;

    private GestureActionListener listener;

    public CameraActionView(Context context) {
        this(context, null);
    }

    public CameraActionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraActionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private LinearGradient linearGradient;

    private CameraMode currentMode = CameraMode.NORMAL;


    /**
     * Built on the first call from the view's current size and the given colors, then returned as
     * is on every later call.
     */
    private LinearGradient getLinearGradient(int[] colors) {
        if (linearGradient == null) {
            linearGradient = new LinearGradient(3, 3, getWidth() - 3, getHeight() - 3, colors, null, Shader.TileMode.CLAMP);
        }
        return linearGradient;
    }

    private void init() {
        mInnerPaint.setStyle(Paint.Style.FILL);
        mOutPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(progressWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mStopButtonPaint.setStyle(Paint.Style.FILL);

        // At this point the view has no size, so the refresh step calculation exits early;
        // onSizeChanged repeats it.
        checkModeResource();

        drawState.innerColor = DEFAULT_INNER_COLOR;
        drawState.outColor = DEFAULT_OUT_COLOR;
        drawState.stopButtonColor = DEFAULT_INNER_COLOR;
        drawState.alpha = 1;

        cancelDrawable = getResources().getDrawable(R.drawable.ic_action_cancel);

        // One slot per mode, indexed by ordinal; modes without a default drawable keep null slots
        // and onDraw shows the plain inner disc for them.
        CameraMode [] allModes = CameraMode.values();
        modeDrawable = new Drawable[allModes.length];
        drawState.modeRects = new RectF[allModes.length];
        modeBitmap = new Bitmap[allModes.length];

        for (int i = 0; i < allModes.length; i++) {
            Drawable drawable = allModes[i].getDefaultDrawable(getContext());
            if (drawable != null) {
                modeDrawable[i] = drawable;
                drawState.modeRects[i] = new RectF();
            }
        }

    }

    private Bitmap[]  modeBitmap;
    private Drawable [] modeDrawable;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // In record-only mode the first press starts recording and the second press marks
                // it to stop on release.
                if (isRecording && onlyRecord) {
                    //录制按钮，第二次要停止录制
                    needStop = true;
                }
                actionStartRecord();
                break;

            case MotionEvent.ACTION_CANCEL:
            // In NORMAL mode any release stops; in record-only mode, e.g. with a 2000 ms minimum,
            // a release at 1500 ms keeps recording.
            case MotionEvent.ACTION_UP:
                if (!onlyRecord) {
                    actionStopRecord();
                } else if (isThanMinTime() || needStop) {
                    needStop = false;
                    actionStopRecord();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to this view, so dragging above it gives negative values.
                zoomCamera((int) event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                if (event.getPointerCount() > 1) {
                    event.getX(1);
                }
                break;

        }

        return true;
    }

    private void zoomCamera(int dy) {
        int [] location = new int[2];
        getLocationInWindow(location);
        // Only upward drags above the view's top edge zoom.
        if (dy > 0) {
            return;
        }
        // About one fifth of the view's top in the window, e.g. top 1500 gives 1500 - 1200 = 300,
        // and dy -150 reports 0.5; drags at or past -300, or a top of 0, report nothing.
        int maxUpDistance =  location[1] - location[1] * 4 / 5;
        if (dy > -maxUpDistance && dy < 0) {
            if (listener != null) {
                listener.zoomCamera(Math.abs(dy * 1.0F/maxUpDistance));
            }
        }
    }


    /**
     * Spreads maxRecordTime over the arc length so each tick grows the arc by about one pixel,
     * e.g. width 200 gives 628 px and 15000 / 628 = 23 ms; results below 1 are raised to 1.
     */
    private void calculateProgressRefreshStep() {
        if (drawState.progressRect.width()/2 == 0) {
            return;
        }

        refreshTime = (int) (maxRecordTime/( (drawState.progressRect.width()/2.0F * 6.28F)));

        if (refreshTime <= 0) {
            refreshTime = 1;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre of the view.
        int x = getWidth() >> 1;
        int y = getHeight() >> 1;
        mOutPaint.setColor(drawState.outColor);
        // setColor resets alpha from the color each frame, so scaling it here does not compound
        // between frames.
        mOutPaint.setAlpha(drawState.getAlpha(mOutPaint.getAlpha()));

        canvas.drawCircle(x, y, drawState.outRadius, mOutPaint);
        // While idle, a mode with a bitmap shows it in place of the inner disc; the untranslated
        // canvas is not needed after this since the later blocks only draw while recording.
        if(modeBitmap[currentMode.ordinal()] != null && !isRecording){
            canvas.translate(drawState.modeRects[currentMode.ordinal()].left, drawState.modeRects[currentMode.ordinal()].top);
            canvas.drawBitmap(modeBitmap[currentMode.ordinal()], 0, 0, null);

        } else {
            mInnerPaint.setColor(drawState.innerColor);
            mInnerPaint.setAlpha(drawState.getAlpha(mInnerPaint.getAlpha()));
            canvas.drawCircle(x, y, drawState.innerRadius, mInnerPaint);
        }


        if (isRecording) {
            mProgressPaint.setShader(null);
            if (currentProgressColor.length == 1) {
                mProgressPaint.setColor(currentProgressColor[0]);
            } else if (currentProgressColor.length > 1) {
                mProgressPaint.setShader(getLinearGradient(currentProgressColor));
            }
            float halfProgressWidth = progressWidth/2;
            // Starts at 12 o'clock (-90) and sweeps clockwise, e.g. progress 0.25 sweeps 90
            // degrees; the half-stroke inset keeps the stroke inside the outer circle.
            canvas.drawArc(x - drawState.outRadius + halfProgressWidth, y - drawState.outRadius + halfProgressWidth, x + drawState.outRadius - halfProgressWidth, y + drawState.outRadius - halfProgressWidth, -90, currentProgress * 360, false, mProgressPaint);
        }

        if (isRecording) {
            // Before the minimum time a cancel icon shows; after it a stop square with corners of
            // 15% of its width.
            if(isThanMinTime()){
                //绘制停止按钮
                mStopButtonPaint.setColor(drawState.stopButtonColor);

                float radius = drawState.stopButtonRect.width() * 0.15f;
                canvas.drawRoundRect(drawState.stopButtonRect, radius , radius, mStopButtonPaint);
            }else {
                //绘制取消按钮
                canvas.translate(drawState.cancelButtonRect.left, drawState.cancelButtonRect.top);
                cancelDrawable.setBounds(0,0,cancelDrawable.getIntrinsicWidth(), cancelDrawable.getIntrinsicHeight());
                cancelDrawable.draw(canvas);
            }
        }

    }

    public void switchMode(CameraMode newMode) {
        currentMode = newMode;
        // Every mode other than NORMAL records only, which changes how release is handled.
        if (currentMode != CameraMode.NORMAL) {
            onlyRecord = true;
        }else {
            onlyRecord = false;
        }
        checkModeResource();

        postInvalidate();
    }

    public CameraMode getCurrentMode() {
        return currentMode;
    }

    private void checkModeResource() {
        // Reloads the mode's colors and time limits, then recomputes the refresh step for the new
        // maximum.
        innerRecordColor = currentMode.getRecordColor(getContext());
        // NORMAL mode's Color.WHITE is the same white as DEFAULT_INNER_COLOR.
        if (innerRecordColor == Color.WHITE) {
            innerRecordColor = DEFAULT_INNER_COLOR;
        }
        currentProgressColor = currentMode.getProgressColor(getContext());

        maxRecordTime = currentMode.getMaxRecordTime();
        minRecordTime = currentMode.getMinRecordTime();
        calculateProgressRefreshStep();
    }

    public void onProgressChange(long duration) {
        currentDuration = duration;
        // Fraction of the mode's maximum, e.g. 7500 of 15000 ms gives 0.5, a half circle.
        currentProgress = duration * 1.0F / maxRecordTime;
        postInvalidate();
    }

    /**
     * Milliseconds per pixel of arc; stays 0 until a size is known.
     */
    public int getRefreshProgressTime() {
        return refreshTime;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void stopRecord() {
        actionStopRecord();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Radii use the shorter side, e.g. 200 gives inner 50 idle and 35 recording, and outer 65
        // idle and 100 recording.
        int minWidth = Math.min(w,h);

        innerDefaultRadius = ((int)(minWidth * INNER_DEFAULT_SCALE)) >> 1;
        outDefaultRadius = ((int)(minWidth * OUT_DEFAULT_SCALE)) >> 1;

        innerRecordRadius = ((int)(minWidth * INNER_RECORD_SCALE)) >> 1;
        outRecordRadius = ((int)(minWidth * OUT_RECORD_SCALE)) >> 1;

        drawState.innerRadius = innerDefaultRadius;
        drawState.outRadius = outDefaultRadius;

        float halfProgressWidth = progressWidth/2;
        // Inset by half the stroke so the arc fits inside the view.
        drawState.progressRect.set(halfProgressWidth, halfProgressWidth, w - halfProgressWidth, h - halfProgressWidth);

        calculateProgressRefreshStep();

        // E.g. 200 * 0.14 = 28, halved to 14, giving a 28 px square centred in the view.
        int stopButtonRadius = (int) (minWidth * STOP_BUTTON_SCALE) >> 1;


        drawState.stopButtonRect.set(w/2 - stopButtonRadius, h/2 - stopButtonRadius, w/2 + stopButtonRadius, h/2 + stopButtonRadius);

        calculateDrawableRect(cancelDrawable, w, h, drawState.cancelButtonRect);
        for (int i = 0; i < modeDrawable.length; i++) {
            if (modeDrawable[i] != null) {
                // Bitmaps are rebuilt on every size change with the idle inner radius, so they
                // cover the inner disc exactly.
                modeBitmap[i] = generateBitmap(modeDrawable[i], innerDefaultRadius);
                calculateDrawableRect(modeBitmap[i], w, h, drawState.modeRects[i]);
            }
        }
    }

    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Paints a white disc, cuts a transparent hole the size of the icon in its centre, then draws
     * the icon into the hole; a null drawable or zero radius returns null, which makes onDraw fall
     * back to the disc.
     */
    private Bitmap generateBitmap(Drawable drawable, float radius) {
        if (drawable == null) {
            return null;
        }
        if (radius == 0) {
            return null;
        }
        //白色圆形，中间挖空后绘制图标
        Bitmap bitmap = Bitmap.createBitmap((int) radius * 2, (int) radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setColor(0xFFFFFFFF);
        bitmapPaint.setXfermode(null);

        canvas.drawCircle(radius, radius, radius, bitmapPaint);

        // SRC_OUT keeps the source only where the destination is empty, so over the opaque disc
        // the rectangle is cleared to transparent.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        bitmapPaint.setColor(0xFFFFFFFF);
        bitmapPaint.setAlpha(0);
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        // Integer halving, so an odd icon size loses a pixel on the right or bottom.
        float left = radius - intrinsicWidth / 2;
        float top = radius - intrinsicHeight / 2;

        canvas.drawRect(left,top, radius + intrinsicWidth / 2, radius + intrinsicHeight / 2, bitmapPaint);
        bitmapPaint.setXfermode(null);

        drawable.setBounds(0,0, intrinsicWidth, intrinsicHeight);
        canvas.translate(left, top);
        drawable.draw(canvas);
        canvas.setBitmap(null);

        return bitmap;

    }

    /**
     * Centres a rectangle of the drawable's intrinsic size on the view centre.
     */
    private void calculateDrawableRect(Drawable drawable, int viewWidth, int viewHeight, RectF resultRect) {
        if(drawable != null && resultRect != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            resultRect.set(viewWidth/2 - intrinsicWidth/2, viewHeight/2 - intrinsicHeight/2, viewWidth/2 + intrinsicWidth/2, viewHeight/2 + intrinsicHeight/2);
        }
    }

    private void calculateDrawableRect(Bitmap bitmap, int viewWidth, int viewHeight, RectF resultRect) {
        if(bitmap != null && resultRect != null) {
            int intrinsicWidth = bitmap.getWidth();
            int intrinsicHeight = bitmap.getHeight();

            resultRect.set(viewWidth/2 - intrinsicWidth/2, viewHeight/2 - intrinsicHeight/2, viewWidth/2 + intrinsicWidth/2, viewHeight/2 + intrinsicHeight/2);
        }
    }



    /**
     * True once the reported duration reaches the mode's minimum, inclusive.
     */
    private boolean isThanMinTime() {
        return currentDuration >= minRecordTime;
    }


    private void actionStartRecord() {
        // Repeat presses return here, so the listener sees only one onTouchDown per recording.
        if (isRecording) {
            return;
        }
        isRecording = true;
        if (listener != null) {
            listener.onTouchDown();
        }
        zoomToRecord();
    }

    private void actionStopRecord() {
        if (!isRecording) {
            return;
        }

        // The listener is told before reset clears the duration, progress and radii.
        if(listener != null) {
            listener.onTouchUp();
        }
        reset();
        isRecording = false;
        zoomToDefault();
    }

    public void reset() {
        drawState.innerColor = DEFAULT_INNER_COLOR;
        drawState.outColor = DEFAULT_OUT_COLOR;
        drawState.stopButtonColor = DEFAULT_INNER_COLOR;
        drawState.innerRadius = innerDefaultRadius;
        drawState.outRadius = outDefaultRadius;
        drawState.alpha = 1;
        currentProgress = 0;
        currentDuration = 0;
        isRecording = false;
        postInvalidate();
    }

    private void zoomToRecord() {
        // Continuing from a running animation's value avoids a jump when a press interrupts the
        // shrink animation.
        float currentAnimVlue = 0;
        if(animator!=null && animator.isRunning()) {
            currentAnimVlue = (float) animator.getAnimatedValue();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(currentAnimVlue, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                // Linear interpolation, e.g. value 0.5 between 50 and 35 gives 42.5.
                drawState.innerRadius = innerDefaultRadius + (innerRecordRadius - innerDefaultRadius) * value;
                drawState.outRadius = outDefaultRadius + (outRecordRadius - outDefaultRadius) * value;
                drawState.innerColor = (int) argbEvaluator.evaluate(value, DEFAULT_INNER_COLOR, innerRecordColor);
                postInvalidate();
            }
        });
        animator.setDuration(ANIM_TIME);
        animator.start();
    }

    private void zoomToDefault() {
        // Starts from the full recording state unless a grow animation is still running.
        float currentAnimVlue = 1;
        if(animator!=null && animator.isRunning()) {
            currentAnimVlue = (float) animator.getAnimatedValue();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(currentAnimVlue,0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                drawState.innerRadius = innerDefaultRadius + (innerRecordRadius - innerDefaultRadius) * value;
                drawState.outRadius = outDefaultRadius + (outRecordRadius - outDefaultRadius) * value;
                drawState.innerColor = (int) argbEvaluator.evaluate(value, DEFAULT_INNER_COLOR, innerRecordColor);
                postInvalidate();
            }
        });
        animator.setDuration(ANIM_TIME);
        animator.start();
    }

    public void setGestureActionListener(GestureActionListener listener) {
        this.listener = listener;
    }



    /**
     * Receives press, release and zoom events from this view.
     */
    public interface GestureActionListener {

        void onTouchDown();

        void onTouchUp();
        //变化比例0-1
        void zoomCamera(float changePercent);
    }

    public boolean isTap() {
        // Under 150 ms of reported duration counts as a tap.
        return currentDuration < 150;
    }
}
