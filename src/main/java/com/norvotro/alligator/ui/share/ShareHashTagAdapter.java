/*
 * Shows one row per hash tag with a send button whose text and selected state follow the item's
 * isSend flag. A tap shares to that tag once and asks the bottom action to show its bar.
 */
package com.norvotro.alligator.ui.share;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMvViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.SectionItemLoadAdapter;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.view.story.sharebottom.BottomShareAction;
import com.norvotro.core.utils.ResUtils;

public class ShareHashTagAdapter extends SectionItemLoadAdapter<HashTag,BaseMvViewHolder<HashTag>> {

  private final IShareAction shareAction;
  private final BottomShareAction bottomAction;

  public ShareHashTagAdapter(IShareAction shareAction,  BottomShareAction bottomAction) {
    super(R.layout.item_hash_tag);
    this.shareAction = shareAction;
    this.bottomAction = bottomAction;
  }

  @Override
  public void convert(final BaseMvViewHolder<HashTag> baseViewHolder, final HashTag item, int position) {
    baseViewHolder.getTextView(R.id.item_user_name)
        .setText(item.getName());
    baseViewHolder.getTextView(R.id.item_user_desc)
        .setText(item.getDesc());
    baseViewHolder.getTextView(R.id.item_btn_send)
        .setText(ResUtils.getString(item.isSend ? R.string.delivered : R.string.delivery));
    baseViewHolder.getTextView(R.id.item_btn_send)
        .setSelected(item.isSend);
    baseViewHolder.getTextView(R.id.item_btn_send)
        .setOnClickListener(view -> {
          // isSend is set on the item itself after sharing, so a second tap returns here and the
          // sent state survives rebinding. notifyItemChanged at the holder's current position
          // redraws the button as delivered.
          if (item.isSend) return;
          shareAction.shareToHashTag(item);
          bottomAction.showBottomBtn();
          item.isSend = true;
          notifyItemChanged(baseViewHolder.getAdapterPosition());
        });
  }
}
