/*
 * Feeds snaps into a three-column grid, fixes each cell's height when its holder is created, and
 * leaves binding to ProfileFeedViewHolder.bindData.
 */
package com.norvotro.alligator.profile.timeline;

import android.view.ViewGroup;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.model.Snap;
import com.norvotro.core.utils.STools;

public class ProfileFeedAdapter extends BaseQuickAdapter<Snap, ProfileFeedViewHolder> {

  public ProfileFeedAdapter() {
    super(R.layout.item_profile);
  }

  /**
   * One column's width after taking 48dp off the screen width: with a 1080px screen and 48dp =
   * 144px, (1080 - 144) / 3 = 312px, and the height below is 312 * 16 / 9 = 554px after integer
   * division.
   */
  private final int itemWidth = (DisplayUtils.getScreenWidth() - STools.dip2px(48)) / 3;
  private final int itemHeight = itemWidth * 16 / 9;

  @Override
  protected ProfileFeedViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
    ProfileFeedViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
    viewHolder.itemView.getLayoutParams().height = itemHeight;
    return viewHolder;
  }

  @Override
  protected void convert(ProfileFeedViewHolder helper, Snap item) {
    helper.bindData(item);
  }
}
