/*
 * Maps item types to layouts. getDefItemViewType reads the type from each item, and
 * onCreateDefViewHolder inflates the layout added for that type. Every type the items use must
 * therefore be passed to addItemType before its rows are created.
 */
package com.norvotro.alligator.framework.widget.recyclerview;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.norvotro.alligator.framework.widget.recyclerview.entity.MultiItemEntity;

import java.util.List;

/**
 * An adapter whose items choose their layout by type; each type's layout is given with
 * {@link #addItemType(int, int)}.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int layoutResId = layouts.get(viewType, 0);
        // get returns 0 for a type never added, and no layout resource has id 0, so 0 marks a
        // missing type.
        if (layoutResId == 0) {
            throw new IllegalStateException("no layout added for item type " + viewType);
        }
        return createBaseViewHolder(parent, layoutResId);
    }
}
