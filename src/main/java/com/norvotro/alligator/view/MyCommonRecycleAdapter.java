package com.norvotro.alligator.view;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list the caller owns: setItems keeps the list itself, so the caller's later
 * changes show after a notify. Subclasses create and bind the holders.
 */
public abstract class MyCommonRecycleAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private List<T> items;

    public void setItems(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
