package com.norvotro.alligator.framework.widget.recyclerview;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norvotro.alligator.framework.widget.recyclerview.loadmore.SectionLoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a {@link BaseSectionLoadAdapter}: a list of items in one layout, followed, while
 * more may come, by a "more" row.
 * <p>
 * The more row shows once a more view is set and the section has items. Tapping it (in its default
 * or failed status) shows it loading and runs the load action; the page that comes back is added
 * with {@link #addItem(List)}. An empty page, or {@link #loadMoreEnd()}, removes the row, and
 * {@link #loadMoreError()} shows it failed. Each change rebuilds {@link #allData}, the rows this
 * section gives the parent adapter.
 */
public abstract class SectionItemLoadAdapter<T, VH extends BaseMvViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MORE = 1;

    /**
     * The section's key in the parent adapter.
     */
    int index;
    /**
     * The items followed by the more row's {@link MoreInfo}, when it shows.
     */
    List<Object> allData = new ArrayList<>();

    private final int layoutId;
    private final List<T> items = new ArrayList<>();
    private final MoreInfo moreInfo = new MoreInfo();
    private SectionLoadMoreView moreView;
    private Runnable onMore;
    private boolean hasMore;
    private OnItemClickListener<T> onItemClickListener;
    private BaseSectionLoadAdapter parent;
    private Class<?> holderClass;

    public SectionItemLoadAdapter(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract void convert(VH holder, T item, int position);

    /**
     * Replaces the items; more may follow when there are any.
     */
    public void setItem(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        hasMore = !items.isEmpty();
        setMoreStatus(SectionLoadMoreView.STATUS_DEFAULT);
    }

    /**
     * Adds a page; an empty page means there is no more.
     */
    public void addItem(List<T> list) {
        if (list == null || list.isEmpty()) {
            hasMore = false;
        } else {
            items.addAll(list);
        }
        setMoreStatus(SectionLoadMoreView.STATUS_DEFAULT);
    }

    public void setMoreView(SectionLoadMoreView moreView, Runnable onMore) {
        this.moreView = moreView;
        this.onMore = onMore;
        refresh();
    }

    public void loadMoreEnd() {
        hasMore = false;
        refresh();
    }

    public void loadMoreError() {
        setMoreStatus(SectionLoadMoreView.STATUS_FAIL);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    /**
     * Rebinds a row, at its position in the parent adapter.
     */
    public void notifyItemChanged(int adapterPosition) {
        if (parent != null) {
            parent.notifyItemChanged(adapterPosition);
        }
    }

    private void setMoreStatus(int status) {
        if (moreView != null) {
            moreView.setLoadMoreStatus(status);
        }
        refresh();
    }

    private void refresh() {
        allData = new ArrayList<>(items);
        if (moreView != null && hasMore) {
            allData.add(moreInfo);
        }
        // the more row's status may have changed, so the parent binds it again
        moreInfo.needRefresh = true;
        if (parent != null) {
            parent.notifyItemAdapter();
        }
    }

    private void requestMore() {
        if (moreView.getLoadMoreStatus() != SectionLoadMoreView.STATUS_LOADING && onMore != null) {
            setMoreStatus(SectionLoadMoreView.STATUS_LOADING);
            onMore.run();
        }
    }

    void bindAdapter(BaseSectionLoadAdapter adapter) {
        parent = adapter;
        refresh();
    }

    int getItemCount() {
        return allData.size();
    }

    int getItemViewType(int position) {
        return allData.get(position) == moreInfo ? TYPE_MORE : TYPE_ITEM;
    }

    BaseMvViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MORE) {
            return new BaseMvViewHolder(inflater.inflate(moreView.getLayoutId(), parent, false));
        }
        if (holderClass == null) {
            holderClass = HolderFactory.holderClass(getClass(), BaseMvViewHolder.class);
        }
        return HolderFactory.create(holderClass, inflater.inflate(layoutId, parent, false));
    }

    /**
     * Binds one of this section's rows; position counts within the section.
     */
    @SuppressWarnings("unchecked")
    void convertParent(BaseViewHolder holder, Object data, int position) {
        if (data == moreInfo) {
            moreInfo.needRefresh = false;
            moreView.convert(holder);
            holder.itemView.setOnClickListener(v -> requestMore());
            return;
        }
        T item = (T) data;
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(item, position));
        }
        convert((VH) holder, item, position);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    /**
     * The item of the more row.
     */
    static class MoreInfo {
        boolean needRefresh;
    }
}
