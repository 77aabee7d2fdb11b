/*
 * A horizontal filter picker that shows filter names in an effectively endless RecyclerView and
 * reports which filter sits under the screen's horizontal center. setData fills the shared
 * filterList and raises the adapter count to Integer.MAX_VALUE, and getItem maps every adapter
 * position back to a filter by modulo. Scrolling updates currentPos and notifies
 * OnFilterSelectedListener. Touches on this view split two ways: horizontal swipes step one item
 * left or right through switchCheck, and vertical drags change the intensity within 0..1. The
 * finish button only forwards to OnDismissListener.
 */
package com.norvotro.alligator.edit.filter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.edit.Filter;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.alligator.view.feed.CenterSmoothScroller;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.List;

public class FilterSwitchView extends FrameLayout {


    private RecyclerView recycler_view;
    private TextView filterIntensityText;
    private OnFilterSelectedListener onFilterSelectedListener;
    /**
     * Adapter position of the centered item. It is -1 until the scroll listener first finds a
     * centered child, and switchCheck and getCurrentFilter treat -1 as nothing selected.
     */
    private int currentPos = -1;
    /**
     * Stays 0 until setData succeeds, so the adapter shows no items before data arrives.
     */
    int itemCount = 0;
    /**
     * Screen-center x, computed once when the class loads. The scroll listener compares it
     * directly with child getLeft/getRight, which are in RecyclerView coordinates.
     */
    private static final int center = DisplayUtils.getScreenWidth() / 2;
    private List<Filter> filterList = new ArrayList<>();
    /**
     * True once the current gesture has been read as vertical. It is reset only on UP or CANCEL,
     * so a drag cannot fall back to swiping halfway through.
     */
    private boolean isChangeIntensity = false;
    private OnDismissListener onDismissListener;
    private static final int DEFAULT_TEXT_COLOR = 0x7DFFFFFF;
    private static final int DEFAULT_SELECT_COLOR = 0xFFFFFFFF;
    /**
     * Intensity sent to the listener, clamped to 0..1. It resets to 0.8 whenever a new filter
     * becomes centered.
     */
    private float currentIntensity = 0.8f;

    /**
     * Raw coordinates of the previous touch event. They are overwritten on each MOVE, so deltas
     * are measured per event rather than from the initial DOWN.
     */
    private float lastDownX;
    private float lastDownY;
    CenterSmoothScroller smoothScroller;
    LinearLayoutManager layoutManager;
    /**
     * Limits switchCheck to at most one call per gesture. It is set on DOWN and cleared after the
     * first MOVE that is not in intensity mode.
     */
    private boolean once;

    public FilterSwitchView(@NonNull Context context) {
        this(context, null);
    }

