/*
 * Frames an edited media item inside a full-width, adjustable vertical frame and picks a
 * background colour for the area around it. The frame's position comes from the base matrix
 * followed by the supplementary matrix, applied to the view's own rectangle. That result sets the
 * media view's layout params and the border rectangle that is drawn and hit-tested. Dragging the
 * body moves the frame, dragging a handle changes its height, tapping steps through height ratios
 * and pinching rescales it, always clamped to limits worked out in setup() once the view has a
 * size. Any interaction makes the view active, which shows the colour list, border and handles,
 * and a delayed handler message returns it to inactive about two seconds later.
 */
package com.norvotro.alligator.view.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.utils.FileUtils;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditFrameModeView extends FrameLayout implements EditGestureView.OnGestureListener {

    /**
     * Frame height-to-width ratios used as tap levels; with a frameWidth of 1080 they give heights
     * of 1920, 1440 and 1080.
     */
    private static final float FRAME_MAX_SCALE = 16f / 9f;

    private static final float FRAME_MEDIUM_SCALE = 4f / 3f;

    private static final float FRAME_MIN_SCALE = 1f;

    private static final int HANDLE_BOTTOM = 2;

    private static final int HANDLE_TOP = 1;

    private static final int HANDLE_TO_INACTIVE = 0;

    /**
     * Widest media width/height ratio the frame follows; wider media is treated as 3, giving a
     * frame a third of the width tall.
     */
    private static final float MIN_FRAME_SCALE = 3;

    /**
     * downMode values: 1 and 2 mean a press on the top or bottom handle, 3 a press on the frame
     * body, and -1 a press elsewhere.
     */
    private static final int OTHER = 3;

    /**
     * Horizontal inset of the frame from each view edge; zero here, so frameWidth equals the view
     * width.
     */
    private static final int MARGIN = STools.dip2px(0);

    /**
     * Border thickness: outSideRect extends this far past the media bounds on every side.
     */
    private static final int SIDE_WIDTH = STools.dip2px(3);

    private static final int HANDLE_HEIGHT = STools.dip2px(7);

    private static final int HANDLE_WIDTH = STools.dip2px(64);

    private EditMediaView mediaView;

    private ColorPickListView colorPickListView;

    /**
     * Media bounds grown by SIDE_WIDTH on each side, filled in onDraw as the border and used to
     * decide whether a press lands on the frame.
     */
    private final RectF outSideRect = new RectF();

    /**
     * Scratch rectangle reused by getDisplayBounds, so every rectangle it returns is this same
     * object and is overwritten by the next call.
     */
    private final RectF displayMediaBounds = new RectF();

    /**
     * Handle rectangles are only set in draw(), so they stay empty until the frame is first drawn,
     * and byContainsHandle rejects empty ones.
     */
    private final RectF topHandle = new RectF();

    private final RectF bottomHandle = new RectF();

    private int frameWidth;//框架宽度

    private float[] scaleLevel;//支持的缩放等级

    private int frameMinHeight;//最小框架高度

    private float frameMediumHeight;//中等高度

    private float frameMaxHeight;//最大高度

    /**
     * Farthest the frame's top and bottom may reach; set in setup() and used to clamp drags,
     * handle resizes and pinches.
     */
    private int frameMaxTop;//最大top

    private int frameMaxBottom;//最大bottom

    /**
     * Initial frame height derived from the media's aspect ratio in checkFrameMode and used by
     * openFrameMode.
     */
    private int frameHeight; //框架初始高度

    private int downMode;//按下的手势类型

    /**
     * lastDownY is moved forward on every move event, so each move computes only the change since
     * the previous event.
     */
    private float lastDownX;

    private float lastDownY;

    /**
     * Press time used to detect a tap on release; a move beyond the slop sets it to 0 so that
     * release cannot count as a tap.
     */
    private long downTime;

    /**
     * Whether the top or bottom placeholder is shown, so its fade only starts when this state
     * flips.
     */
    private boolean showTop;

    private boolean showBottom;

    private ValueAnimator animator;

    private View topPlaceHolderView;

    private View bottomPlaceHolderView;

    private ActiveStateListener activeStateListener;

    /**
     * The drawn transform is mBaseMatrix followed by mSuppMatrix; every move, resize and scale in
     * this class edits mSuppMatrix.
     */
    private Matrix mBaseMatrix = new Matrix();

    private Matrix mSuppMatrix = new Matrix();

    private Matrix mDrawMatrix = new Matrix();

    private ValueAnimator matrixAnimator;

    /**
     * While false, draw, onDraw and the touch overrides skip every frame behaviour.
     */
    private boolean isFrameMode = false;

    private int mBackgroundColor;

    private boolean active = false;

    /**
     * Handles the delayed HANDLE_TO_INACTIVE message that returns the view to inactive; callers
     * remove pending copies whenever an interaction must keep the view active.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == HANDLE_TO_INACTIVE) {
                active = false;
                changeState();
            }
        }
    };

    /**
     * 62dp insets from the screen's top and bottom, measured against screen height rather than
     * view height; they mark where the placeholders appear.
     */
    private final int frameSafeTop;

    private final int frameSafeBottom;

    /**
     * Shared fade level for the colour list, border and handles, from 0 (hidden) to 1 (shown).
     */
    private float alphaProgress = 1;

    /**
     * Set on a press over the frame or a handle in onInterceptTouchEvent, and cleared on release
     * or cancel in onTouchEvent, so one whole gesture is kept by this view.
     */
    private boolean needIntercept = false;

    private Paint paint;

    public EditFrameModeView(@NonNull Context context) {
        this(context, null);
    }

    public EditFrameModeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the children before anything else, then seeds the scratch bounds with the screen
     * size until the first mapping replaces them.
     */
    public EditFrameModeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initView();
        displayMediaBounds.set(0, 0, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
        frameSafeTop = STools.dip2px(62);
        frameSafeBottom = DisplayUtils.getScreenHeight() - STools.dip2px(62);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    /**
     * The frame limits depend on the view width, so they are recomputed only when the size
     * actually changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //重新设置宽高时
        if (w != oldw || h != oldh) {
            setup();
        }
    }

    /**
     * Derives the frame limits from the width. For example, a width of 1080 gives frameMinHeight
     * 360, medium 1440 and max 1920. With safe limits of 186 and 1974, the safe height is 1788,
     * and 1920 exceeds it by 132. The max top and bottom are then pushed 66 past each safe limit,
     * to 120 and 2040.
     */
    private void setup() {
        frameWidth = getWidth() - MARGIN * 2;
        frameMinHeight = frameWidth / 3;
        frameMediumHeight = frameWidth * FRAME_MEDIUM_SCALE;
        frameMaxHeight = frameWidth * FRAME_MAX_SCALE;
        int frameSafeHeight = frameSafeBottom - frameSafeTop;
        if (frameMaxHeight > frameSafeHeight) {
            float offset = (frameMaxHeight - frameSafeHeight) / 2f;
            frameMaxTop = (int) (frameSafeTop - offset);
            frameMaxBottom = (int) (frameSafeBottom + offset);
        } else {
            frameMaxTop = frameSafeTop;
            frameMaxBottom = frameSafeBottom;
        }
        checkFrameMode();
    }

    /**
     * Runs only once both the view and the media have non-zero sizes. It is called from setup and
     * from the media change listener, so it runs whichever size arrives last.
     */
    private void checkFrameMode() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mediaView.getMediaWidth() == 0 || mediaView.getMediaHeight() == 0) {
            return;
        }
        float ratio = mediaView.getMediaWidth() * 1f / mediaView.getMediaHeight();
        // Tall or square media start with a square frame. Media up to 3:1 wide get a frame that
        // matches their own ratio: 1920x1080 in a 1080-wide frame gives 1080*1080/1920 = 607.
        if (ratio <= 1.0f) {
            frameHeight = frameWidth;
        } else if (ratio <= MIN_FRAME_SCALE) {
            frameHeight = (int) (mediaView.getMediaHeight() * frameWidth * 1f / mediaView.getMediaWidth());
        } else {
            ratio = MIN_FRAME_SCALE;
            frameHeight = frameWidth / 3;
        }
        // Height of the media at full frame width, capped at frameMaxHeight: 1080x1920 media at
        // width 1080 give 1920.
        float targetHeight = frameWidth / ratio;

        mediaView.openFrameMode((int) (targetHeight > frameMaxHeight ? frameMaxHeight : targetHeight));
        float reverseRatio = 1 / ratio;
        // If the media's height/width ratio already matches a standard level or is taller than
        // 16:9, only the three standard levels are offered. Otherwise it is added as a fourth
        // level, and the levels are sorted largest first. For 1920x1080 the levels are 16/9, 4/3,
        // 1, 0.5625.
        if (Math.abs(reverseRatio - 1) < 0.01 || Math.abs(reverseRatio - FRAME_MEDIUM_SCALE) < 0.01 || Math.abs(reverseRatio - FRAME_MAX_SCALE) < 0.01 || reverseRatio > FRAME_MAX_SCALE) {
            scaleLevel = new float[3];
            scaleLevel[0] = FRAME_MAX_SCALE;
            scaleLevel[1] = FRAME_MEDIUM_SCALE;
            scaleLevel[2] = 1f;
        } else {
            scaleLevel = new float[4];
            scaleLevel[0] = 1f;
            scaleLevel[1] = FRAME_MEDIUM_SCALE;
            scaleLevel[2] = FRAME_MAX_SCALE;
            scaleLevel[3] = reverseRatio;
            sortLevel(scaleLevel);
        }
        float reRatio = mediaView.getMediaWidth() * 1f / mediaView.getMediaHeight();
        // Frame mode opens on its own only for width/height ratios between about 0.5725 and
        // 1.7878. 1920x1080 (1.78) opens it, while 1080x1920 (0.5625) and 4000x1000 (4) do not.
        if (reRatio - 9f / 16 > 0.01 && reRatio - FRAME_MAX_SCALE <= 0.01) {
            openFrameMode();
        }
    }

    /**
     * Exchange sort into descending order, which findNextScale relies on.
     */
    private void sortLevel(float[] scaleLevel) {
        for (int i = 0; i < scaleLevel.length; i++) {
            for (int j = i + 1; j < scaleLevel.length; j++) {
                if (scaleLevel[i] < scaleLevel[j]) {
                    float temp = scaleLevel[i];
                    scaleLevel[i] = scaleLevel[j];
                    scaleLevel[j] = temp;
                }
            }
        }
    }

    /***
     * 进入裁切模式
     */
    private void openFrameMode() {
        // Guards against scaling and translating the matrix a second time.
        if (isFrameMode) {
            return;
        }
        isFrameMode = true;
        // Shrinks the view rectangle to frameWidth by frameHeight and centres it vertically. In a
        // 1080x2160 view with frameHeight 607, the offset is (2160-607)/2 = 776.
        mSuppMatrix.postScale(frameWidth * 1f / getWidth(), frameHeight * 1f / getHeight());
        int offsetY = (getHeight() - frameHeight) / 2;
        mSuppMatrix.postTranslate(MARGIN, offsetY);
        checkMediaBounds();
        active = true;
        changeState();
        // The view starts active and falls back to inactive after two seconds unless the user
        // interacts.
        handler.sendEmptyMessageDelayed(HANDLE_TO_INACTIVE, 2000L);
    }

    /***
     * 检测媒体当前位置，更新边界
     */
    private void checkMediaBounds() {
        setMediaBounds(getDrawMatrix());
    }

    /***
     * 设置边界
     */
    private void setMediaBounds(Matrix matrix) {
        RectF displayBounds = getDisplayBounds(matrix);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mediaView.getLayoutParams();
        layoutParams.width = (int) displayBounds.width();
        layoutParams.height = (int) displayBounds.height();
        layoutParams.leftMargin = (int) displayBounds.left;
        layoutParams.topMargin = (int) displayBounds.top;
        mediaView.setChildBounds(displayBounds.width(), displayBounds.height());
        mediaView.setLayoutParams(layoutParams);
        outSideRect.set(displayBounds.left - SIDE_WIDTH, displayBounds.top - SIDE_WIDTH, displayBounds.left + displayBounds.width() + SIDE_WIDTH, displayBounds.top + displayBounds.height() + SIDE_WIDTH);
    }


    /**
     * Reuses one Matrix instance, so callers that need a snapshot must copy it, as onScaleEnd
     * does.
     */
    public Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }


    /**
     * Maps the full view rectangle, not the media's size, so the result is the frame's on-screen
     * rectangle.
     */
    private RectF getDisplayBounds(Matrix matrix) {
        displayMediaBounds.set(0, 0, getWidth(), getHeight());
        matrix.mapRect(displayMediaBounds);
        return displayMediaBounds;
    }

    /**
     * Only runs the palette pass when the media view already has a bitmap.
     */
    private void checkDominantColor() {
        if (mediaView.getFirstBitmap() != null) {
            pickDominantColor(mediaView.getFirstBitmap());
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.edit_frame_mode_layout, this);
        mediaView = findViewById(R.id.edit_media_view);
        colorPickListView = findViewById(R.id.color_pick_list);
        topPlaceHolderView = findViewById(R.id.top_placeholder_view);
        bottomPlaceHolderView = findViewById(R.id.bottom_placeholder_view);
        initPlaceHolderData();
        topPlaceHolderView.setAlpha(0);
        bottomPlaceHolderView.setAlpha(0);
        bottomPlaceHolderView.setVisibility(GONE);
        colorPickListView.setVisibility(GONE);
        // A colour chosen in the list becomes this view's background.
        colorPickListView.setPickColorListener(this::setBackgroundColor);
        // A release on the colour list schedules the delayed inactive message. Returning false
        // lets the list still handle the touch itself.
        colorPickListView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handler.sendEmptyMessageDelayed(HANDLE_TO_INACTIVE, 2000L);
            }
            return false;
        });
        // New media can change the aspect ratio and the palette, so the frame levels and colours
        // are rebuilt.
        mediaView.setMediaChangeListener(() -> {
            checkFrameMode();
            checkDominantColor();
        });
    }

    /**
     * Fills the top placeholder with the current user's avatar, cropped to a circle, and nickname,
     * and sets each of the three bottom labels to the character for a fixed code point.
     */
    private void initPlaceHolderData() {
        ImageView avatar = findViewById(R.id.top_avatar);
        User user = AccountStore.getCurrentUser();
        Glide.with(getContext()).load(user.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(avatar);
        TextView name = findViewById(R.id.top_name);
        name.setText(user.getNickname());

        TextView topOne = findViewById(R.id.bottom_emotion_one);
        topOne.setText(new String(Character.toChars(0x1f632)));

        TextView topTwo = findViewById(R.id.bottom_emotion_two);
        topTwo.setText(new String(Character.toChars(0x1f60d)));

        TextView topThree = findViewById(R.id.bottom_emotion_three);
        topThree.setText(new String(Character.toChars(0x1f602)));
    }

    /**
     * Switches the colour list and the border and handles' fade to match active, then notifies the
     * listener.
     */
    private void changeState() {
        if (!active) {
            hideView();
            if (activeStateListener != null) {
                activeStateListener.inactive();
            }
        } else {
            showView();
            if (activeStateListener != null) {
                activeStateListener.active();
            }
        }
        postInvalidate();
    }

    /**
     * Starts from the current alphaProgress, so reversing a fade halfway continues from where it
     * is. The list is only set to GONE once it reaches 0.
     */
    private void hideView() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(alphaProgress, 0);
        animator.setDuration(130);
        animator.addUpdateListener(animation -> {
            alphaProgress = (float) animation.getAnimatedValue();
            colorPickListView.setAlpha(alphaProgress);
            if (alphaProgress == 0) {
                colorPickListView.setVisibility(View.GONE);
            }
            postInvalidate();
        });
        animator.start();
    }

    /**
     * The list is made visible before fading in, otherwise the alpha change would not show.
     */
    private void showView() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(alphaProgress, 1);
        animator.setDuration(130);
        colorPickListView.setVisibility(View.VISIBLE);
        animator.addUpdateListener(animation -> {
            alphaProgress = (float) animation.getAnimatedValue();
            colorPickListView.setAlpha(alphaProgress);
            postInvalidate();
        });
        animator.start();
    }

    /**
     * 取消激活状态
     */
    public void cancelActive() {
        // Removes the pending inactive message so a later copy cannot call changeState again.
        active = false;
        handler.removeMessages(HANDLE_TO_INACTIVE);
        changeState();
    }


    /**
     * 按数量排序
     */
    public static int getDominantColor(List<Palette.Swatch> swatches) {
        // Sorts the list in place by population, largest first, and returns the first colour. An
        // empty list returns Color.RED.
        Collections.sort(swatches, (s1, s2) -> s2.getPopulation() - s1.getPopulation());
        return swatches.size() > 0 ? swatches.get(0).getRgb() : Color.RED;
    }

    private void pickDominantColor(Bitmap bitmap) {
        // Palette generation runs off the UI thread and the listener runs on the main thread,
        // which is why the views can be changed inside it.
        Palette.from(bitmap).generate(palette -> {
            Palette.Swatch vibrant = palette.getVibrantSwatch();//鲜艳
            if (vibrant == null) {
                vibrant = palette.getVibrantSwatch();
            }
            if (vibrant == null) {
                vibrant = palette.getLightVibrantSwatch();
            }
            if (vibrant == null) {//黑暗的
                vibrant = palette.getDarkVibrantSwatch();
            }
            // The copy is sorted by population, then a vibrant swatch, if one was found, is moved
            // to the front. The first entry becomes the background and the selected colour.
            List<Palette.Swatch> list = new ArrayList<>(palette.getSwatches());
            getDominantColor(list);
            if (vibrant != null) {
                list.remove(vibrant);
                list.add(0, vibrant);
            }
            if (list.size() > 0) {
                int color = list.get(0).getRgb();
                setBackgroundColor(color);
                colorPickListView.setSelectedColor(color);
            }
            List<String> colors = new ArrayList<>();
            for (Palette.Swatch swatch : list) {
                // Drops the alpha byte and writes six hex digits, for example 0xFF3366CC becomes
                // "#3366CC".
                colors.add(String.format("#%06X", 0xFFFFFF & swatch.getRgb()));
            }
            try {
                // The palette colours become the first row ahead of the rows read from the asset.
                // If reading or parsing fails, the error is logged and the list is left as it was.
                String body = FileUtils.readString(getContext().getAssets().open("ColorList.json"), "utf-8");
                List<List<String>> colorList = JsonUtil.getInstance().fromJson(body, new TypeToken<List<List<String>>>() {
                }.getType());
                colorList.add(0, colors);
                colorPickListView.setColorList(colorList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Keeps the colour because View offers no getter for a colour background, and
     * getBackgroundColor returns it.
     */
    @Override
    public void setBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
        super.setBackgroundColor(mBackgroundColor);
    }

    public EditMediaView getMediaView() {
        return mediaView;
    }

    /**
     * In frame mode, a press on the border area or near a handle claims the whole gesture from the
     * children. A press on the colour list, whose screen position is compared with raw
     * coordinates, cancels the pending deactivation while the view is active.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isFrameMode) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (outSideRect.contains(ev.getX(), ev.getY()) || byContainsHandle(topHandle, ev.getX(), ev.getY()) || byContainsHandle(bottomHandle, ev.getX(), ev.getY())) {
                needIntercept = true;
            }
            if (active && getRectF(colorPickListView).contains(ev.getRawX(), ev.getRawY())) {
                handler.removeMessages(HANDLE_TO_INACTIVE);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            handler.sendEmptyMessageDelayed(HANDLE_TO_INACTIVE, 2000L);
        }
        if (needIntercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    final int[] viewLocation = new int[2];
    final RectF viewBounds = new RectF();

    /**
     * Screen-space bounds of a view, written into a shared rectangle that the next call
     * overwrites.
     */
    private RectF getRectF(View view) {
        view.getLocationOnScreen(viewLocation);
        viewBounds.set(viewLocation[0], viewLocation[1], viewLocation[0] + view.getWidth(), viewLocation[1] + view.getHeight());
        return viewBounds;
    }


    /**
     * Only acts on gestures claimed in onInterceptTouchEvent. Every event first cancels the
     * pending inactive message, and release or cancel schedules it again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isFrameMode) {
            return false;
        }
        if (!needIntercept) {
            return false;
        }
        handler.removeMessages(HANDLE_TO_INACTIVE);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A release counts as a tap only if no move passed the slop and it came within the tap
            // timeout.
            if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - downTime <= ViewConfiguration.getTapTimeout()) {
                onSingleTap();
            }
            handler.sendEmptyMessageDelayed(HANDLE_TO_INACTIVE, 2000L);
            needIntercept = false;
            showBottom = false;
            showTop = false;
            topPlaceHolderView.animate().alpha(0).setDuration(130).start();
            bottomPlaceHolderView.animate().alpha(0).withEndAction(() -> bottomPlaceHolderView.setVisibility(GONE)).setDuration(130).start();
            colorPickListView.animate().alpha(1).setDuration(130).start();
            mediaView.cropEnd();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //防止误移动，点击无效
            if (Math.abs(event.getX() - lastDownX) > 10 || Math.abs(event.getY() - lastDownY) > 10) {
                if (!active) {
                    active = true;
                    changeState();
                    handler.removeMessages(HANDLE_TO_INACTIVE);
                }
                downTime = 0;
            }
            // An inactive view consumes the move without changing the frame.
            if (!active) {
                return true;
            }
            float offsetY = event.getY() - lastDownY;

            // Body drag: move, then push back inside the limits. With frameMaxTop 120 and the top
            // at 130, a 30px upward drag gives 100, and a 20px push returns it to 120.
            if (downMode == OTHER) {
                mSuppMatrix.postTranslate(0, offsetY);
                RectF displayBounds = getDisplayBounds(getDrawMatrix());
                float top = displayBounds.top;
                float bottom = displayBounds.bottom;
                if (top < frameMaxTop) {
                    mSuppMatrix.postTranslate(0, frameMaxTop - top);
                }
                if (bottom > frameMaxBottom) {
                    mSuppMatrix.postTranslate(0, frameMaxBottom - bottom);
                }
                checkMediaBounds();
                checkShowTopPlace(offsetY);
                checkShowBottomPlace(offsetY);
            } else if (downMode == HANDLE_TOP) {
                RectF displayBounds = getDisplayBounds(getDrawMatrix());
                float height = displayBounds.height() - offsetY;
                if (height < frameMinHeight) {
                    height = frameMinHeight;
                }
                if (height > frameMaxHeight) {
                    height = frameMaxHeight;
                }
                if (displayBounds.bottom - height < frameMaxTop) {
                    height = displayBounds.bottom - frameMaxTop;
                }
                float scale = height / displayBounds.height();
                mSuppMatrix.postScale(1, scale, displayBounds.centerX(), displayBounds.bottom);
                mediaView.cropTopStart(height);
                checkMediaBounds();
                checkShowTopPlace(offsetY);
            } else if (downMode == HANDLE_BOTTOM) {
                RectF displayBounds = getDisplayBounds(getDrawMatrix());
                float height = displayBounds.height() + offsetY;
                if (height < frameMinHeight) {
                    height = frameMinHeight;
                }
                if (height > frameMaxHeight) {
                    height = frameMaxHeight;
                }
                if (displayBounds.top + height > frameMaxBottom) {
                    height = frameMaxBottom - displayBounds.top;
                }
                float scale = height / displayBounds.height();
                mSuppMatrix.postScale(1, scale, displayBounds.centerX(), displayBounds.top);
                mediaView.cropBottomStart();
                checkMediaBounds();
                checkShowBottomPlace(offsetY);
            }
            lastDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastDownX = event.getX();
            lastDownY = event.getY();
            downTime = System.currentTimeMillis();
            if (byContainsHandle(topHandle, event.getX(), event.getY())) {
                downMode = HANDLE_TOP;
            } else if (byContainsHandle(bottomHandle, event.getX(), event.getY())) {
                downMode = HANDLE_BOTTOM;
            } else if (outSideRect.contains(event.getX(), event.getY())) {
                downMode = OTHER;
            } else {
                downMode = -1;
            }
        }
        if (needIntercept) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The first tap only activates. Removing the message here is followed by a new one on release,
     * so the view still deactivates after two seconds. Later taps reset the matrix to the next
     * height level and centre it: level 4/3 at width 1080 gives height 1440, offset (2160-1440)/2
     * = 360 in a 2160 view.
     */
    private void onSingleTap() {
        if (!active) {
            active = true;
            changeState();
            handler.removeMessages(HANDLE_TO_INACTIVE);
        } else {
            //切换缩放级别
            float scale = findNextScale();
            float scaleWidth = frameWidth * 1f / getWidth();
            float frameCurrentHeight = frameWidth * scale;
            float scaleHeight = frameCurrentHeight / getHeight();
            mSuppMatrix.setScale(scaleWidth, scaleHeight);
            int offsetY = (int) ((getHeight() - frameCurrentHeight) / 2);
            mSuppMatrix.postTranslate(MARGIN, offsetY);
            checkMediaBounds();
        }
    }


    /**
     * Returns the first level, going from largest to smallest, that is below the current
     * height/width ratio. It wraps to the largest level when there is none, or when the ratio
     * exceeds the largest. With levels 16/9, 4/3, 1, the cycle is 16/9 to 4/3 to 1 to 16/9.
     */
    private float findNextScale() {
        RectF displayBounds = getDisplayBounds(getDrawMatrix());
        float ratio = displayBounds.height() / displayBounds.width();
        int i = 0;
        while (i < scaleLevel.length) {
            i++;
            if (i >= scaleLevel.length) {
                return scaleLevel[0];
            }
            if (ratio <= scaleLevel[0] && ratio > scaleLevel[i]) {
                return scaleLevel[i];
            }
        }
        return scaleLevel[0];
    }

    private void checkShowTopPlace(float offsetY) {
        // Reads displayMediaBounds directly, relying on checkMediaBounds having just refreshed it.
        // The top placeholder appears when the frame top reaches the safe top and the move is not
        // downward.
        if (displayMediaBounds.top - frameSafeTop < 1f && offsetY <= 0) {
            if (!showTop) {
                showTop = true;
                topPlaceHolderView.animate().alpha(0.5f).setDuration(130).start();
            }
        } else if (showTop) {
            showTop = false;
            topPlaceHolderView.animate().alpha(0).setDuration(130).start();
        }

    }

    private void checkShowBottomPlace(float offsetY) {
        // The bottom placeholder appears when the frame passes the safe bottom and the move is not
        // upward. The colour list fades out while it shows and comes back when it hides.
        if (displayMediaBounds.bottom - frameSafeBottom > 1f && offsetY >= 0) {
            if (!showBottom) {
                showBottom = true;
                bottomPlaceHolderView.setVisibility(VISIBLE);
                bottomPlaceHolderView.animate().alpha(0.5f).setDuration(130).start();
                colorPickListView.animate().alpha(0).setDuration(130).start();
            }
        } else if (showBottom) {
            showBottom = false;
            bottomPlaceHolderView.animate().alpha(0).withEndAction(() -> bottomPlaceHolderView.setVisibility(GONE)).setDuration(130).start();
            colorPickListView.animate().alpha(1).setDuration(130).start();
        }

    }


    /**
     * Like RectF.contains, but the hit zone extends HANDLE_HEIGHT above and below the handle,
     * making it three handle-heights tall. An empty handle never matches.
     */
    public boolean byContainsHandle(RectF handle, float currentX, float currentY) {
        return handle.left < handle.right &&
                handle.top < handle.bottom  // check for empty first
                && currentX >= handle.left
                && currentX < handle.right
                && currentY >= handle.top - HANDLE_HEIGHT
                && currentY < handle.bottom + HANDLE_HEIGHT;
    }

    /**
     * Handles are painted in draw() after super.draw(), so they lie over the children. Each
     * handle's rectangle is only updated when it is drawn, so hit tests use its last drawn
     * position.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isFrameMode) {
            return;
        }
        paint.setAlpha((int) (alphaProgress * 255));
        float topX = outSideRect.centerX() - HANDLE_WIDTH / 2;
        // Centres the handle on the border line: from the border's outer edge, in by half the
        // border width, then up by half the handle height.
        float topY = outSideRect.top + SIDE_WIDTH / 2 - HANDLE_HEIGHT / 2;
        RectF displayBounds = getDisplayBounds(getDrawMatrix());
        if (frameMaxTop - displayBounds.top < 1f) {
            topHandle.set(topX, topY, topX + HANDLE_WIDTH, topY + HANDLE_HEIGHT);
            canvas.drawRoundRect(topHandle, topHandle.height() / 2, topHandle.height() / 2, paint);
        }
        float bottomX = outSideRect.centerX() - HANDLE_WIDTH / 2;
        float bottomY = outSideRect.bottom - SIDE_WIDTH / 2 - HANDLE_HEIGHT / 2;
        if (displayBounds.bottom - frameMaxBottom <= 1f) {
            bottomHandle.set(bottomX, bottomY, bottomX + HANDLE_WIDTH, bottomY + HANDLE_HEIGHT);
            canvas.drawRoundRect(bottomHandle, bottomHandle.height() / 2, bottomHandle.height() / 2, paint);
        }
    }

    /**
     * Fills the whole border rectangle. The children are drawn after onDraw, so the media view
     * covers the middle and leaves a ring SIDE_WIDTH wide.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isFrameMode) {
            return;
        }
        paint.setAlpha((int) (alphaProgress * 255));
        canvas.drawRect(outSideRect, paint);
    }

    public interface ActiveStateListener {

        void active();

        void inactive();
    }

    public void setOnActiveStateListener(ActiveStateListener activeStateListener) {
        this.activeStateListener = activeStateListener;
    }

    public boolean isActive() {
        return active;
    }

    private void cancelPlace() {
        topPlaceHolderView.setAlpha(0);
        bottomPlaceHolderView.setAlpha(0);
        bottomPlaceHolderView.setVisibility(GONE);
    }

    public boolean isFrameMode() {
        return isFrameMode;
    }

    /**
     * Returns the shared scratch rectangle, so its values change on the next internal mapping.
     */
    public RectF getFrameDisplayBounds() {
        return getDisplayBounds(getDrawMatrix());
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Ignores NaN or infinite factors and stops any snap animation. Within the height limits, the
     * frame's width is forced back to frameWidth and its height is scaled about the focus, then
     * clamped to the limits. Growing the width up to the view width, or shrinking below both the
     * width and minimum height, scales both axes. Any other case scales the height only.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }
        float focusY = scaleGestureDetector.getFocusY();
        if ((matrixAnimator != null && matrixAnimator.isRunning())) {
            matrixAnimator.cancel();
        }
        isFrameMode = true;
        handler.removeMessages(HANDLE_TO_INACTIVE);
        RectF displayBounds = getDisplayBounds(getDrawMatrix());
        float targetHeight = displayBounds.height() * scaleFactor;
        float targetWidth = displayBounds.width() * scaleFactor;
        if (targetHeight <= frameMaxHeight && targetHeight >= frameMinHeight) {
            mSuppMatrix.postScale(frameWidth / displayBounds.width(), scaleFactor, displayBounds.centerX(), focusY);
            RectF displayBounds1 = getDisplayBounds(getDrawMatrix());
            if (displayBounds1.top < frameMaxTop) {
                mSuppMatrix.postTranslate(0, frameMaxTop - displayBounds1.top);
            }
            if (displayBounds1.bottom > frameMaxBottom) {
                mSuppMatrix.postTranslate(0, frameMaxBottom - displayBounds1.bottom);
            }
        } else if ((targetWidth > frameWidth && targetWidth <= getWidth()) || (targetWidth < frameWidth && targetHeight < frameMinHeight)) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, displayBounds.centerX(), focusY);
        } else {
            mSuppMatrix.postScale(1, scaleFactor, displayBounds.centerX(), focusY);
        }
        checkMediaBounds();
        return false;
    }

    /**
     * Starting a pinch activates the view and hides both placeholders at once.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        active = true;
        changeState();
        cancelPlace();
        return false;
    }

    /**
     * Too short: animate back to frameWidth by frameMinHeight about the centre. Too tall: leave
     * frame mode and animate to fill the view with its top at 0. The start matrix is copied
     * because getDrawMatrix returns a shared object that the following postScale would change.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        RectF displayBounds = getDisplayBounds(getDrawMatrix());
        if (displayBounds.height() < frameMinHeight) {
            Matrix matrixStart = new Matrix(getDrawMatrix());
            mSuppMatrix.postScale(frameWidth / displayBounds.width(), frameMinHeight / displayBounds.height(), displayBounds.centerX(), displayBounds.centerY());
            matrixAnimator = ValueAnimator.ofObject(new MatrixEvaluator(), matrixStart, getDrawMatrix());
            matrixAnimator.setDuration(300);
            matrixAnimator.setInterpolator(new AnticipateOvershootInterpolator());
            matrixAnimator.addUpdateListener(animation -> setMediaBounds((Matrix) animation.getAnimatedValue()));
            matrixAnimator.start();
        } else if (displayBounds.height() > frameMaxHeight) {
            isFrameMode = false;
            active = false;
            changeState();
            Matrix matrixStart = new Matrix(getDrawMatrix());
            mSuppMatrix.postScale(getWidth() / displayBounds.width(), getHeight() / displayBounds.height(), displayBounds.centerX(), displayBounds.centerY());
            RectF displayBounds1 = getDisplayBounds(getDrawMatrix());
            if (displayBounds1.top != 0) {
                mSuppMatrix.postTranslate(0, 0 - displayBounds1.top);
            }
            matrixAnimator = ValueAnimator.ofObject(new MatrixEvaluator(), matrixStart, getDrawMatrix());
            matrixAnimator.setDuration(300);
            matrixAnimator.setInterpolator(new AnticipateInterpolator());
            matrixAnimator.addUpdateListener(animation -> setMediaBounds((Matrix) animation.getAnimatedValue()));
            matrixAnimator.start();
        }
        handler.sendEmptyMessageDelayed(HANDLE_TO_INACTIVE, 2000L);
    }

    /**
     * Rotation gestures have no effect in this view.
     */
    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {

    }

    @Override
    public void onRotationStart(float x1, float y1, float x2, float y2) {

    }

}
