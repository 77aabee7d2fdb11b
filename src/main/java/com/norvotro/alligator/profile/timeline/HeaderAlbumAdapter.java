/*
 * Renders the horizontal album strip. Type 1 items show the album name and a circle-cropped
 * thumbnail of their first snap. Type 0 items keep their fixed layout with nothing bound.
 */
package com.norvotro.alligator.profile.timeline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMultiItemQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.Snap;

import java.util.List;

public class HeaderAlbumAdapter extends BaseMultiItemQuickAdapter<AlbumInfo, BaseViewHolder> {

  HeaderAlbumAdapter() {
    super(null);
    // 1: album item, 0: "add album" item
    addItemType(1, R.layout.item_profile_album);
    addItemType(0, R.layout.item_profile_album_add);
  }

  @Override
  protected void convert(BaseViewHolder helper, AlbumInfo item) {
    if (item.getItemType() == 1) {
      List<Snap> snapList = item.getSnaps();
      helper.getTextView(R.id.name).setText(item.getName());
      if (snapList.size() > 0) {
        Snap snap = snapList.get(0);
        Glide.with(helper.getContext()).load(snap.getThumbnail())
            .apply(new RequestOptions().circleCrop().placeholder(R.drawable.ic_place_holder)).into(helper.getImageView(R.id.imageView));
      } else {
        // Clearing cancels any Glide load still running for a previous album in this recycled
        // holder, so a late image cannot land on an album with no snaps; the placeholder is then
        // set by hand.
        Glide.with(helper.getContext()).clear(helper.getImageView(R.id.imageView));
        helper.getImageView(R.id.imageView).setImageResource(R.drawable.ic_place_holder);
      }
    }
  }
}
