/*
 * Base adapter that inflates one fixed layout for every view type and leaves binding to
 * subclasses.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class MySimpleRecycleAdapter<T> extends  MyCommonRecycleAdapter<T>{
    private int layoutId;
    protected Context context;
    public MySimpleRecycleAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public MySimpleRecycleAdapter(List<T> datas, int layoutId) {
        this.layoutId = layoutId;
        this.setItems(datas);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stores the parent's context for subclasses; it stays null until the first holder is
        // created.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }


}
