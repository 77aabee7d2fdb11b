/*
 * Wraps a RecyclerView in a FrameLayout whose inflated layout also holds a swipe-refresh layout
 * and three containers for the progress, empty and error states. The constructors that take
 * attributes read them before building the views, because initView uses the scrollbar and layout
 * ids they set. setAdapter registers an observer that, on every data change, picks the empty or
 * list state and stops the refresh spinner. Each show method makes one of the four views visible
 * and hides the other three.
 */
package com.norvotro.alligator.framework.widget.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvotro.alligator.framework.R;
import com.norvotro.alligator.framework.widget.recyclerview.swipe.SwipeRefreshLayout;

import java.util.List;

public class AlligatorRecyclerView extends FrameLayout {

    /**
     * Package-private, so other classes in this package can reach it directly as well as through
     * getRecyclerView.
     */
    RecyclerView recyclerView;//内容
    private SwipeRefreshLayout mPtrLayout;
    private android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Stays -1 when the attribute is absent, and initView then leaves the RecyclerView's own style
     * alone.
     */
    private int mScrollbarStyle;//系统的样式
    /**
     * Read as a code: 0 hides the vertical bar, 1 the horizontal bar, 2 both, and any other value
     * changes nothing.
     */
    private int mScrollbar;//系统的样式

    // ----------------------- 三种状态(进度条,空,错误信息) -----------------------//
    private int mProgressId;
    private ViewGroup mProgressView;//loading 进度条

    private int mEmptyId;
    private ViewGroup mEmptyView;//特殊情况

    private int mErrorId;
    private ViewGroup mErrorView;

    /**
     * Skips initAttrs, so every attribute field keeps Java's default 0: initView then applies
     * scroll bar style 0, takes the case 0 branch that hides the vertical bar, and inflates no
     * custom state layouts.
     */
    public AlligatorRecyclerView(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * Set the attributes to the class
     */
    public AlligatorRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        initView();
    }

