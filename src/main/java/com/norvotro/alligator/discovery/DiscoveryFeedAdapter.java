/*
 * Grid adapter for Snap items. It shows each thumbnail in a cell sized for three columns with a
 * 9:16 height, hides the username and avatar views of the shared item layout, and shrinks a cell
 * slightly while it is pressed.
 */
package com.norvotro.alligator.discovery;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.utils.transform.BitmapTransformToScreen;
import com.norvotro.core.CoreApplication;
import com.norvotro.core.utils.STools;

class DiscoveryFeedAdapter extends BaseQuickAdapter<Snap, BaseViewHolder> {
    /**
     * Screen width minus 48dp of total padding, split into three columns. For example, a 1080px
     * screen at density 3 gives (1080 - 144) / 3 = 312px.
     */
    private final int itemWidth = (DisplayUtils.getScreenWidth() - STools.dip2px(48)) / 3;
    /**
     * Portrait 9:16 ratio. Continuing the example, 312 * 16 / 9 = 554px after integer division.
     */
    private final int itemHeight = itemWidth * 16 / 9;

    public DiscoveryFeedAdapter() {
        super(R.layout.item_hash_tag_snap);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
        // Only the height is forced, once per new holder; the width is left to the layout and the
        // grid.
        viewHolder.itemView.getLayoutParams().height = itemHeight;
        return viewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, Snap item) {
        // Loads through the application context, so the request is tied to the application's
        // lifecycle and not to a single screen.
        Glide.with(CoreApplication.getApplication())
                .load(item.getThumbnail())
                .apply(new RequestOptions().transform(new BitmapTransformToScreen()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(helper.getImageView(R.id.imageView));
        helper.getView(R.id.item_username).setVisibility(View.GONE);
        helper.getView(R.id.item_avatar).setVisibility(View.GONE);
        // Set on every bind, replacing the previous listener. Returning false lets the touch
        // continue to normal click handling.
        helper.itemView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.animate().scaleY(0.95f).scaleX(0.95f).setDuration(100).start();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                // Both UP and CANCEL restore the scale, so a press that turns into a scroll does
                // not leave the cell shrunk.
                v.animate().scaleY(1f).scaleX(1f).setDuration(100).start();
            }
            return false;
        });
    }
}