    public FilterSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before initView so that item clicks and swipes share one scroller instance.
        smoothScroller = new CenterSmoothScroller(getContext());
        initView();

    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_filter_switch, this, true);
        recycler_view = findViewById(R.id.recycler_view);
        filterIntensityText = findViewById(R.id.filter_intensity);
        filterIntensityText.setVisibility(GONE);
        findViewById(R.id.btn_finish).setOnClickListener(v -> {
            if (onDismissListener != null)
                onDismissListener.onDismiss();
        });
        // layoutManager is assigned inline here. scrollToPosition and switchCheck skip smooth
        // scrolling while it is null.
        recycler_view.setLayoutManager(layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recycler_view.setAdapter(initAdapter());
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // The previously highlighted item, dimmed back to DEFAULT_TEXT_COLOR when another
            // child becomes centered.
            private TextView lastChild;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Finds the first child whose left..right span contains center. For example, with
                // center 540 a child spanning 500..620 matches. The early return on an unchanged
                // position means the listener fires once per change rather than once per scrolled
                // pixel.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View childAt = recyclerView.getChildAt(i);
                    if (center >= childAt.getLeft() && center <= childAt.getRight()) {
                        int childAdapterPosition = recyclerView.getChildAdapterPosition(childAt);
                        if (currentPos == childAdapterPosition)
                            return;
                        currentPos = childAdapterPosition;
                        Filter item = getItem(childAdapterPosition);
                        if (childAt instanceof TextView) {
                            TextView centredText = (TextView) childAt;
                            centredText.setTextColor(DEFAULT_SELECT_COLOR);
                            if (lastChild != null) {
                                lastChild.setTextColor(DEFAULT_TEXT_COLOR);
                            }
                            lastChild = centredText;
                        }
                        // A newly centered filter starts at 0.8 intensity before the listener is
                        // told about it.
                        currentIntensity = 0.8f;
                        if (onFilterSelectedListener != null) {
                            onFilterSelectedListener.onSelectedFilter(item);
                        }
                        break;
                    }
                }

            }
        });
    }

    /**
     * Null or empty input is ignored and the old list is kept. Otherwise the data is copied into
     * filterList, and itemCount becomes Integer.MAX_VALUE so positions far past the list size
     * still resolve through getItem.
     */
    public void setData(List<Filter> data) {

        if (data == null || data.size() == 0)
            return;
        filterList.clear();
        filterList.addAll(data);

        this.itemCount = Integer.MAX_VALUE;
        if (recycler_view.getAdapter() != null) {
            recycler_view.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Wraps any adapter position into filterList by modulo. For example, with 5 filters position
     * 12 returns filterList.get(2). Expects filterList to be non-empty, as it is after a
     * successful setData.
     */
    final Filter getItem(int index) {
        index = index % filterList.size();
        return filterList.get(index);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastDownX = event.getRawX();
            lastDownY = event.getRawY();
            once = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // A move counts as vertical when its vertical delta exceeds its horizontal delta. Once
            // set, intensity mode lasts for the rest of the gesture.
            if (Math.abs(event.getRawX() - lastDownX) < Math.abs(event.getRawY() - lastDownY)) {
                isChangeIntensity = true;
            }
            if (isChangeIntensity) {
                changeIntensity(event.getRawY() - lastDownY);
            } else {
                // Only the first MOVE outside intensity mode is examined. If it is mainly
                // horizontal, its sign picks the step direction; otherwise this gesture makes no
                // step at all.
                if (once) {
                    if (Math.abs(event.getRawX() - lastDownX) > Math.abs(event.getRawY() - lastDownY)) {
                        switchCheck(event.getRawX() - lastDownX);
                    }
                    once = false;
                }
            }
            // Because deltas are per event, intensity changes accumulate over the course of a
            // drag.
            lastDownX = event.getRawX();
            lastDownY = event.getRawY();

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            isChangeIntensity = false;
        }

        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    /**
     * Dragging up (negative y) raises the intensity, and a drag the full height of the view
     * changes it by 1. For example, with height 400, y = -80 adds 0.2, so 0.8 becomes 1.0 and the
     * text shows "100%".
     */
    private void changeIntensity(float y) {

        currentIntensity -= y / getHeight();
        if (currentIntensity < 0) currentIntensity = 0;
        if (currentIntensity > 1) currentIntensity = 1f;

        filterIntensityText.setText(String.format("%s%%", (int) (currentIntensity * 100)));
        if (onFilterSelectedListener != null) {
            onFilterSelectedListener.onFilterIntensityChange(currentIntensity);
        }
    }

    private RecyclerView.Adapter initAdapter() {

        return new RecyclerView.Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                // Items are plain TextViews, so the scroll listener's instanceof check matches
                // them. Each item's width wraps the name and its height fills the list.
                TextView view = new TextView(getContext());
                view.setTextSize(16);
                view.setPadding(STools.dip2px(20), 0, STools.dip2px(20), 0);
                view.getPaint().setFakeBoldText(true);
                view.setTextColor(DEFAULT_TEXT_COLOR);
                view.setShadowLayer(10f, 1, 1, 0x55000000);
                view.setGravity(Gravity.CENTER);
                view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                ViewHolder viewHolder = new ViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                TextView itemView = (TextView) holder.itemView;


                itemView.setText(getItem(position).getName());
                // A click only scrolls. The filter is reported by the scroll listener once the
                // item crosses center.
                itemView.setOnClickListener(v -> scrollToPosition(position));

            }

            @Override
            public int getItemCount() {
                return itemCount;
            }
        };
    }

    final void scrollToPosition(int position) {
        if (layoutManager != null) {
            smoothScroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener onFilterSelectedListener) {
        this.onFilterSelectedListener = onFilterSelectedListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public interface OnFilterSelectedListener {
        void onSelectedFilter(Filter filter);


        void onFilterIntensityChange(float intensity);
    }

    public interface OnDismissListener {
        void onDismiss();
    }


    /**
     * Steps the selection by one item: a negative x (a leftward swipe) targets currentPos + 1, and
     * a positive x targets currentPos - 1. Before anything is centered, it first jumps without
     * animation near the middle of the huge range. For example, with 5 filters: half = 1073741823
     * and half % 5 = 3, so currentPos = 1073741820 - 2 = 1073741818, which then becomes 1073741819
     * or 1073741817.
     */
    public void switchCheck(float x) {
        if (currentPos == -1) {
            int half = Integer.MAX_VALUE >> 1;
            int size = half % filterList.size();
            currentPos = (half - size) - 2;
            if (x < 0) {
                currentPos++;
            } else {
                currentPos--;
            }
            recycler_view.scrollToPosition(currentPos);
        } else if (layoutManager != null) {
            if (x < 0) {
                smoothScroller.setTargetPosition(currentPos + 1);
            } else {
                smoothScroller.setTargetPosition(currentPos - 1);
            }
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Returns null until some item has been centered.
     */
    public Filter getCurrentFilter() {
        if (currentPos < 0)
            return null;
        return getItem(currentPos);
    }
}
