/*
 * Binds one hashtag row: the name, the description and a send button whose text and selected state
 * follow the tag's isSend flag. The first tap adds the tag to the snap, sets isSend, asks the host
 * to show its bottom button and rebinds the row so the button reads as delivered.
 */
package com.norvotro.alligator.view.story.sharebottom;

import android.view.View;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMvViewHolder;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.core.utils.ResUtils;

class HashTagViewHolder extends BaseMvViewHolder<HashTag> {
    public HashTagViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Does nothing here; rows are bound through the overload below, which also needs the snap and
     * the host action.
     */
    @Override
    protected void convert(HashTag hashTag) {

    }

    protected void convert(HashTag hashTag, Snap snap, BottomShareAction action) {
        getTextView(R.id.item_user_name).setText(hashTag.getName());
        getTextView(R.id.item_user_desc).setText(hashTag.getDesc());
        getTextView(R.id.item_btn_send).setText(ResUtils.getString(hashTag.isSend ? R.string.delivered : R.string.delivery));
        getTextView(R.id.item_btn_send).setSelected(hashTag.isSend);
        getTextView(R.id.item_btn_send).setOnClickListener(v -> {
            // Once isSend is set, further taps return here, so each row sends its tag only once.
            if (hashTag.isSend) {
                return;
            }
            CommonApi.addHashTagToSnap(hashTag.getName(), snap.getId());
            hashTag.isSend = true;
            action.showBottomBtn();
            getAdapter().notifyItemChanged(getAdapterPosition());
        });
    }
}