    public AlligatorRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initView();
    }

    /**
     * 获得属性
     *
     * @param attrs
     */
    protected void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.alligatorrecyclerview);
        try {
            // The -1 defaults mark an unset attribute and are what initView tests against.
            mScrollbarStyle = typedArray.getInteger(R.styleable.alligatorrecyclerview_scrollbarStyle, -1);
            mScrollbar = typedArray.getInteger(R.styleable.alligatorrecyclerview_scrollbars, -1);

            // A resource id of 0 means no layout was given, and initView skips inflating that
            // container.
            mProgressId = typedArray.getResourceId(R.styleable.alligatorrecyclerview_layout_progress, 0);
            mEmptyId = typedArray.getResourceId(R.styleable.alligatorrecyclerview_layout_empty, 0);
            mErrorId = typedArray.getResourceId(R.styleable.alligatorrecyclerview_layout_error, 0);

        } finally {
            // Recycling in finally frees the TypedArray even if a read throws.
            typedArray.recycle();
        }
    }

    //初始化view
    private void initView() {
        //当我们正在开发的时候，避免在IDE代码预览下出现空指针
        if (isInEditMode()) {
            // In the editor preview nothing is inflated, so every view field stays null.
            return;
        }
        // Passing this as the root attaches the inflated layout to this FrameLayout, and the
        // returned view is this FrameLayout, so the lookups below search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_alligator_recycler, this);
        recyclerView = view.findViewById(android.R.id.list);

        recyclerView.setHasFixedSize(true);
        if (mScrollbarStyle != -1) {
            recyclerView.setScrollBarStyle(mScrollbarStyle);

        }
        // For example, a scrollbars value of 2 disables both bars, while -1 matches no case and
        // keeps the defaults.
        switch (mScrollbar) {
            case 0:
                recyclerView.setVerticalScrollBarEnabled(false);
                break;
            case 1:
                recyclerView.setHorizontalScrollBarEnabled(false);
                break;
            case 2:
                recyclerView.setVerticalScrollBarEnabled(false);
                recyclerView.setHorizontalScrollBarEnabled(false);
                break;
        }
        /**
         * 初始化SwipeRefreshLayout
         */
        mPtrLayout = view.findViewById(R.id.ptr_layout);
        // Pull-to-refresh stays off until setRefreshListener supplies a listener.
        mPtrLayout.setEnabled(false);
        //初始化进度条
        mProgressView = view.findViewById(R.id.progress);
        if (mProgressId != 0) {//给进度条视图赋值
            // Inflating with the container as root attaches the custom layout as its child.
            LayoutInflater.from(getContext()).inflate(mProgressId, mProgressView);
        }

        //初始化 empty
        mEmptyView = view.findViewById(R.id.empty);
        //给empty视图赋值
        if (mEmptyId != 0) {
            LayoutInflater.from(getContext()).inflate(mEmptyId, mEmptyView);
        }
        //初始化 error
        mErrorView = view.findViewById(R.id.error);
        if (mErrorId != 0) {
            LayoutInflater.from(getContext()).inflate(mErrorId, mErrorView);
        }
    }

    /**
     * 获得recyclerview
     *
     * @return
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 给RecyclerView赋相应的Adapter
     *
     * @param adapter
     */
    public void setAdapter(final BaseQuickAdapter adapter) {
        // A null adapter is ignored, and whatever adapter was set before stays in place.
        if (adapter == null) {
            return;
        }
        //加载
        recyclerView.setAdapter(adapter);// 为recyclerView
        // Gives the adapter a reference to the inner RecyclerView.
        adapter.setRecyclerView(getRecyclerView());
        // Every call registers a new observer, so the empty or list state follows the adapter's
        // data from now on.
        adapter.registerAdapterDataObserver(new DataObserver(this));

    }

    /**
     * 这是布局
     *
     * @param manager 布局管理器
     */
    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    /**
     * 获得EmptyView
     *
     * @return
     */
    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * 给RecyclerView添加一个刷新的监听
     *
     * @param refreshListener
     */
    public void setRefreshListener(android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // Setting a listener is what turns on the pull gesture that initView disabled.
        mPtrLayout.setEnabled(true);
        mPtrLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * 刷新的方式
     *
     * @param isRefreshing
     */
    public void setRefreshing(final boolean isRefreshing) {
        // Posting defers the change to the view's message queue, so it runs after this call
        // returns rather than inside it.
        mPtrLayout.post(new Runnable() {
            @Override
            public void run() {
                mPtrLayout.setRefreshing(isRefreshing);
            }
        });
    }

    /**
     * The saved listener runs only when turning refresh on with isCallbackListener true: (true,
     * true) shows the spinner and calls onRefresh, and (false, true) just hides the spinner.
     */
    public void setRefreshing(final boolean isRefreshing, final boolean isCallbackListener) {
        mPtrLayout.post(new Runnable() {
            @Override
            public void run() {
                mPtrLayout.setRefreshing(isRefreshing);
                if (isRefreshing && isCallbackListener) {
                    if (refreshListener != null)
                        refreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * 给empty视图赋值
     *
     * @param view
     */
    public void setEmptyView(View view) {
        // Clearing the container first leaves the new view as its only child, so repeated calls
        // replace rather than stack.
        mEmptyView.removeAllViews();
        mEmptyView.addView(view);
    }

    /**
     * 给progress视图赋值
     *
     * @param view
     */
    public void setProgressView(View view) {
        mProgressView.removeAllViews();
        mProgressView.addView(view);
    }

    /**
     * 给error视图赋值
     *
     * @param view
     */
    public void setErrorView(View view) {
        mErrorView.removeAllViews();
        mErrorView.addView(view);
    }

    /**
     * 给empty视图根据layoutId赋值
     *
     * @param layoutId
     */
    public void setEmptyView(int layoutId) {
        // Same replacement as the View overload, but the layout is inflated straight into the
        // emptied container.
        mEmptyView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mEmptyView);
    }

    /**
     * 给progress视图根据layoutId赋值
     *
     * @param layoutId
     */
    public void setProgressView(int layoutId) {
        mProgressView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mProgressView);
    }

    /**
     * 给error视图根据layoutId赋值
     *
     * @param layoutId
     */
    public void setErrorView(int layoutId) {
        mErrorView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mErrorView);
    }

    /**
     * 显示recyclerview
     */
    public void showRecycler() {
        // Each show method sets all four visibilities, so the result does not depend on which
        // state was shown before.
        recyclerView.setVisibility(VISIBLE);
        mErrorView.setVisibility(GONE);
        mProgressView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
    }

    /**
     * 显示empty
     */
    public void showEmpty() {
        recyclerView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mProgressView.setVisibility(GONE);
        mEmptyView.setVisibility(VISIBLE);
    }

    /**
     * 显示错误的视图
     */
    public void showError() {
        recyclerView.setVisibility(GONE);
        mErrorView.setVisibility(VISIBLE);
        mProgressView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
    }

    /**
     * 进度条的显示
     */
    public void showProgress() {
        recyclerView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mProgressView.setVisibility(VISIBLE);
        mEmptyView.setVisibility(GONE);
    }

    /**
     * 给RecyclerView增加一个ItemDecoration
     *
     * @param decoration
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * 获得progress的根
     *
     * @return
     */
    public View getProgressViewRoot() {
        return mProgressView;
    }

    public void addOnItemTouchListener(RecyclerView.OnItemTouchListener listener) {
        recyclerView.addOnItemTouchListener(listener);
    }

    public void scrollToPosition(int position) {
        getRecyclerView().scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        // The scroller animates toward the target position; if no layout manager is set, the call
        // does nothing.
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext());
        scroller.setTargetPosition(position);
        if (getRecyclerView().getLayoutManager() != null)
            getRecyclerView().getLayoutManager().startSmoothScroll(scroller);
    }

    /**
     * 获取Error View
     *
     * @return Error View
     */
    public View getErrorView() {
        return mErrorView;
    }

    /**
     * Static, so it holds the wrapper only through the field passed in. Every change callback,
     * broad or ranged, funnels into the same update.
     */
    private static class DataObserver extends RecyclerView.AdapterDataObserver {

        protected AlligatorRecyclerView recyclerView;

        public DataObserver(AlligatorRecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            update();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            update();
        }

        @Override
        public void onChanged() {
            super.onChanged();
            update();
        }

        private void update() {
            // Reads the adapter from the RecyclerView at the time of the change, not the one
            // passed to setAdapter.
            RecyclerView.Adapter adapter = recyclerView.getRecyclerView().getAdapter();
            // Adapters of any other type leave the visible state and the spinner untouched.
            if (adapter instanceof BaseQuickAdapter) {
                BaseQuickAdapter quickAdapter = (BaseQuickAdapter) adapter;
                int count = 0;
                List list = quickAdapter.getData();
                // A null data list counts as zero items.
                if (list != null) count = list.size();
                int headerLayoutCount = quickAdapter.getHeaderLayoutCount();
                // Headers keep the list visible: 0 items and 0 headers shows the empty view, while
                // 0 items and 1 header shows the RecyclerView.
                if (count == 0 && headerLayoutCount == 0) {
                    if (recyclerView.getEmptyView() != null) recyclerView.showEmpty();
                } else {
                    recyclerView.showRecycler();
                }
                // Any data change ends a running refresh, so loading code need not turn the
                // spinner off itself after updating the adapter.
                recyclerView.setRefreshing(false);
            }
        }
    }


    /**
     * Returns true when nothing is attached, and otherwise checks only the adapter position of the
     * first attached child, not its pixel offset. So a first item that is partly scrolled off
     * still counts as top. A null view holder also counts as top.
     */
    public boolean isTop() {
        if (recyclerView.getChildCount() > 0) {
            View childAt = recyclerView.getChildAt(0);
            if (childAt != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childAt);
                return childViewHolder == null || childViewHolder.getAdapterPosition() == 0;
            }else 
                return false;
        }
        return true;
    }
}
