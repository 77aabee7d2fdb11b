/*
 * Shows a solid colored panel whose background comes from a palette read from the ColorList.json
 * asset, with a ColorPickListView strip laid over its bottom edge. On creation the palette rows
 * are flattened into one list and a random entry becomes the starting color. changeColor then
 * steps through that list, and colors picked on the strip arrive through pickColor. showActive
 * fades the strip in and queues a dismissal three seconds later; touches on the strip postpone it,
 * and when it fires the strip fades out and the listener from setCancelActiveListener runs.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.utils.FileUtils;
import com.norvotro.core.utils.Func;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TextModelView extends FrameLayout implements ColorPickListView.PickColorListener {

    private static final int HANDLER_CANCEL_ACTIVE = 1;
    private ColorPickListView colorPickListView;
    private List<String> mColorList = new ArrayList<>();
    private int mCurrentColor;
    private boolean isActive;
    /**
     * Holds the palette string last set by randomColor or changeColor; picks made on the strip do
     * not update it, so changeColor continues from this string.
     */
    private String mSelectColorStr;
    private MyHandler handler = new MyHandler();
    private Func<Void> activeDismissFunc;

    public TextModelView(Context context) {
        this(context, null);
    }

    public TextModelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        colorPickListView = new ColorPickListView(getContext());
        // The strip spans the full width, is 48dp high and sits 8dp above the bottom edge. It
        // starts hidden.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, STools.dip2px(48));
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = STools.dip2px(8);
        addView(colorPickListView, layoutParams);
        colorPickListView.setVisibility(GONE);
        try {
            // If reading or parsing fails, or the palette is empty (Random.nextInt(0) throws), the
            // catch below skips randomColor and setColorList, but the touch and pick listeners are
            // still attached.
            String colorList = FileUtils.readString(getContext().getAssets().open("ColorList.json"), "utf-8");
            List<List<String>> data = JsonUtil.getInstance().fromJson(colorList, new TypeToken<List<List<String>>>() {
            }.getType());
            for (List<String> list : data) {
                for (String colorStr : list) {
                    mColorList.add(colorStr);
                }
            }
            randomColor(mColorList);
            colorPickListView.setColorList(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        colorPickListView.setPickColorListener(this);
        colorPickListView.setOnTouchListener((v, event) -> {
            // Any touch on the strip cancels the pending dismissal, and lifting or cancelling the
            // gesture re-arms it for 3000 ms. Returning false leaves the event to the strip's own
            // handling.
            handler.removeMessages(HANDLER_CANCEL_ACTIVE);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                handler.sendEmptyMessageDelayed(HANDLER_CANCEL_ACTIVE, 3000);
            }
            return false;
        });
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Every background change is recorded here, including those made through pickColor, so
        // getCurrentColor reports it.
        mCurrentColor = color;
    }

    public void setCancelActiveListener(Func<Void> dismissFunc) {
        this.activeDismissFunc = dismissFunc;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a queued dismissal so that neither cancelActive nor the listener runs after the
        // view leaves the window.
        handler.removeMessages(HANDLER_CANCEL_ACTIVE);
    }

    Random random = new Random();

    private void randomColor(List<String> colorList) {
        String colorStr = colorList.get(random.nextInt(colorList.size()));
        int color = Color.parseColor(colorStr);
        colorPickListView.setSelectedColor(color);
        mSelectColorStr = colorStr;
        pickColor(color);
    }

    @Override
    public void pickColor(int color) {
        setBackgroundColor(color);
    }

    public void changeColor() {
        // indexOf gives -1 when the string is not in the list, so the next index becomes 0; with
        // three colors and the last one selected, 2 + 1 = 3 wraps back to 0.
        int index = mColorList.indexOf(mSelectColorStr);
        int nextIndex = index + 1;
        if (nextIndex >= mColorList.size()) {
            nextIndex = 0;
        }
        String nextColorStr = mColorList.get(nextIndex);
        int color = Color.parseColor(nextColorStr);
        colorPickListView.setSelectedColor(color);
        colorPickListView.setSelectedColor(nextColorStr);
        mSelectColorStr = nextColorStr;
        pickColor(color);
    }

    public void showActive() {
        this.isActive = true;
        colorPickListView.scrollToCurrent();
        colorPickListView.setAlpha(0f);
        colorPickListView.setVisibility(VISIBLE);
        colorPickListView.animate().alpha(1f).setDuration(150).start();
        handler.sendEmptyMessageDelayed(HANDLER_CANCEL_ACTIVE, 3000);
    }

    public void cancelActive() {
        this.isActive = false;
        handler.removeMessages(HANDLER_CANCEL_ACTIVE);
        colorPickListView.setAlpha(1f);
        // Visibility becomes GONE only after the 150 ms fade-out ends.
        colorPickListView.animate().alpha(0f).withEndAction(() -> {
            colorPickListView.setVisibility(GONE);
        }).setDuration(150).start();
    }

    public boolean isActive() {
        return isActive;
    }

    public int getCurrentColor() {
        return mCurrentColor;
    }

    private class MyHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            cancelActive();
            if (activeDismissFunc != null) {
                activeDismissFunc.run(null);
            }
        }

    }
}
