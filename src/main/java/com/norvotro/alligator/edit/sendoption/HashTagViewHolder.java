/*
 * Binds one hashtag row to its name, description and a radio button that shows isSend. Tapping the
 * row flips isSend, updates the radio, and passes the item to
 * SendOptionsBottomFragment.addHashTag, which keeps the fragment's selected list in step.
 */
package com.norvotro.alligator.edit.sendoption;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMvViewHolder;
import com.norvotro.alligator.model.HashTag;

class HashTagViewHolder extends BaseMvViewHolder<HashTag> {

    public HashTagViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Left empty on purpose: the hashtag section adapter calls the two-argument form, which also
     * needs the fragment.
     */
    @Override
    protected void convert(HashTag item) {

    }

    protected void convert(HashTag item, SendOptionsBottomFragment fragment) {
        getTextView(R.id.item_user_name).setText(item.getName());
        getTextView(R.id.item_user_desc).setText(item.getDesc());
        AppCompatRadioButton radioButton = getView(R.id.item_radio);
        radioButton.setChecked(item.isSend);

        // isSend must be flipped before addHashTag runs, because addHashTag reads the new value to
        // decide whether to add or remove the item.
        itemView.setOnClickListener(v->{
            item.isSend = !item.isSend;
            radioButton.setChecked(item.isSend);
            fragment.addHashTag(item);
        });
    }
}
