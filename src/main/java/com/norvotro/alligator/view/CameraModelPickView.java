/*
 * A horizontal text picker lays its labels out in one row and scrolls so that the chosen label
 * sits at the view's horizontal middle. Labels come from the pickerTexts attribute or from
 * setData. calculateItemSize measures each label into an ItemSize, and onDraw paints from those
 * entries. Drags, taps and Scroller frames in computeScroll all run calculateCurrentAndOffset,
 * which finds the label nearest the middle, blends label colors and reports a changed index.
 * currentIndex is the state shared by taps, drags, setCurrent and the snap that follows every
 * touch-up.
 */
package com.norvotro.alligator.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.ArgbEvaluator;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.norvotro.alligator.R;

import java.util.Arrays;
import java.util.List;

@SuppressLint("RestrictedApi")
public class CameraModelPickView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int DEFAULT_SELECT_COLOR = Color.WHITE;
    private static final int DEFAULT_TEXT_COLOR = 0x7DFFFFFF;
    /**
     * Used as pixels, because getDimension returns pixels when the attribute is present.
     */
    private static final int DEFAULT_TEXT_SIZE = 48;

    private List<CharSequence> mData;
    private Scroller mScroller;
    private ArgbEvaluator evaluator;

    private GestureDetectorCompat gestureDetectorCompat;

    private int selectColor = DEFAULT_SELECT_COLOR;
    private int defaultColor = DEFAULT_TEXT_COLOR;

    // 字体高度
    private float textSize = DEFAULT_TEXT_SIZE;

    // 字体间距
    private float textPadding;

    private Rect textBounds = new Rect();
    /**
     * One entry per label, index-aligned with mData; it stays null until data is set, and every
     * reader returns early while it is null.
     */
    private ItemSize[] itemSizes;

    /**
     * scrollToCurrent does nothing while this is at or past the label count.
     */
    private int currentIndex = 0;

    private OnChangeListener onChangeListener;


    public CameraModelPickView(Context context) {
        this(context, null);
    }

    public CameraModelPickView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init must run before setData because measuring uses mPaint's text size; setData returns at
     * once when the pickerTexts attribute was absent.
     */
    public CameraModelPickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CameraModelPickView, defStyleAttr, 0
        );
        try {
            textSize = a.getDimension(R.styleable.CameraModelPickView_pickerTextSize, DEFAULT_TEXT_SIZE);
            selectColor = a.getColor(R.styleable.CameraModelPickView_pickerTextsSelectedColor, DEFAULT_SELECT_COLOR);
            defaultColor = a.getColor(R.styleable.CameraModelPickView_pickerTextsColor, DEFAULT_TEXT_COLOR);
            textPadding = a.getDimension(R.styleable.CameraModelPickView_pickerTextsSpacing, 14);
            CharSequence[] data = a.getTextArray(R.styleable.CameraModelPickView_pickerTexts);
            if (data != null) {
                this.mData = Arrays.asList(data);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            a.recycle();
        }
        init();
        setData(mData);
    }

    private void init() {
        evaluator = ArgbEvaluator.getInstance();
        mScroller = new Scroller(getContext());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(defaultColor);
        mPaint.setFakeBoldText(true);
        mPaint.setShadowLayer(10, 1, 1, 0x55000000);
        mPaint.setTextSize(textSize);
        // Gestures move the content, while the touch listener below adds the snap on release.
        gestureDetectorCompat = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running snap so the finger takes over; returning true
                // keeps the detector receiving the rest of the gesture.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClickCheck(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive value and moves the content left.
                scrollBy((int) (distanceX), 0);
                calculateCurrentAndOffset();
                return true;
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs before the detector sees the up event; on a tap, onSingleTapUp then
                // changes currentIndex and starts the snap again toward the tapped label.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollToCurrent(true);
                }
                return gestureDetectorCompat.onTouchEvent(event);
            }
        });
    }


    /**
     * A tap is mapped into content coordinates by adding scrollX, and each label's box is widened
     * by half the spacing on both sides. With spacing 14, a label at left 100 and width 50 accepts
     * x from 93 to 157; when no box matches, the view snaps back to the unchanged index.
     */
    private void onClickCheck(MotionEvent event) {
        int clickX = (int) event.getX();
        if (itemSizes == null) {
            return;
        }
        clickX += getScrollX();
        int padding = (int) (textPadding / 2.0f);
        for (int i = 0; i < itemSizes.length; i++) {
            ItemSize itemSize = itemSizes[i];
            if (clickX >= (itemSize.left - padding) && clickX <= (itemSize.left + itemSize.width + padding)) {
                currentIndex = i;
            }
        }
        scrollToCurrent(true);
    }

    private void calculateCurrentAndOffset() {
        if (itemSizes == null) {
            return;
        }
        // offsetLeft is the content x that currently sits under the view's middle.
        int offsetLeft = getFocusPoint() + getScrollX();
        ItemSize temp = null;
        int currentIndex = this.currentIndex;
        for (int i = 0; i < itemSizes.length; i++) {
            ItemSize itemSize = itemSizes[i];
            // Finds the neighbour pair whose centers straddle the middle. With centers 25 and 89
            // and offsetLeft 60, the offset is 35, which exceeds halfRange 32, so the right label
            // wins; the fractions are 35/64 and 29/64, and the smaller fraction gives a color
            // closer to selectColor.
            if (offsetLeft >= itemSize.center &&
                    (i < itemSizes.length - 1 && offsetLeft < itemSizes[i + 1].center)) {
                int movedRange = (itemSizes[i + 1].center - itemSize.center);
                int halfRange = movedRange / 2;
                int offset = offsetLeft - itemSize.center;
                currentIndex = offset > halfRange ? i + 1 : i;
                itemSize.offset = 1.0f * offset / movedRange;
                itemSizes[i + 1].offset = 1.0f * (movedRange - offset) / movedRange;
                itemSize.color = (int) evaluator.evaluate(itemSize.offset, selectColor, defaultColor);
                itemSizes[i + 1].color = (int) evaluator.evaluate(itemSizes[i + 1].offset, selectColor, defaultColor);
                temp = itemSizes[i + 1];
            } else if ((i == itemSizes.length - 1 && offsetLeft >= itemSize.center) ||
                    (i == 0 && offsetLeft < itemSize.center)) {
                itemSize.offset = -1;
                itemSize.color = selectColor;
                currentIndex = i;
            } else if (itemSize != temp) {
                itemSize.offset = -1;
                itemSize.color = defaultColor;
            }
        }

        // The local copy lets the listener fire only when the nearest label actually changes, not
        // on every frame.
        if (this.currentIndex != currentIndex) {
            this.currentIndex = currentIndex;
            if (onChangeListener != null) {
                onChangeListener.onSelected(this.currentIndex);
            }
        }
    }

    /**
     * Jumps without animation and without calling the listener.
     */
    public void setCurrent(int index) {
        this.currentIndex = index;
        scrollToCurrent(false);
    }

    public void setData(List<CharSequence> data) {
        if (data == null) {
            return;
        }
        this.mData = data;
        calculateItemSize();
    }

    /**
     * Unlike the List overload, the swap and measuring run 300 ms later on the view's queue, so
     * the old labels stay drawn and hit-tested until then.
     */
    public void setData(CharSequence[] datas) {
        if (datas == null) {
            return;
        }
        final List<CharSequence> data = Arrays.asList(datas);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mData = data;
                calculateItemSize();
            }
        },300);
    }

    /**
     * Lays labels left to right from x 0, each one after the previous width plus the spacing.
     * Widths 50 and 70 with spacing 14 give left 0 and center 25, then left 64 and center 99; the
     * compound int assignment drops any fractional spacing at each step. An empty list leaves a
     * zero-length array.
     */
    private void calculateItemSize() {
        itemSizes = new ItemSize[mData.size()];
        int offset = 0;
        for (int i = 0; i < mData.size(); i++) {
            ItemSize itemSize = new ItemSize();
            itemSize.left = offset;
            String text = mData.get(i).toString();
            mPaint.getTextBounds(text, 0, text.length(), textBounds);
            itemSize.width = textBounds.width();
            itemSize.center = itemSize.width / 2 + offset;
            itemSize.height = textBounds.height();
            offset += itemSize.width + textPadding;
            if (currentIndex == i) {
                itemSize.color = selectColor;
            } else {
                itemSize.color = defaultColor;
            }
            itemSize.offset = -1;
            itemSizes[i] = itemSize;
        }
        postInvalidate();
        // Colors are reset here, and the scroll lands on currentIndex without animation.
        scrollToCurrent(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemSizes == null) {
            return;
        }
        for (int i = 0; i < itemSizes.length; i++) {
            ItemSize itemSize = itemSizes[i];
            String text = this.mData.get(i).toString();
            // The baseline is half the measured label height below the middle, so in a 100-pixel
            // view a label 34 pixels tall is drawn at y 67 and looks centered.
            int y = getHeight() / 2 + itemSize.height / 2;
            mPaint.setColor(itemSize.color);
            // Labels are drawn at content x; the view's scroll shifts the canvas.
            canvas.drawText(text, itemSize.left, y, mPaint);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each Scroller frame moves the view and recomputes the selection, and invalidate requests
        // the next frame until the scroll finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            calculateCurrentAndOffset();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The middle point depends on width, so a scroll computed before layout, when the width
        // was 0, is redone here.
        scrollToCurrent(false);
    }

    private int getFocusPoint() {
        return getWidth() / 2;
    }

    private void scrollToCurrent(boolean anim) {
        if (itemSizes == null || currentIndex >= itemSizes.length) {
            return;
        }
        int scrollToCenter = getFocusPoint();
        ItemSize itemSize = itemSizes[currentIndex];
        // This is the negative of the needed scrollX. With width 400, the middle is 200; a label
        // at left 64 and width 70 gives 101, so the scrollX becomes -101 and content x 99 lands at
        // screen x 200.
        int targetScroll = scrollToCenter - itemSize.left - (itemSize.width / 2);

        if (anim) {
            // dx is the final scrollX minus the current one, covered over 1000 ms.
            mScroller.startScroll(getScrollX(), 0, -getScrollX() - targetScroll, 0, 1000);
            postInvalidateOnAnimation();
        } else {
            // No computeScroll pass follows a direct scrollTo, so the colors are set here and the
            // listener is not called.
            for (int i = 0; i < itemSizes.length; i++) {
                ItemSize itemSize1 = itemSizes[i];
                if (i == currentIndex) {
                    itemSize1.color = selectColor;
                } else {
                    itemSize1.color = defaultColor;
                }
                itemSize1.offset = -1;
            }
            scrollTo(0 - targetScroll, 0);
        }
    }

    /**
     * Keeps a single listener, so each call replaces the previous one.
     */
    public void addOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }


    /**
     * left, center and width are in content pixels; offset is the distance from the middle as a
     * fraction of the gap to the neighbouring label, or -1 when outside a blended pair; color is
     * what onDraw paints.
     */
    private class ItemSize {
        int left;
        int center;
        int width;
        int height;
        float offset;
        int color;
    }

    public interface OnChangeListener {
        void onScrollChange(int last, int current, float offset);

        void onSelected(int index);
    }

}
