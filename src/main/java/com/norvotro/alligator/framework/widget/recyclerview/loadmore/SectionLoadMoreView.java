/*
 * Holds the load-more footer's state for a section and shows the matching view for it.
 * setLoadMoreStatus records the status, getLoadMoreStatus reads it, and convert turns it into
 * visibility calls on a BaseViewHolder. Subclasses supply the layout and the three child view ids
 * that convert toggles.
 */
package com.norvotro.alligator.framework.widget.recyclerview.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;

public abstract class SectionLoadMoreView {
    /**
     * 默认状态
     */
    public static final int STATUS_DEFAULT = 1;
    /**
     * 加载数据
     */
    public static final int STATUS_LOADING = 2;
    /**
     * 加载失败
     */
    public static final int STATUS_FAIL = 3;


    /**
     * Starts at STATUS_DEFAULT, so convert shows the default view until a status is set.
     */
    private int mLoadMoreStatus = STATUS_DEFAULT;
    private boolean mLoadMoreEndGone = false;


    /**
     * 加载更多布局
     */
    @LayoutRes
    public abstract int getLayoutId();

    @IdRes
    protected abstract int getLoadingViewId();
    @IdRes
    protected abstract int getLoadFailViewId();
    @IdRes
    protected abstract int getLoadDefaultViewId();

    /**
     * @return
     *  true: 更新
     *  false : 不更新
     */
    public  boolean setLoadMoreStatus(int loadMoreStatus) {
        if (mLoadMoreStatus == loadMoreStatus){
            return false;
        }
        mLoadMoreStatus=loadMoreStatus;
        return true;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }


    /**
     * Passes true to setGone for exactly one of the three view ids and false for the other two. A
     * status outside 1 to 3 matches no case, and the holder is left as it was.
     */
    public void convert(BaseViewHolder holder) {
        switch (mLoadMoreStatus) {
            case STATUS_LOADING:
                visibleLoading(holder, true);
                visibleLoadFail(holder, false);
                visibleLoadDefault(holder,false);
                break;
            case STATUS_FAIL:
                visibleLoading(holder, false);
                visibleLoadFail(holder, true);
                visibleLoadDefault(holder,false);
                break;
            case STATUS_DEFAULT:
                visibleLoading(holder, false);
                visibleLoadFail(holder, false);
                visibleLoadDefault(holder,true);
                break;
        }
    }


    /**
     * Each helper asks the subclass for its view id on every call, so the id methods must work as
     * soon as convert runs.
     */
    private void visibleLoadDefault(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadDefaultViewId(),visible);
    }

    /**
     * 是否正在加载更多
     */
    private void visibleLoading(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadingViewId(), visible);
    }

    /**
     * 是否显示加载失败
     */
    private void visibleLoadFail(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadFailViewId(), visible);
    }


    @Deprecated
    public boolean isLoadEndGone() {
        return mLoadMoreEndGone;
    }

}
