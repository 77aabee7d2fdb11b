/*
 * Builds a custom-styled dialog from a Builder: an optional title and message, at most one middle
 * section (a list of options, possibly with radio buttons, or a text field) and optional positive
 * and negative buttons. The private constructor reads the builder once, inflates dialog_view,
 * hides each part whose data is absent and wraps the view in a support AlertDialog. show then
 * removes the window background and sizes the window to a fraction of the screen width. Listeners
 * receive that AlertDialog as their DialogInterface.
 */
package com.norvotro.alligator.framework.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotro.alligator.framework.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.core.utils.Func;
import com.norvotro.core.utils.STools;

import java.util.List;

public class AgDialog {

    private final AlertDialog dialog;

    private AgDialog(final Builder builder) {
        View dialogView = LayoutInflater.from(builder.context).inflate(R.layout.dialog_view, null);

        TextView title = dialogView.findViewById(R.id.title);
        // A null or empty title hides the view instead of leaving a blank gap; content follows the
        // same rule.
        if (!TextUtils.isEmpty(builder.title)){
            title.setText(builder.title);
        }else {
            title.setVisibility(View.GONE);
        }

        TextView content = dialogView.findViewById(R.id.content);
        if (!TextUtils.isEmpty(builder.content)){
            content.setText(builder.content);
        }else {
            content.setVisibility(View.GONE);
        }

        ViewStub viewStub = dialogView.findViewById(R.id.view_stub);
        // Options take precedence: with both items and an edit callback set, only the list is
        // shown, as a ViewStub can be inflated once; with neither, the stub stays empty.
        if (builder.mItems != null && builder.mItems.size() > 0){
            initOptionsView(viewStub,builder);
        }else if(builder.editCallback != null){
            initEditView(viewStub,builder);
        }

        TextView positiveBtn = dialogView.findViewById(R.id.positive_btn);
        // A button appears only when its listener is set. Both buttons pass 0 as which and neither
        // dismisses the dialog itself, so a listener must call dismiss when it should close.
        if (builder.mPositiveButtonListener != null){
            positiveBtn.setText(builder.positiveText);
            // Red unless the three-argument setPositiveButton overload gave another colour; the
            // negative button keeps the layout's colour.
            positiveBtn.setTextColor(builder.positiveTextColor);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.mPositiveButtonListener.onClick(dialog,0);
                }
            });
        }else{
            positiveBtn.setVisibility(View.GONE);
        }

        TextView negativeBtn = dialogView.findViewById(R.id.negative_btn);
        if (builder.mNegativeButtonListener != null){
            negativeBtn.setText(builder.negativeText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.mNegativeButtonListener.onClick(dialog,0);
                }
            });
        }else{
            negativeBtn.setVisibility(View.GONE);
        }
        // Created last, after all views are wired; the listeners above read this field only when
        // clicked, by which time it is assigned.
        dialog = new AlertDialog.Builder(builder.context)
                .setView(dialogView)
                .setCancelable(builder.mCancelable)
                .create();
    }

    /**
     * Inflates the edit layout, whose root must be an EditText because of the cast, and reports
     * the whole text to the callback after every change. The default text is set before the
     * watcher is attached, so it triggers no callback. A max length of 0 or less adds no length
     * filter.
     */
    private void initEditView(ViewStub stub,Builder builder){
        stub.setLayoutResource(R.layout.dialog_edit_view);
        EditText inputView = (EditText) stub.inflate();
        inputView.setText(builder.editDefaultText);
        inputView.setHint(builder.editHint);
        if (builder.editMaxLenght > 0){
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.editMaxLenght)});
        }
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                builder.editCallback.run(s.toString());
            }
        });
    }

    /**
     * Inflates the options list and binds one row per string. More than six items fixes the list
     * height at 288dp so the rest scroll; six or fewer keep the layout's height. Each row click
     * reports its adapter position as which.
     */
    private void initOptionsView(ViewStub stub,final Builder builder){
        stub.setLayoutResource(R.layout.dialog_options_view);
        View optionsView = stub.inflate();
        RecyclerView recyclerView = (RecyclerView) optionsView;
        if (builder.mItems.size() > 6){
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            layoutParams.height = STools.dip2px(288);
            recyclerView.setLayoutParams(layoutParams);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(optionsView.getContext()));
        recyclerView.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.dialog_options_item, builder.mItems) {

            @Override
            protected void convert(final BaseViewHolder helper, String item) {
                AppCompatRadioButton radio = helper.getView(R.id.radio);
                if (builder.isSingleChoose){
                    radio.setVisibility(View.VISIBLE);
                    // Clearing the listener before setChecked keeps a recycled row from firing the
                    // previous binding's listener and reporting a false selection.
                    radio.setOnCheckedChangeListener(null);
                    radio.setChecked(builder.defaultSelectIndex == helper.getAdapterPosition());
                    radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked && builder.itemClickListeners != null){
                                // The position is read when the event fires, not captured at bind
                                // time, so it follows the row's current place in the adapter.
                                builder.itemClickListeners.onClick(dialog,helper.getAdapterPosition());
                            }
                        }
                    });
                }else{
                    radio.setVisibility(View.GONE);
                }
                helper.getTextView(R.id.text).setText(item);
                // A per-position colour wins over itemTextColor, and a stored 0 counts as none, as
                // does a missing key, for which SparseIntArray.get returns 0. With itemColors {1:
                // red} and itemTextColor blue, row 1 is red and the rest blue; with itemTextColor
                // 0 the rest keep the layout colour.
                if (builder.itemColors != null && builder.itemColors.get(helper.getAdapterPosition()) != 0){
                    helper.getTextView(R.id.text).setTextColor(builder.itemColors.get(helper.getAdapterPosition()));
                }else if(builder.itemTextColor != 0) {
                    helper.getTextView(R.id.text).setTextColor(builder.itemTextColor);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (builder.itemClickListeners != null){
                            builder.itemClickListeners.onClick(dialog,helper.getAdapterPosition());
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the dialog, drops the window background so only the custom layout's background is
     * drawn, and sets the window width to 78% of the screen: 1080 px gives 842 px, as the cast
     * truncates 842.4.
     */
    public void show(){
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(null);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth() * 0.78f);
        dialog.getWindow().setAttributes(layoutParams);
    }


    /**
     * Collects options without validation; each setter overwrites earlier values of the same
     * fields, so setItems after setSingleChoiseItems replaces the list and listener but leaves
     * radio buttons on.
     */
    public static class Builder {
        private final Context context;
        public CharSequence content;
        private String title;

        /**
         * True lets the user cancel the dialog, e.g. with the back key.
         */
        private boolean mCancelable = true;
        private List<String> mItems;
        private DialogInterface.OnClickListener mPositiveButtonListener;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        /**
         * Shared by single-choice and plain lists; receives the tapped row's position as which.
         */
        private DialogInterface.OnClickListener itemClickListeners;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private int positiveTextColor = Color.RED;

        private Func<String> editCallback;
        private String editDefaultText;
        private String editHint;
        /**
         * 0 or less means no length limit.
         */
        private int editMaxLenght;

        private SparseIntArray itemColors;
        private boolean isSingleChoose;
        /**
         * Row whose radio starts checked; read only in single-choice mode.
         */
        public int defaultSelectIndex;
        /**
         * 0 leaves the layout's text colour.
         */
        public int itemTextColor;

        public Builder(Context context){
            this.context = context;
        }

        public Builder title (String title){
            this.title = title;
            return this;
        }

        public Builder content (CharSequence content){
            this.content = content;
            return this;
        }

        /**
         * Resolves the string resource immediately with the builder's context.
         */
        public Builder setPositiveButton(@StringRes int positiveTextRes,DialogInterface.OnClickListener listener){
            this.positiveText = context.getText(positiveTextRes);
            this.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveText,DialogInterface.OnClickListener listener){
            this.positiveText = positiveText;
            this.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveText,@ColorInt int positiveTextColor,DialogInterface.OnClickListener listener){
            this.positiveText = positiveText;
            this.positiveTextColor = positiveTextColor;
            this.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int negativeTextRes,DialogInterface.OnClickListener listener){
            this.negativeText = context.getText(negativeTextRes);
            this.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeText,DialogInterface.OnClickListener listener){
            this.negativeText = negativeText;
            this.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Turns on radio buttons; both checking a radio and tapping its row report the position to
         * the listener.
         */
        public Builder setSingleChoiseItems(List<String> items,int defaultSelectIndex,DialogInterface.OnClickListener itemClickListeners){
            this.mItems  = items;
            this.itemClickListeners = itemClickListeners;
            this.isSingleChoose = true;
            this.defaultSelectIndex = defaultSelectIndex;
            return this;
        }

        public Builder setItems(List<String> items, DialogInterface.OnClickListener itemClickListeners){
            this.mItems = items;
            this.itemClickListeners = itemClickListeners;
            return this;
        }

        public Builder setItems(List<String> items,SparseIntArray itemColors, DialogInterface.OnClickListener itemClickListeners){
            this.mItems = items;
            this.itemColors = itemColors;
            this.itemClickListeners = itemClickListeners;
            return this;
        }

        /**
         * Takes effect only when no items are set; the callback gets the full text after each
         * edit.
         */
        public Builder setEditText(String defaultText,String hint,int maxLenght,Func<String> editCallback){
            this.editDefaultText = defaultText;
            this.editHint = hint;
            this.editMaxLenght = maxLenght;
            this.editCallback = editCallback;
            return this;
        }

        public Builder setItemTextColor(@ColorInt int color){
            this.itemTextColor = color;
            return this;
        }

        public Builder setCancelable (boolean isCancelable){
            this.mCancelable = isCancelable;
            return this;
        }

        public AgDialog create(){
            return new AgDialog(this);
        }

        /**
         * Creates and shows in one step, returning the dialog so callers can dismiss it later.
         */
        public AgDialog show(){
            AgDialog dialog = this.create();
            dialog.show();
            return dialog;
        }
    }
}
