/*
 * Places an AlligatorRecyclerView as the content of a Robolectric Activity and lays it out by hand
 * at 1080 x 1920. Tests build one with linear or grid, set an adapter on view, call layout after
 * each change, and then read rows with row, texts and shown. row and shown need a laid-out row at
 * that position and throw otherwise; texts writes "-" for rows with no holder or without the
 * TextView.
 */
package com.norvotro.alligator.framework.widget.recyclerview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * An AlligatorRecyclerView on a screen of 1080 x 1920, laid out on demand as the main loop would.
 */
public class ListScreen {

    public final AlligatorRecyclerView view;

    public ListScreen(RecyclerView.LayoutManager manager) {
        // setup runs the activity through to resumed, so setContentView attaches the list to a
        // live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AlligatorRecyclerView(activity);
        view.setLayoutManager(manager);
        activity.setContentView(view);
    }

    public static ListScreen linear() {
        // The manager's context comes from a second activity that is built but never started.
        return new ListScreen(new LinearLayoutManager(Robolectric.buildActivity(Activity.class).get()));
    }

    public static ListScreen grid(int columns) {
        return new ListScreen(new GridLayoutManager(Robolectric.buildActivity(Activity.class).get(), columns));
    }

    public RecyclerView list() {
        return view.getRecyclerView();
    }

    /**
     * Runs what is posted, then lays the list out, until nothing is left to do.
     */
    public ListScreen layout() {
        // Five rounds let a layout that shows the load-more row trigger a load, and that load's
        // new rows get laid out in turn; a chain of more than five rounds is not finished.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        return this;
    }

    public View row(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws there.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The text of each laid-out row's first TextView with the given id, "-" for rows without one.
     */
    public List<String> texts(int textId) {
        List<String> texts = new ArrayList<>();
        // Walks every adapter position, load-more and header rows included, so the list has one
        // entry per item.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(i);
            TextView text = holder == null ? null : holder.itemView.findViewById(textId);
            texts.add(text == null ? "-" : text.getText().toString());
        }
        return texts;
    }

    public boolean shown(int position, int viewId) {
        return row(position).findViewById(viewId).getVisibility() == View.VISIBLE;
    }
}
