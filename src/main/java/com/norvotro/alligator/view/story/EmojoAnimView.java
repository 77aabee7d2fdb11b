/*
 * Plays a burst of emoji bitmaps that fly along curved paths from a source text view to a target
 * view, with a pulsing combo counter. Every timed step runs as a message on one Handler. The host
 * forwards touches through onTouch: a quick tap fires one burst, while holding past the long-press
 * timeout starts repeating loops that spawn items, vibrate, bump the combo count and redraw until
 * the finger lifts. Each spawned EmojoItem has its own ValueAnimator that moves it with
 * BezierEvaluator, grows then shrinks it around the view's vertical midline, and fades it out.
 * onDraw scales the shared pre-rendered bitmap to each item's size, and when a tap combo or hold
 * ends, the emoji text with its count goes to OnActionListener.
 */
package com.norvotro.alligator.view.story;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.norvotro.alligator.utils.DeviceUtils;
import com.norvotro.core.utils.STools;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class EmojoAnimView extends View {

    /**
     * Range for the combo counter text; onDraw interpolates between minSize and maxSize by
     * msgScale, so the text pulses from 18dp up to 25dp and back.
     */
    private static final float minSize = STools.dip2px(18);
    private static final float maxSize = STools.dip2px(25);
    /**
     * Pixel size every emoji is rendered at in its bitmap, and the peak size an item reaches at
     * the view's midline; onDraw scales by textSize / MAX_EMOJO_SIZE, so an item at half this size
     * is drawn at scale 0.5.
     */
    private static final int MAX_EMOJO_SIZE = STools.dip2px(60);
    /**
     * Delay in milliseconds between redraws in the DRAW_HANDLER loop.
     */
    public static final int TIME_IN_FRAME = 10;
    /**
     * Sixteen emojis cycled one per combo step when the hit emoji equals the first entry here; see
     * ContinuousHitInfo.createBitmap.
     */
    private static final List<String> EMOJO_LIST = Arrays.asList(
            "\u2764\uFE0F",
            "\uD83E\uDDE1",
            "\uD83D\uDC9C",
            "\uD83D\uDC9B",
            "\uD83D\uDC9A",
            "\uD83D\uDC99",
            "\uD83D\uDDA4",
            "\uD83D\uDC96",
            "\uD83D\uDD25",
            "\uD83D\uDCA5",
            "\u2B50\uFE0F",
            "\u2728",
            "\u26A1\uFE0F",
            "\uD83D\uDE0D",
            "\uD83E\uDD17",
            "\uD83E\uDD29"
    );

    /**
     * 短按判定
     */
    private final int TAP_TIME = ViewConfiguration.getTapTimeout() + 100;
    /*
     *长按判定
     * */
    private final int LONG_PRESS_TIME = ViewConfiguration.getLongPressTimeout();
    /**
     * 快速点击的判定
     */
    private final int CONTINUOUS_TAP_TIME = 500;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMsgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Items in flight: added by generateEmojoItem, removed when each item's animator ends,
     * iterated by onDraw. LinkedList is unsynchronized, so all three must happen on one thread.
     */
    final List<EmojoItem> emojoItemList = new LinkedList<>();
    /**
     * Single handler for every timed step; loops are stopped by removing their message codes
     * individually.
     */
    private final Handler generateHandler = new GenerateHandler();
    /**
     * Emoji of the previous tap or hold; onTabEvent compares against it to decide whether a tap
     * continues a combo.
     */
    private String emojo;
    /**
     * Bitmap given to newly spawned items; replaced on each combo step, while items spawned
     * earlier keep the bitmap they received.
     */
    private Bitmap emojoBitmap;
    /**
     * Combo steps in the current tap combo or hold; zero means a fresh burst, for which
     * generateEmojoItem spawns 24 items instead of 5.
     */
    private AtomicInteger continuousHitCounter = new AtomicInteger();

    // 获取投掷起点和终点的位置
    private LocationGet locationGet = new DefaultLocation();
    /**
     * Matrix, paint and rect reused across onDraw calls; the matrix is reset per item and bounds
     * is overwritten by getTextBounds.
     */
    private Matrix matrix = new Matrix();
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect bounds = new Rect();

    public EmojoAnimView(Context context) {
        super(context);
        init();
    }

    public EmojoAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojoAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Sets mPaint up to render emojis at MAX_EMOJO_SIZE into bitmaps, and mMsgPaint for the bold,
     * stroked combo counter whose size onDraw sets each frame.
     */
    private void init() {
        mPaint.setTextSize(MAX_EMOJO_SIZE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);

        mMsgPaint.setAntiAlias(true);
        mMsgPaint.setColor(Color.WHITE);
        mMsgPaint.setFakeBoldText(true);
        mMsgPaint.setStrokeWidth(5);
        mMsgPaint.setTypeface(Typeface.DEFAULT);
        mMsgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Replaces how the source and target views are located; DefaultLocation gives screen
     * coordinates, ParentLocation coordinates within the parent.
     */
    public void setLocationGet(LocationGet locationGet) {
        this.locationGet = locationGet;
    }

    /**
     * 处理外部传入的触摸事件，区分短按和长按
     */
    public void onTouch(MotionEvent event, TextView textView, View targetView, RecyclerView recyclerView) {
        // DOWN schedules a long press, MOVE cancels it once the finger strays more than 100 px on
        // either axis, UP within TAP_TIME counts as a tap, and a later UP or CANCEL ends the hold,
        // sending its message only if the long press actually fired.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = event.getX();
                lastDownY = event.getY();
                downTime = System.currentTimeMillis();
                onLongPressEvent(textView, targetView, recyclerView);
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                if (Math.abs(currentX - lastDownX) > 100 || Math.abs(currentY - lastDownY) > 100) {
                    generateHandler.removeMessages(GenerateHandler.LONG_PRESS_HANDLER);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Measured from DOWN; an UP between TAP_TIME and the long-press timeout is neither
                // tap nor hold, so it only removes the pending long press.
                if (System.currentTimeMillis() - downTime <= TAP_TIME) {
                    onTabEvent(textView, targetView);
                } else {
                    if (isLongPress) {
                        isLongPress = false;
                        sendMessage(hitInfo);
                    }
                    generateHandler.removeMessages(GenerateHandler.LONG_PRESS_HANDLER);
                    endContinuousHit();
                }
                // Returns touch interception to the RecyclerView, which interceptTouchEvent takes
                // over during a hold.
                recyclerView.requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isLongPress) {
                    isLongPress = false;
                    sendMessage(hitInfo);
                }
                generateHandler.removeMessages(GenerateHandler.LONG_PRESS_HANDLER);
                endContinuousHit();
                recyclerView.requestDisallowInterceptTouchEvent(false);
                break;
        }
    }

    /**
     * Queues the hold's final message for immediate dispatch; SEND_MESSAGE_HANDLER reads the count
     * that continuousHitEvent stored on info.
     */
    private void sendMessage(ContinuousHitInfo info){
        Message message = Message.obtain();
        message.obj = info;
        message.what = GenerateHandler.SEND_MESSAGE_HANDLER;
        generateHandler.sendMessage(message);
    }

    /**
     * Captures start, end, sizes and emoji at DOWN time and posts them to fire after the system
     * long-press timeout unless MOVE, UP or CANCEL removes the message first. Both LocationGet
     * implementations return the same array, so the start point is copied into a PointF before the
     * second getLocation call.
     */
    private void onLongPressEvent(TextView textView, View targetView, RecyclerView recyclerView) {
        ContinuousHitInfo hitInfo = new ContinuousHitInfo();
        int[] startLocation = locationGet.getLocation(textView);
        hitInfo.mStartPoint = new PointF(startLocation[0], startLocation[1]);
        int[] endLocation = locationGet.getLocation(targetView);
        // End point is the target's centre; with integer division a 101 px wide target adds 50.
        // The end size is half the target's width in pixels.
        hitInfo.mEndPoint = new PointF(endLocation[0] + targetView.getWidth() / 2, endLocation[1] + targetView.getHeight() / 2);
        hitInfo.mStartTextSize = textView.getPaint().getTextSize();
        hitInfo.mEndTextSize = targetView.getWidth() / 2;
        hitInfo.emojo = textView.getText().toString();
        hitInfo.parent = recyclerView;

        Message message = Message.obtain();
        message.obj = hitInfo;
        message.what = GenerateHandler.LONG_PRESS_HANDLER;
        generateHandler.sendMessageDelayed(message, LONG_PRESS_TIME);
    }

    /**
     * Position and time of the last DOWN, used to reject drift in MOVE and to classify UP as a
     * tap.
     */
    private long downTime;
    private float lastDownX;
    private float lastDownY;

    /**
     * Runs one burst per tap. Same-emoji taps under CONTINUOUS_TAP_TIME apart form a combo:
     * counter and bitmap are kept and the previously scheduled send is removed, so only the last
     * tap's message goes out. That send waits 510 ms, longer than the 500 ms window, so a
     * following tap can always cancel it in time; three quick taps send one message with count 3.
     */
    private void onTabEvent(TextView textView, View targetView) {
        generateHandler.removeMessages(GenerateHandler.CLEAR_MSG);
        generateHandler.removeMessages(GenerateHandler.LONG_PRESS_HANDLER);

        ContinuousHitInfo hitInfo = new ContinuousHitInfo();
        int[] startLocation = locationGet.getLocation(textView);
        hitInfo.mStartPoint = new PointF(startLocation[0], startLocation[1]);
        int[] endLocation = locationGet.getLocation(targetView);
        hitInfo.mEndPoint = new PointF(endLocation[0] + targetView.getWidth() / 2, endLocation[1] + targetView.getHeight() / 2);
        hitInfo.mStartTextSize = textView.getPaint().getTextSize();
        hitInfo.mEndTextSize = targetView.getWidth() / 2;
        hitInfo.emojo = textView.getText().toString();
        hitInfo.onlyOne = true;
        long tapTime = System.currentTimeMillis();
        // A new emoji or a gap over 500 ms starts a fresh combo, resetting the counter to zero and
        // re-rendering the bitmap.
        boolean resetBitmap = !hitInfo.emojo.equals(emojo) || (tapTime - lastTapTime > CONTINUOUS_TAP_TIME);
        lastTapTime = tapTime;
        if (!resetBitmap) {
            generateHandler.removeMessages(GenerateHandler.SEND_MESSAGE_HANDLER);
        }

        startContinuousHit(hitInfo, resetBitmap);

        // Clears the combo text after 300 ms, the length of one text pulse; the next tap removes
        // this first so the text stays up during a combo.
        generateHandler.sendEmptyMessageDelayed(GenerateHandler.CLEAR_MSG, 300);

        Message message = Message.obtain();
        message.obj = hitInfo;
        message.what = GenerateHandler.SEND_MESSAGE_HANDLER;
        generateHandler.sendMessageDelayed(message, 510);
    }

    /**
     * Stops the spawn, vibration and counter loops and hides the combo text; redrawing continues
     * so items already in flight finish, and the last item's animator ends it.
     */
    private void endContinuousHit() {
        continuousText.setLength(0);

        generateHandler.removeMessages(GenerateHandler.GENERATE_HANDLER);
        generateHandler.removeMessages(GenerateHandler.VIBRATOR_HANDLER);
        generateHandler.removeMessages(GenerateHandler.CONTINUOUS_HIT_HANDLER);
    }

    /**
     * Time of the previous tap, for the 500 ms combo window.
     */
    private long lastTapTime;

    /**
     * Stops every repeating loop so the handler stops posting work for a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        endContinuousHit();
        generateHandler.removeMessages(GenerateHandler.LONG_PRESS_HANDLER);
        generateHandler.removeMessages(GenerateHandler.DRAW_HANDLER);
    }

    /**
     * Set when the delayed long press fires, so UP and CANCEL know a hold happened and must send
     * its message.
     */
    private boolean isLongPress;

    /**
     * Hit currently animating; replaced by each tap or long press and read by the handler loops,
     * onDraw and every in-flight item's update listener.
     */
    private ContinuousHitInfo hitInfo;

    /**
     * Makes info the current hit and starts the four loops once each; onlyOne decides whether they
     * repeat. GENERATE_HANDLER is posted before CONTINUOUS_HIT_HANDLER, so the first spawn after a
     * reset still sees counter zero and sends 24 items before the counter reaches 1.
     */
    private void startContinuousHit(ContinuousHitInfo hitInfo, boolean resetBitmap) {
        if (hitInfo == null) {
            return;
        }
        this.hitInfo = hitInfo;
        // Only a fresh combo resets the count and renders the emoji; a continued tap keeps the
        // bitmap from the last counter step.
        if (resetBitmap) {
            continuousHitCounter.set(0);
            emojoBitmap = hitInfo.createBitmap(continuousHitCounter.get());
        }
        this.emojo = hitInfo.emojo;
        generateHandler.sendEmptyMessage(GenerateHandler.GENERATE_HANDLER);
        generateHandler.sendEmptyMessage(GenerateHandler.DRAW_HANDLER);
        generateHandler.sendEmptyMessage(GenerateHandler.VIBRATOR_HANDLER);
        generateHandler.sendEmptyMessage(GenerateHandler.CONTINUOUS_HIT_HANDLER);
    }

    /**
     * Receives the final text of each tap combo or hold.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    private OnActionListener onActionListener;

    /**
     * Draws each item's bitmap scaled by textSize / MAX_EMOJO_SIZE at its current point, then the
     * combo counter; with MAX_EMOJO_SIZE 180 px, an item at 45 px is drawn at scale 0.25.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (EmojoItem item : emojoItemList) {
            if (item.bitmap == null) {
                continue;
            }
            float left = item.currentPoint.x;
            float top = item.currentPoint.y;
            // Keeps a full MAX_EMOJO_SIZE width inside the view regardless of the item's scale: in
            // a 1000 px view at 180 px, left 900 becomes 820, and a negative left becomes 0.
            if (left + mPaint.getTextSize() > getWidth()) {
                left -= (left + mPaint.getTextSize() - getWidth());
            }
            if (left < 0) {
                left = 0;
            }
            float r = item.textSize / MAX_EMOJO_SIZE;
            matrix.reset();
            matrix.postScale(r, r);
            matrix.postTranslate(left, top);
            bitmapPaint.setAlpha(item.alpha);
            canvas.drawBitmap(item.bitmap, matrix, bitmapPaint);
        }

        if (continuousText.length() > 0 && hitInfo != null) {
            String contentText = continuousText.toString();

            // msgScale runs 0 to 1 and back during a pulse, so the size spans minSize to maxSize.
            float textSize = minSize + (maxSize - minSize) * msgScale;
            mMsgPaint.setTextSize(textSize);
            mMsgPaint.getTextBounds(contentText, 0, continuousText.length(), bounds);

            // Centres the string by its measured bounds, then draws one character at a time,
            // stepping a fixed textSize - 30 px per character instead of each glyph's width.
            float offsetX = (getWidth() / 2 - bounds.width() / 2);
            // Baseline sits 74dp above the view's bottom.
            float textY = getHeight() - STools.dip2px(74);
            for (int i = 0; i < continuousText.length(); i++) {
                String charStr = String.valueOf(contentText.charAt(i));
                canvas.drawText(charStr, offsetX, textY, mMsgPaint);
                offsetX += textSize - 30;
            }
        }
    }

    /**
     * Once a hold starts, stops the RecyclerView from taking the gesture as a scroll; UP and
     * CANCEL in onTouch release it.
     */
    private void interceptTouchEvent() {
        if (hitInfo != null && hitInfo.parent != null) {
            hitInfo.parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Advances the combo and stores the new count on the current hit for its eventual message. The
     * first step of a tap combo shows no counter text, so a single tap draws no ×01, while a
     * second quick tap shows ×02.
     */
    private void continuousHitEvent() {
        int count = continuousHitCounter.incrementAndGet();
        if (hitInfo != null) {
            hitInfo.count = count;
        }
        if (hitInfo != null && hitInfo.onlyOne && count == 1) {
            return;
        }

        startTextAnim(count);
    }

    /**
     * Shared easing for every text pulse; msgScale is read by onDraw on the next DRAW_HANDLER
     * frame.
     */
    final TextInterpolator textInterpolator = new TextInterpolator();
    final StringBuilder continuousText = new StringBuilder();
    float msgScale = 1F;
    ValueAnimator textAnimator;

    /**
     * Formats the count with at least two digits, 3 as ×03 and 12 as ×12, then restarts a 300 ms
     * pulse, cancelling any running one so msgScale has a single writer.
     */
    private void startTextAnim(int count) {
        continuousText.setLength(0);
        if (count < 10) {
            continuousText.append("×").append("0").append(count);
        } else {
            continuousText.append("×").append(count);
        }
        if (textAnimator != null && textAnimator.isRunning()) {
            textAnimator.cancel();
        }
        textAnimator = ValueAnimator.ofFloat(0, 1F);
        textAnimator.setDuration(300);
        textAnimator.setInterpolator(textInterpolator);
        textAnimator.addUpdateListener(animation -> {
            msgScale = (float) animation.getAnimatedValue();
        });
        textAnimator.start();
    }


    /**
     * Maps time to a rise and fall: decelerating from 0 to 1 over the first half, then
     * accelerating back to 0 over the second.
     */
    public class TextInterpolator implements Interpolator {
        final float factor;
        private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(0.8F);
        private final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(0.8F);

        public TextInterpolator(float factor) {
            this.factor = factor;
        }

        public TextInterpolator() {
            this(1F);
        }

        /**
         * With factor 0.8 the Android curves are 1 - (1 - x)^1.6 and x^1.6; input 0.25 gives x =
         * 0.5 and about 0.67, input 0.75 mirrors it to about 0.67, and input 0.5 reaches 1.
         */
        @Override
        public float getInterpolation(float input) {
            if (input < 0.5F) {
                return decelerateInterpolator.getInterpolation(input * 2);
            } else {
                return 1 - accelerateInterpolator.getInterpolation((input - 0.5F) * 2);
            }
        }
    }


    /**
     * Maps flight time to path fraction piecewise: the first half of time covers fractions 0 to
     * 0.5 and the second half 0.5 to 1.
     */
    public class DecelerateAccelerateInterpolator implements Interpolator {
        final float factor;

        public DecelerateAccelerateInterpolator() {
            this(1F);
        }

        public DecelerateAccelerateInterpolator(float factor) {
            this.factor = factor;
        }

        /**
         * f(x) = 1 - f(1 - x)
         * <p>
         * 当x在[0, 0.5]为减速线性内插器
         * 当x在[0.5, 1]为加速线性内插器
         */
        @Override
        public float getInterpolation(float input) {
            // With factor 0.5 the Android curves become 1 - (1 - x)^1 and x^1, both the identity,
            // so each half is linear and the output equals the input: 0.25 gives 0.5 * 0.5 = 0.25,
            // and 0.75 gives 0.5 + 0.5 * 0.5 = 0.75.
            if (input < 0.5F) {
                return new DecelerateInterpolator(0.5F).getInterpolation(input * 2) * 0.5F;
            } else {
                return 0.5F + new AccelerateInterpolator(0.5F).getInterpolation((input - 0.5F) * 2) * 0.5F;
            }
        }
    }


    /**
     * State of one tap or hold: path ends, start and end sizes, the emoji, the count to report,
     * whether it is a single tap (onlyOne), and the RecyclerView whose interception is blocked
     * during a hold.
     */
    private class ContinuousHitInfo {
        PointF mStartPoint;
        PointF mEndPoint;
        float mStartTextSize;
        float mEndTextSize;

        String emojo;
        String currentEmojo;
        Bitmap mBitmap;
        int count;
        boolean onlyOne;

        public RecyclerView parent;

        /**
         * Returns the bitmap for combo step count, drawn at MAX_EMOJO_SIZE into a square 10dp
         * larger, with the baseline at -ascent so the glyph's top meets the bitmap's top. Other
         * emojis render once and are cached; the one equal to EMOJO_LIST's first entry cycles the
         * list by count modulo 16, re-rendering only when the entry changes, so step 17 uses entry
         * 1 and step 16 entry 0.
         */
        Bitmap createBitmap(int count) {
            if (!"\u2764\uFE0F".equals(emojo)) {
                if (mBitmap == null) {
                    mBitmap = Bitmap.createBitmap(MAX_EMOJO_SIZE + STools.dip2px(10), MAX_EMOJO_SIZE + STools.dip2px(10), Bitmap.Config.ARGB_8888);
                    float baseY = 0 - mPaint.getFontMetrics().ascent;
                    Canvas canvas = new Canvas(mBitmap);
                    canvas.drawText(hitInfo.emojo, 0, baseY, mPaint);
                    canvas.setBitmap(null);
                }
            } else {
                String emojo = EMOJO_LIST.get(count % EMOJO_LIST.size());
                if (!emojo.equals(currentEmojo)) {
                    currentEmojo = emojo;
                    mBitmap = Bitmap.createBitmap(MAX_EMOJO_SIZE + STools.dip2px(10), MAX_EMOJO_SIZE + STools.dip2px(10), Bitmap.Config.ARGB_8888);
                    float baseY = 0 - mPaint.getFontMetrics().ascent;
                    Canvas canvas = new Canvas(mBitmap);
                    canvas.drawText(currentEmojo, 0, baseY, mPaint);
                    canvas.setBitmap(null);
                }
            }
            return mBitmap;
        }

        /**
         * For the cycling emoji, the message reports the last entry rendered rather than the one
         * tapped.
         */
        String getCurrentEmojo() {
            if (!"\u2764\uFE0F".equals(emojo)) {
                return emojo;
            } else {
                return currentEmojo;
            }
        }
    }


    /**
     * One flying emoji: shared bitmap, top-left drawing position, current size in pixels and alpha
     * 0 to 255, all written by its animator's update listener.
     */
    public static class EmojoItem {
        Bitmap bitmap;
        PointF currentPoint = new PointF();
        float textSize;
        int alpha;
    }

    /**
     * Runs on the looper of the thread that constructed the view; each repeating code reschedules
     * itself while the current hit is not onlyOne. Periods: redraw 10 ms, spawn 50 ms, vibration
     * 120 ms, counter 300 ms.
     */
    private class GenerateHandler extends Handler {
        /**
         * 执行下雨的动画
         */
        static final int GENERATE_HANDLER = 1;
        /**
         * 控制View的重绘
         */
        static final int DRAW_HANDLER = 2;
        /**
         * 震动器
         */
        static final int VIBRATOR_HANDLER = 3;
        /*
         * 连续点击事件
         * */
        static final int CONTINUOUS_HIT_HANDLER = 4;
        /*
         *清除消息的显示
         * */
        static final int CLEAR_MSG = 7;
        /*
         * 发送消息
         * */
        static final int SEND_MESSAGE_HANDLER = 8;
        /*
         * 长按
         * */
        static final int LONG_PRESS_HANDLER = 6;

        /**
         * Items whose animators have not ended; reaching zero stops the redraw loop.
         */
        private AtomicInteger count = new AtomicInteger(0);

        private Random random = new Random();
        private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case DRAW_HANDLER: {
                    postInvalidate();
                    // Even after a single tap this keeps running until the last item's animator
                    // removes it.
                    sendEmptyMessageDelayed(DRAW_HANDLER, TIME_IN_FRAME);
                }
                break;
                case GENERATE_HANDLER: {
                    generateEmojoItem();
                }
                break;
                case VIBRATOR_HANDLER: {
                    DeviceUtils.startVibrator(getContext());
                    // Vibrates once for a tap, and every 120 ms during a hold until
                    // endContinuousHit removes the message.
                    if (!hitInfo.onlyOne) {
                        sendEmptyMessageDelayed(VIBRATOR_HANDLER, 100 + 20);
                    }
                }
                break;
                case LONG_PRESS_HANDLER: {
                    // The long press fired: start a fresh combo with the hit captured at DOWN and
                    // claim the gesture from the RecyclerView.
                    isLongPress = true;
                    startContinuousHit((ContinuousHitInfo) msg.obj, true);
                    interceptTouchEvent();
                }
                break;
                case SEND_MESSAGE_HANDLER:
                    // Text is the hit's emoji three times, plus two spaces, ×, and the count when
                    // it exceeds 1: four quick taps of E give EEE  ×4.
                    StringBuilder msgContent = new StringBuilder();
                    ContinuousHitInfo info = (ContinuousHitInfo) msg.obj;
                    msgContent.append(info.getCurrentEmojo());
                    msgContent.append(info.getCurrentEmojo());
                    msgContent.append(info.getCurrentEmojo());
                    if (info.count > 1) {
                        msgContent.append("  ×").append(info.count);
                    }
                    if (onActionListener != null) {
                        onActionListener.onSendMessage(msgContent.toString());
                    }
                    break;
                case CONTINUOUS_HIT_HANDLER: {
                    // 更新连击计数和显示
                    continuousHitEvent();

                    // Renders the bitmap for the new count so the next spawn uses it; for the
                    // cycling emoji each step moves to the next list entry.
                    emojoBitmap = hitInfo.createBitmap(continuousHitCounter.get());

                    if (!hitInfo.onlyOne) {
                        sendEmptyMessageDelayed(CONTINUOUS_HIT_HANDLER, 300);
                    }
                }
                break;
                case CLEAR_MSG: {
                    continuousText.setLength(0);
                }
                break;
            }
        }

        /**
         * Spawns a batch of items along random curves from the hit's start to its end,
         * rescheduling every 50 ms during a hold. Each item gets a 1300 ms animator that places,
         * sizes and fades it; the last to finish stops the redraw loop and requests one final
         * frame so the emptied view is drawn.
         */
        private void generateEmojoItem() {
            if (hitInfo == null) {
                return;
            }
            int sendCount = continuousHitCounter.get() == 0 ? 8 * 3 : 5;
            for (int i = 0; i < sendCount; i++) {
                EmojoItem emojoItem = new EmojoItem();
                emojoItem.bitmap = emojoBitmap;

                PointF controlPoint = new PointF();
                // Control x runs from a fifth of the width left of the view to about a fifth past
                // its right edge: width 1000 gives -200 plus 0 to 1399. Control y lies from the
                // end point up to 30dp above the start, so nextInt needs a positive width and the
                // start more than 30dp below the end, or it throws IllegalArgumentException.
                controlPoint.x = -getWidth() / 5 + random.nextInt(getWidth() + getWidth() * 2 / 5);
                controlPoint.y = random.nextInt((int) (hitInfo.mStartPoint.y - STools.dip2px(30) - hitInfo.mEndPoint.y));
                controlPoint.y += hitInfo.mEndPoint.y;

                emojoItemList.add(emojoItem);
                count.incrementAndGet();

                BezierEvaluator bezierEvaluator = new BezierEvaluator(controlPoint);

                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1F);
                valueAnimator.addUpdateListener(animation -> {
                    float fraction = (float) animation.getAnimatedValue();
                    // The item's control point serves as both inner points of the cubic curve.
                    emojoItem.currentPoint = bezierEvaluator.evaluate(fraction, hitInfo.mStartPoint, hitInfo.mEndPoint);

                    // Size grows below the view's midline and shrinks above it. Below, x goes from
                    // 0 at the start height to 1 at the midline, decelerating from the start size
                    // to MAX_EMOJO_SIZE; above, it goes from 0 at the midline to 1 at the end
                    // height, accelerating to the end size. Start y 1600 in a 2000 px view at y
                    // 1300 gives x = 300 / 600 = 0.5.
                    if (emojoItem.currentPoint.y > getHeight() / 2) {
                        float x = (hitInfo.mStartPoint.y - emojoItem.currentPoint.y) / (hitInfo.mStartPoint.y - getHeight() / 2);
                        float interpolation = decelerateInterpolator.getInterpolation(x);
                        emojoItem.textSize = hitInfo.mStartTextSize + (MAX_EMOJO_SIZE - hitInfo.mStartTextSize) * interpolation;
                    } else {
                        float x = (getHeight() / 2 - emojoItem.currentPoint.y) / (getHeight() / 2 - hitInfo.mEndPoint.y);
                        float interpolation = accelerateInterpolator.getInterpolation(x);
                        emojoItem.textSize = MAX_EMOJO_SIZE + (hitInfo.mEndTextSize - MAX_EMOJO_SIZE) * interpolation;
                    }

                    // Fades over the last tenth of the fraction: 0.95 rescales to 0.5, giving
                    // alpha 127; the clamp keeps alpha at 0 should the value pass 1.
                    if (fraction > 0.9) {
                        fraction = (fraction - 0.9f) / 0.1f;
                        if (fraction > 1F) {
                            fraction = 1F;
                        }
                        emojoItem.alpha = (int) (255 - fraction * 255);
                    } else {
                        emojoItem.alpha = 255;
                    }
                });

                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        emojoItemList.remove(emojoItem);
                        if (count.decrementAndGet() == 0) {
                            generateHandler.removeMessages(DRAW_HANDLER);
                            postInvalidate();
                        }
                    }
                });

                // See DecelerateAccelerateInterpolator for how the 1300 ms of time maps to path
                // fraction.
                valueAnimator.setInterpolator(new DecelerateAccelerateInterpolator());
                valueAnimator.setDuration(1400 - 100);
                valueAnimator.start();
            }
            if (!hitInfo.onlyOne) {
                sendEmptyMessageDelayed(GENERATE_HANDLER, 50);
            }
        }
    }


    /**
     * Reports a view's x and y position in the coordinate space used for the path's start and end.
     */
    public interface LocationGet {
        int[] getLocation(View view);
    }

    /**
     * Position relative to the parent from getLeft and getTop; one array is returned on every
     * call, so callers copy the values before calling again.
     */
    public static class ParentLocation implements LocationGet {
        final int[] location = new int[2];

        @Override
        public int[] getLocation(View view) {
            location[0] = view.getLeft();
            location[1] = view.getTop();
            return location;
        }
    }

    /**
     * On-screen position via getLocationOnScreen, in one array reused across calls.
     */
    public static class DefaultLocation implements LocationGet {
        final int[] location = new int[2];

        @Override
        public int[] getLocation(View view) {
            view.getLocationOnScreen(location);
            return location;
        }
    }


    /**
     * Cubic Bezier evaluator whose two inner control points are the same random point, bending the
     * straight start-to-end line toward it.
     */
    private static class BezierEvaluator implements TypeEvaluator<PointF> {

        private PointF mControlPoint1;
        private PointF mControlPoint2;

        BezierEvaluator(PointF pointF) {
            this.mControlPoint1 = pointF;
            this.mControlPoint2 = pointF;
        }

        /**
         * Weights are (1-t)^3, 3t(1-t)^2, 3(1-t)t^2 and t^3; at t = 0.5 they are 0.125, 0.375,
         * 0.375 and 0.125, so the point is 0.125 of each end plus 0.75 of the control point. Each
         * call returns a new PointF, so items never share a position object.
         */
        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
            float right = 1.0f - fraction;
            PointF point = new PointF();
            point.x = right * right * right * startValue.x
                    + 3.0F * fraction * right * right * mControlPoint1.x
                    + 3.0F * right * fraction * fraction * mControlPoint2.x
                    + fraction * fraction * fraction * endValue.x;
            point.y = right * right * right * startValue.y
                    + 3.0F * fraction * right * right * mControlPoint1.y
                    + 3.0F * right * fraction * fraction * mControlPoint2.y
                    + fraction * fraction * fraction * endValue.y;
            return point;
        }

        // 过三点的抛物线 y = a * x^2 + b * x + c 在 x 处的值
        public float getY(float[][] points, float x) {
            // Solves the parabola through three points: a from the differences, b from the first
            // two points, the constant from the first point, so the x values must all differ. For
            // (0,0), (1,1), (2,4): a = -2 / -2 = 1, b = 1 - 1 = 0, constant 0, and x = 3 returns
            // 9.
            float x1 = points[0][0];
            float y1 = points[0][1];
            float x2 = points[1][0];
            float y2 = points[1][1];
            float x3 = points[2][0];
            float y3 = points[2][1];

            float d23 = x2 - x3;
            float d31 = x3 - x1;
            float d12 = x1 - x2;
            float x1Square = x1 * x1;

            float a = (y1 * d23 + y2 * d31 + y3 * d12) / (d23 * x1Square + x2 * x2 * d31 + x3 * x3 * d12);
            float b = (y1 - y2) / d12 - (x2 + x1) * a;

            return a * x * x + b * x + (y1 - x1Square * a - x1 * b);
        }

    }

    /**
     * Receives the finished message text for each tap combo or completed hold.
     */
    public interface OnActionListener {
        void onSendMessage(String message);
    }

}
