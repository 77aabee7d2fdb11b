/*
 * Holds stickers, text items and GIFs in a SparseArray and paints them in key order, routing touch
 * gestures to the item under the finger. onTouchEvent picks that item on ACTION_DOWN as
 * downSticker and feeds the scale, rotation and scroll detectors, which move, scale or rotate it.
 * Dragging it over a circle near the bottom starts an animation that shrinks it into the circle,
 * and lifting the finger there removes it. A short tap without a drag is reported to the listener
 * as a selection. Image and GIF loads decode on an io thread, add their item on the main thread,
 * and are disposed when the view detaches.
 */
package com.norvotro.alligator.view.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.norvotro.alligator.R;
import com.norvotro.alligator.edit.EditTextConfig;
import com.norvotro.alligator.framework.utils.BitmapDecoder;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.utils.StickUtils;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class SticksView extends View implements EditGestureView.OnGestureListener {

    public static final int PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;

    private static final int CIRCLE_CROP_PAINT_FLAGS = PAINT_FLAGS | Paint.ANTI_ALIAS_FLAG;

    /**
     * ARGB fill for the circle behind the delete icon: black with partial alpha.
     */
    private static final int delete_bg_color = 0x7c000000;
    /**
     * Message code that marks tap messages for the handler below.
     */
    private static final int HANDLE_TAP = 0x3e9;

    /**
     * A 48dp square around the delete icon, set in onSizeChanged; it is the hit area for delete
     * mode and the bounds of the drawn circle.
     */
    private final RectF deleteBg = new RectF();

    private final Paint deleteBgPant = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GestureDetectorCompat gestureDetectorCompat;
    private ScaleGestureDetector mScaleDetector;
    private RotationGestureDetector rotationGestureDetector;
    private Drawable deleteDrawable;
    private final Matrix deleteMatrix = new Matrix();

    /**
     * Used together with CIRCLE_CROP_BITMAP_PAINT: the shape is drawn first, then SRC_IN keeps
     * bitmap pixels only where the shape was drawn.
     */
    private final Paint CIRCLE_CROP_SHAPE_PAINT = new Paint(CIRCLE_CROP_PAINT_FLAGS);
    private final Paint CIRCLE_CROP_BITMAP_PAINT;

    {
        CIRCLE_CROP_BITMAP_PAINT = new Paint(CIRCLE_CROP_PAINT_FLAGS);
        CIRCLE_CROP_BITMAP_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Keys come from count and are never reused, so ascending key order is paint order and the
     * highest key is the topmost item.
     */
    private final SparseArray<WidgetBaseView> stickerItems = new SparseArray<>();

    /**
     * Item under the current touch; it is null when the touch started over empty space.
     */
    private WidgetBaseView downSticker;

    /**
     * True from the moment the finger enters deleteBg until the reverse animation ends. While it
     * is set, onDraw draws the item with deleteAnimDrawMatrix and pinch and rotation are ignored.
     */
    private boolean isDeleteMode = false;
    /**
     * Shows the delete button from the first scroll until the finger lifts.
     */
    private boolean canDelete;
    /**
     * Marks a drag in progress, so the listener gets one start and one end call per drag and taps
     * are told apart from drags.
     */
    private boolean isEditMode;

    private final DeleteAnimData deleteAnimData = new DeleteAnimData();

    /**
     * Next key to use; every add and every bring-to-front takes count++.
     */
    private int count = 0;

    ListCompositeDisposable stickerLoaderManager = new ListCompositeDisposable();

    private long downTime;
    /**
     * Maps uniqueCode to the current TextItem, so that adding a config with an existing code
     * replaces the old item.
     */
    private final Map<String, TextItem> textItemMap = new HashMap<>();

    /**
     * Each GIF frame invalidation triggers a redraw of this view; scheduling is left empty.
     */
    Drawable.Callback gifCallBack = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            postInvalidate();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {

        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {

        }
    };

    /**
     * The tap is delivered as a queued message, so onSelected runs after the current touch
     * dispatch returns; a null item is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == HANDLE_TAP) {
                WidgetBaseView obj = (WidgetBaseView) msg.obj;
                if (onEditStateChangeListener != null && obj != null)
                    onEditStateChangeListener.onSelected(obj);
            }
        }
    };

    public SticksView(@NonNull Context context) {
        this(context, null);
    }

    public SticksView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SticksView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initGesture();

        deleteDrawable = ResUtils.getDrawable(R.drawable.ic_edit_delete);
        // Bounds start at the origin; deleteMatrix moves the icon into place when drawing.
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        deleteBgPant.setColor(delete_bg_color);
        deleteBgPant.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example, assuming dip2px(16) is 48, dip2px(48) is 144 and the icon is 72×72 on a
        // 1080×1920 view: the icon is placed at (504, 1800). The circle square becomes (468, 1764,
        // 612, 1908), centered on the icon.
        deleteMatrix.reset();
        int top = h - deleteDrawable.getIntrinsicHeight() - STools.dip2px(16);
        deleteMatrix.setTranslate((w - deleteDrawable.getIntrinsicWidth()) / 2, top);

        int d = STools.dip2px(48);
        int left = (w - d) / 2;
        top = top - (d - deleteDrawable.getIntrinsicHeight()) / 2;
        deleteBg.set(left, top, left + d, top + d);
    }

    private void initGesture() {
        gestureDetectorCompat = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

            // Each scroll moves the item by the detector's distances. Outside delete mode it
            // checks for entering the circle; inside delete mode it checks for leaving it. The
            // first scroll of a gesture also shows the delete button and notifies the listener
            // that a drag started.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (downSticker != null) {
                    if (!isDeleteMode) {
                        SticksView.this.postInvalidate();
                        SticksView.this.checkDeleteBounds(e2);
                    } else {
                        SticksView.this.checkOutDeleteBounds(e2);
                    }

                    downSticker.onDrag(distanceX, distanceY);


                    if (!canDelete) {
                        canDelete = true;
                    }

                    if (!isEditMode) {
                        isEditMode = true;
                        if (onEditStateChangeListener != null)
                            onEditStateChangeListener.onDragSticksStart();
                    }
                }

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });


        // Scale and rotation callbacks are forwarded to this view's own OnGestureListener methods.
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                SticksView.this.onScale(detector);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                SticksView.this.onScaleBegin(detector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                SticksView.this.onScaleEnd(detector);
            }
        });

        rotationGestureDetector = new RotationGestureDetector(new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void OnRotation(RotationGestureDetector rotationDetector) {
                SticksView.this.OnRotation(rotationDetector);
            }

            @Override
            public void onRotationStart(float px1, float py1, float px2, float py2) {
                SticksView.this.onRotationStart(px1, py1, px2, py2);
            }
        });
    }

    private void checkOutDeleteBounds(MotionEvent e2) {
        if (!deleteBg.contains(e2.getX(), e2.getY())) {
            hideDeleteMode();
        }
    }

    private void checkDeleteBounds(MotionEvent e2) {
        if (deleteBg.contains(e2.getX(), e2.getY())) {
            showDeleteMode();
        }
    }

    /**
     * Returns a new list in paint order, bottom item first.
     */
    public List<WidgetBaseView> getSticks() {
        List<WidgetBaseView> list = new ArrayList<>();
        for (int i = 0; i < stickerItems.size(); i++) {
            list.add(stickerItems.valueAt(i));
        }
        return list;
    }

    /**
     * Cumulative detector angle seen at the previous event, so OnRotation applies only the change
     * since then; it is reset when a rotation starts and when a scale ends.
     */
    float lastRotation;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Rejects unusable scale factors before they reach the item's matrix.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
            return false;

        if (isDeleteMode) {
            return false;
        }

        if (downSticker != null) {
            // Scales around the pinch focus point, so the content under the fingers stays roughly
            // in place.
            downSticker.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
            postInvalidate();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        // A pinch may begin with the first finger over empty space; the item under the focus point
        // is then picked, which also brings it to the top.
        if (downSticker == null) {
            downSticker = getPointSticker((int) detector.getFocusX(), (int) detector.getFocusY());
        }

        // Returning false when nothing is hit makes the detector ignore this pinch.
        return downSticker != null;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        lastRotation = 0;
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        if (isDeleteMode) {
            return;
        }

        if (downSticker != null) {
            // Example: detector angles of 10 then 25 apply rotations of 10 then 15.
            float rotation = rotationDetector.getAngle() - lastRotation;
            lastRotation = rotationDetector.getAngle();
            downSticker.onRotation(rotation);
        }
    }

    @Override
    public void onRotationStart(float px1, float py1, float px2, float py2) {
        lastRotation = 0;
    }

    /**
     * Hit-tests the event point; a hit also moves that item to the top through getPointSticker.
     */
    public boolean needIntercept(MotionEvent event) {
        return getPointSticker((int) event.getX(), (int) event.getY()) != null;
    }

    /**
     * Saves the item's current matrix as the start and computes an end matrix that fits the item
     * inside the circle. A 100 ms animation between the two writes into deleteAnimDrawMatrix while
     * the button grows.
     */
    private void showDeleteMode() {
        if (downSticker == null)
            return;

        isDeleteMode = true;
        deleteAnimData.deleteStickItem = downSticker;
        deleteAnimData.deleteStartMatrix.set(downSticker.getDrawMatrix());

        initDeleteMatrix(downSticker);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new MatrixEvaluator(deleteAnimData.deleteAnimDrawMatrix), deleteAnimData.deleteStartMatrix, deleteAnimData.deleteEndMatrix);
        valueAnimator.setDuration(100);
        deleteAnimData.startAnim = valueAnimator;
        valueAnimator.addUpdateListener(animation -> {
            float value = animation.getAnimatedFraction();
            // Fraction 0 to 1 grows the button radius from 1× to 1.3×.
            deleteAnimData.deleteBtnScale = 1 + 0.3f * value;
            postInvalidate();
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared so hideDeleteMode can tell that no start animation is running.
                deleteAnimData.startAnim = null;
            }
        });
        valueAnimator.start();
    }

    /**
     * Fits the item into the 48dp square, keeping its aspect ratio. Example with a 144 px square
     * and a 400×200 item: wScale is 0.36 and hScale is 0.72, so the scale is 0.36. The result is
     * 144×72, placed at deleteBg.left and 36 px below deleteBg.top.
     */
    private void initDeleteMatrix(WidgetBaseView stickItem) {
        int width = stickItem.getIntrinsicWidth();
        int height = stickItem.getIntrinsicHeight();

        float wScale = STools.dip2px(48) * 1f / width;
        float hScale = STools.dip2px(48) * 1f / height;
        float scale = Math.min(wScale, hScale);

        float left = deleteBg.left + (deleteBg.width() - width * scale) / 2;
        float top = deleteBg.top + (deleteBg.height() - height * scale) / 2;

        deleteAnimData.deleteEndMatrix.reset();
        deleteAnimData.deleteEndMatrix.postScale(scale, scale);
        deleteAnimData.deleteEndMatrix.postTranslate(left, top);
    }

    /**
     * Animates from wherever the item is drawn now back to its own draw matrix, and shrinks the
     * button back.
     */
    private void hideDeleteMode() {
        if (!isDeleteMode)
            return;

        if (deleteAnimData.endAnim != null) {
            // The running reverse animator holds this same Matrix as its end value, so updating it
            // in place retargets the animation to where the dragged item is now.
            deleteAnimData.deleteEndMatrix.set(deleteAnimData.deleteStickItem.getDrawMatrix());
            return;
        }

        if (deleteAnimData.startAnim != null && deleteAnimData.startAnim.isRunning()) {
            // Stopped so that only one animator writes deleteAnimDrawMatrix.
            deleteAnimData.startAnim.cancel();
            deleteAnimData.startAnim = null;
        }

        // Starting from the matrix currently drawn avoids a jump when the reverse starts mid-way.
        deleteAnimData.deleteStartMatrix.set(deleteAnimData.deleteAnimDrawMatrix);
        deleteAnimData.deleteEndMatrix.set(deleteAnimData.deleteStickItem.getDrawMatrix());

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new MatrixEvaluator(deleteAnimData.deleteAnimDrawMatrix), deleteAnimData.deleteStartMatrix, deleteAnimData.deleteEndMatrix);
        valueAnimator.setDuration(100);

        deleteAnimData.endAnim = valueAnimator;
        valueAnimator.addUpdateListener(animation -> {
            float value = animation.getAnimatedFraction();
            deleteAnimData.deleteBtnScale = 1 + 0.3f * (1 - value);
            postInvalidate();
        });


        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                deleteAnimData.endAnim = null;
                // Delete mode ends only here, so onDraw keeps using the animated matrix until the
                // reverse finishes.
                isDeleteMode = false;
            }
        });
        valueAnimator.start();
    }

    /**
     * Decodes on an io thread and adds the bitmap as a sticker on the main thread, tagged from the
     * file name. Photos are downsampled toward screen size and given rounded corners. Any failure
     * ends in the empty onError, so nothing is added.
     */
    public void addSticker(final String imgSrc, final boolean isPhoto) {
        Observable.just(imgSrc)
                .map(s -> {
                    Bitmap bm;
                    if (isPhoto) {
                        BitmapFactory.Options optDecode = new BitmapFactory.Options();
                        // The first pass reads only the dimensions, to choose a sample size.
                        optDecode.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(Uri.parse(imgSrc) .getPath(), optDecode);
                        optDecode.inJustDecodeBounds = false;

                        if (optDecode.outWidth <= DisplayUtils.getScreenWidth()
                                && optDecode.outHeight <= DisplayUtils.getScreenHeight()) {
                            bm = BitmapDecoder.get().decoder(Uri.parse(imgSrc) .getPath(), optDecode);
                        } else {
                            // Example on a 1080×1920 screen: a 4000×3000 photo gives max(3.70,
                            // 1.56) = 3.70, so the requested inSampleSize is 3.
                            float scale = Math.max(optDecode.outWidth * 1.0f / DisplayUtils.getScreenWidth(), optDecode.outHeight * 1.0f / DisplayUtils.getScreenHeight());
                            optDecode.inSampleSize = (int) scale;
                            bm = BitmapDecoder.get().decoder(Uri.parse(imgSrc) .getPath(), optDecode);
                        }

                        int width = bm.getWidth();
                        int h = bm.getHeight();
                        // Falls back to ARGB_8888 when the decoded bitmap reports no config.
                        Bitmap result = Bitmap.createBitmap(width, h, bm.getConfig() == null ? Bitmap.Config.ARGB_8888 : bm.getConfig());

                        Canvas canvas = new Canvas(result);

                        // rounded-corner crop of the photo
                        RectF rectF = new RectF(0, 0, width, h);
                        // Integer division: a width of 1000 gives a radius of 83.
                        float r = width / 12;
                        canvas.drawRoundRect(rectF, r, r, CIRCLE_CROP_SHAPE_PAINT);
                        canvas.drawBitmap(bm, null, rectF, CIRCLE_CROP_BITMAP_PAINT);

                        // Detaches the canvas from result before result is used as the sticker.
                        canvas.setBitmap(null);
                        bm = result;
                    } else {
                        bm = BitmapFactory.decodeFile(Uri.parse(imgSrc) .getPath());
                    }
                    if (bm == null) {
                        // Throwing here routes the failure to onError instead of adding an empty
                        // sticker.
                        throw new NullPointerException("can not decode from " + imgSrc);
                    }

                    return bm;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Collected so onDetachedFromWindow can cancel loads that are still
                        // pending.
                        stickerLoaderManager.add(d);
                    }

                    @Override
                    public void onNext(Bitmap value) {
                        String name = StickUtils.getStickerTag(new File(imgSrc) .getName());
                        addSticker(value, isPhoto, name);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void addSticker(Bitmap bitmap, boolean isPhoto, String tag) {
        StickerItem stickerItem = new StickerItem(bitmap, isPhoto);
        stickerItem.setTag(tag);
        stickerItem.onBoundsChange(this);

        // A new item takes the next key, so it is drawn on top.
        stickerItems.put(count++, stickerItem);

        postInvalidate();
    }

    /**
     * Adding a config whose uniqueCode is already mapped replaces that item. An empty message with
     * an existing code only removes the old item, and an empty code never replaces anything.
     */
    public void addText(EditTextConfig config) {
        TextItem oldItem = null;
        if (!TextUtils.isEmpty(config.uniqueCode) && textItemMap.containsKey(config.uniqueCode)) {
            oldItem = textItemMap.get(config.uniqueCode);
        }

        if (!TextUtils.isEmpty(config.message)) {
            TextItem textItem = new TextItem(config);
            // The new item is stored before the old one is removed. removeSticker drops a map
            // entry only when it still points at the removed item, so the new entry survives when
            // both share a code.
            textItemMap.put(textItem.uniqueCode, textItem);
            textItem.onBoundsChange(this);
            stickerItems.put(count++, textItem);
            if (oldItem != null) {
                textItem.cloneConfig(oldItem);
            }
            textItem.setTag(config.message);
        }

        if (oldItem != null) {
            removeSticker(oldItem);
        }
        postInvalidate();
    }

    /**
     * Builds the GifDrawable on an io thread and adds it as a sticker on the main thread; errors
     * are ignored.
     */
    public void addGif(final String path) {
        Observable.just(path)
                .map(s -> {
                    File file = new File(Uri.parse(path) .getPath());
                    GifDrawable gifDrawable = new GifDrawable(file);
                    return gifDrawable;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<GifDrawable>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        stickerLoaderManager.add(d);
                    }

                    @Override
                    public void onNext(GifDrawable gifDrawable) {
                        // Without this callback, frame changes would not redraw the view.
                        gifDrawable.setCallback(gifCallBack);
                        gifDrawable.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());

                        GifStickerItem gifStickerItem = new GifStickerItem(path, gifDrawable, false);
                        gifStickerItem.onBoundsChange(SticksView.this);

                        stickerItems.put(count++, gifStickerItem);
                        postInvalidate();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending loads, then gives every item its onStop call.
        stickerLoaderManager.dispose();

        for (int i = 0; i < stickerItems.size(); i++) {
            WidgetBaseView stickerItem = stickerItems.valueAt(i);
            if (stickerItem != null) {
                stickerItem.onStop();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 数值越大显示在越上层
        for (int i = 0; i < stickerItems.size(); i++) {
            WidgetBaseView stickerItem = stickerItems.valueAt(i);

            // The item being deleted is drawn with the animated matrix instead of its own.
            if (isDeleteMode && deleteAnimData.deleteStickItem == stickerItem) {
                stickerItem.draw(canvas, deleteAnimData.deleteAnimDrawMatrix);
            } else {
                stickerItem.draw(canvas);
            }
            // Resets the canvas matrix so an item's transform does not carry over to the next
            // item.
            canvas.setMatrix(null);
        }

        // The delete button is shown only while an item is being dragged.
        if (canDelete) {
            float radius = deleteBg.width() / 2;
            if (isDeleteMode && deleteAnimData != null) {
                // During delete mode the radius follows the animated scale, from 1× to 1.3×.
                radius = radius * deleteAnimData.deleteBtnScale;
            }
            canvas.drawCircle(deleteBg.left + deleteBg.width() / 2, deleteBg.top + deleteBg.width() / 2, radius, deleteBgPant);
            canvas.setMatrix(deleteMatrix);
            deleteDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {//抬起后回弹
            // Lifting inside the circle removes the item; the check on endAnim skips removal once
            // the item has already left the circle.
            if (isDeleteMode && deleteAnimData.endAnim == null) {
                hideDeleteMode();

                removeSticker(downSticker);
            }
            canDelete = false;
            if (isEditMode) {
                isEditMode = false;
                if (onEditStateChangeListener != null)
                    onEditStateChangeListener.onDragSticksEnd();
            } else if (System.currentTimeMillis() - downTime <= ViewConfiguration.getTapTimeout()) {
                Message message = Message.obtain(handler, HANDLE_TAP, downSticker);
                handler.sendMessage(message);
            }

            downSticker = null;
            postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A hit also moves the item to the top of the paint order.
            downSticker = getPointSticker((int) event.getX(), (int) event.getY());
            if (downSticker != null) {
                downTime = System.currentTimeMillis();
            }
        }

        // Both detectors see every event, so onScaleBegin can pick an item for a pinch that
        // started elsewhere.
        mScaleDetector.onTouchEvent(event);
        try {
            rotationGestureDetector.onTouchEvent(event);
        } catch (Exception e) {
            // rotation detection errors are ignored
        }

        // Returning false on ACTION_DOWN leaves the rest of that gesture to other views.
        if (downSticker == null) {
            return false;
        }

        return gestureDetectorCompat.onTouchEvent(event);
    }

    private final Region PARENT_REGION = new Region();
    private final Region stickerRegion = new Region();

    /**
     * Finds the item by identity, then drops its text map entry only when that entry still points
     * to this item.
     */
    private void removeSticker(WidgetBaseView sticker) {
        int i = stickerItems.indexOfValue(sticker);
        stickerItems.removeAt(i);

        if (sticker instanceof TextItem && textItemMap.get(((TextItem) sticker).uniqueCode) == sticker) {
            textItemMap.remove(((TextItem) sticker).uniqueCode);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The view bounds clip the regions built from item paths during hit-testing.
        if (changed) {
            PARENT_REGION.setEmpty();
            PARENT_REGION.set(left, top, right, bottom);
        }
    }

    /**
     * Searches from the highest key down, so the topmost item under the point wins. Each item's
     * draw path becomes a region clipped to PARENT_REGION, and the item that is hit is moved to
     * the top.
     */
    private WidgetBaseView getPointSticker(int x, int y) {
        for (int i = stickerItems.size() - 1; i >= 0; i--) {
            WidgetBaseView stickerItem = stickerItems.valueAt(i);
            Path drawPath = stickerItem.getDrawPath();
            stickerRegion.setEmpty();
            stickerRegion.setPath(drawPath, PARENT_REGION);
            if (stickerRegion.contains(x, y)) {
                int key = stickerItems.keyAt(i);
                setUpTop(key);
                return stickerItem;
            }
        }
        return null;
    }

    /**
     * Moves the item to a fresh highest key, so it is drawn last and hit-tested first.
     */
    private void setUpTop(int key) {
        WidgetBaseView stickerItem = stickerItems.get(key);
        stickerItems.remove(key);
        stickerItems.put(count++, stickerItem);

        postInvalidate();
    }

    public void setOnEditStateChangeListener(OnEditStateChangeListener onEditStateChangeListener) {
        this.onEditStateChangeListener = onEditStateChangeListener;
    }

    private OnEditStateChangeListener onEditStateChangeListener;

    /**
     * Drag start and end come from onScroll and ACTION_UP; onSelected comes from a tap.
     */
    public interface OnEditStateChangeListener {
        void onDragSticksStart();

        void onDragSticksEnd();

        void onSelected(WidgetBaseView view);
    }

    /**
     * State shared by the show and hide animations. deleteAnimDrawMatrix is written on every frame
     * through MatrixEvaluator and read by onDraw.
     */
    private static class DeleteAnimData {
        ValueAnimator startAnim;
        ValueAnimator endAnim;
        WidgetBaseView deleteStickItem;
        float deleteBtnScale = 1;
        final Matrix deleteStartMatrix = new Matrix();
        final Matrix deleteEndMatrix = new Matrix();
        final Matrix deleteAnimDrawMatrix = new Matrix();
    }
}
