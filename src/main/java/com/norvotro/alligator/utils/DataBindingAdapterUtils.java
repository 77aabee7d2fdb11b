package com.norvotro.alligator.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;

/**
 * Binding adapters that the generated data bindings call for list, image and toolbar attributes.
 */
public class DataBindingAdapterUtils {

    /**
     * Layout manager kinds given by the layouts.
     */
    private static final int LINEAR = 1;
    private static final int GRID = 2;
    private static final int STAGGERED_GRID = 3;

    /**
     * Sets a vertical layout manager: a list (LINEAR), or a grid or staggered grid of spanCount
     * columns.
     */
    public static void setLayoutManager(AlligatorRecyclerView recyclerView, int type, int spanCount) {
        RecyclerView list = recyclerView.getRecyclerView();
        switch (type) {
            case LINEAR:
                list.setLayoutManager(new LinearLayoutManager(list.getContext()));
                break;
            case GRID:
                list.setLayoutManager(new GridLayoutManager(list.getContext(), spanCount));
                break;
            case STAGGERED_GRID:
                list.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
                break;
            default:
                throw new IllegalArgumentException("unknown layout manager type " + type);
        }
        // A binding may set the adapter before the layout manager: the adapter fits its full-line
        // rows to the new grid.
        if (list.getAdapter() instanceof BaseQuickAdapter) {
            list.getAdapter().onAttachedToRecyclerView(list);
        }
    }

    /**
     * Shows the error, empty or progress state, in that order of precedence, or the list when none
     * is set.
     */
    public static void setRecyclerViewState(AlligatorRecyclerView recyclerView, boolean error, boolean empty, boolean progress) {
        if (error) {
            recyclerView.showError();
        } else if (empty) {
            recyclerView.showEmpty();
        } else if (progress) {
            recyclerView.showProgress();
        } else {
            recyclerView.showRecycler();
        }
    }

    public static void setRecyclerViewErrorClick(AlligatorRecyclerView recyclerView, View.OnClickListener listener) {
        recyclerView.getErrorView().setOnClickListener(listener);
    }

    public static void setImageUrl(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * Sets the toolbar's navigation icon, tinted with color.
     */
    public static void setNavigationIcon(Toolbar toolbar, Drawable icon, int color) {
        Drawable tinted = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(tinted, color);
        toolbar.setNavigationIcon(tinted);
    }
}
