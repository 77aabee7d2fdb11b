/*
 * Base type for one item kind in a list: it gives a view type, a layout and a bind step, and has
 * optional click hooks. mContext and mData are public fields that are set from outside.
 */
package com.norvotro.alligator.framework.widget.recyclerview.provider;

import android.content.Context;

import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;

import java.util.List;

public abstract class BaseItemProvider<T, V extends  BaseViewHolder> {

    public Context mContext;
    public List<T> mData;

    public abstract  int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);


    public void onClick(V helper, T data, int position) {
    }

    /**
     * Returns false by default, which reports the long click as not consumed.
     */
    public boolean onLongClick(V helper, T data, int position) {
        return false;
    }
}
