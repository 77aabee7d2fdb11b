/*
 * Wraps a CusBottomSheetDialog so callers can show a bottom-sheet list of text rows, each with an
 * optional left icon, through a fluent Builder. The Builder collects items, icons, listeners and a
 * full-screen flag. build() passes them to the private constructor, which picks the dialog style
 * and then calls setup() to fill the sheet with a RecyclerView. A tap on a row reports its index
 * to the item click listener, with this wrapper as the DialogInterface, while cancel and dismiss
 * are forwarded to the inner dialog.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.core.utils.STools;

import java.util.Arrays;

/**
 * Implementing DialogInterface lets item and cancel listeners receive this wrapper and call
 * dismiss or cancel on it.
 */
public class BottomDialog implements DialogInterface {

    private final CharSequence[] items;
    final int[] drawables;
    final OnClickListener itemClickListener;
    private CusBottomSheetDialog dialog;


    private final OnCancelListener cancelListener;
    private final Context context;


    /**
     * The dialog must exist with its chosen style before setup() runs, because setup() sets its
     * content view and listeners.
     */
    private BottomDialog(final Builder builder){
        context = builder.context;
        if (builder.isFullScreen) {
            dialog = new CusBottomSheetDialog(builder.context, R.style.DialogFullStyle);
        } else {
            dialog = new CusBottomSheetDialog(builder.context);
        }

        this.items = builder.items;
        this.drawables = builder.drawables;
        this.cancelListener = builder.cancelListener;
        this.itemClickListener = builder.itemClickListener;

        setup();
    }

    /**
     * When items is null nothing is configured here, so the dialog gets no content view, cancel
     * listener or outside-touch setting from this class.
     */
    private void setup(){
        if(items != null) {
            RecyclerView listView = new RecyclerView(context);
            listView.setBackgroundColor(context.getResources().getColor(R.color.color_card_bg));
            listView.setLayoutManager(new LinearLayoutManager(context));

            // The last argument is 48 dp converted to pixels by the shared tool class.
            listView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, STools.dip2px(48)));

            listView.setAdapter(new MySimpleRecycleAdapter<CharSequence>(Arrays.asList(items),R.layout.bottom_dialog_list_item) {
                @Override
                public void onBindViewHolder(ViewHolder holder, final int position) {
                    TextView itemView = (TextView) holder.itemView;
                    itemView.setText(getItem(position));
                    // Icons pair with items by index, so a shorter drawables array leaves the
                    // later rows bare; the else branch clears an icon a recycled row may still
                    // carry.
                    if ( drawables != null && position < drawables.length) {
                        Drawable drawable = context.getResources().getDrawable(drawables[position]);
                        // setCompoundDrawables draws nothing without bounds, so the intrinsic size
                        // is applied first.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        itemView.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        itemView.setCompoundDrawables(null, null, null, null);
                    }

                    // The position is captured at bind time, and the click is ignored when no item
                    // listener was set.
                    itemView.setOnClickListener(view -> {
                            if(itemClickListener !=null){
                                itemClickListener.onClick(BottomDialog.this, position);
                            }
                    });
                }


            });

            // Touching outside cancels the sheet, which then reaches the caller's cancel listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(cancelListener);
            dialog.setContentView(listView);

        }
    }

    public void show(){
        dialog.show();
    }

    @Override
    public void cancel() {
        dialog.cancel();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private CharSequence[] items;
        private int[] drawables;
        private OnClickListener itemClickListener;
        private OnCancelListener cancelListener;
        private Context context;

        private boolean isFullScreen = false;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder items(@NonNull CharSequence[] items) {
            this.items = items;
            return this;
        }

        /**
         * drawables[i] is the resource id of the icon for items[i].
         */
        public Builder items(@NonNull CharSequence[] items, @NonNull int[] drawables) {
            this.items = items;
            this.drawables = drawables;
            return this;
        }

        public Builder itemClickListener(OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        public Builder cancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder fullScreen(){
            isFullScreen = true;
            return this;
        }

        public BottomDialog build(){
            return new BottomDialog(this);
        }

        /**
         * Each call builds and shows a new BottomDialog, so the instance is not returned for later
         * dismiss.
         */
        public void show(){
            build().show();
        }
    }
}
