/*
 * Binds snaps to grid cells of a fixed 9:16 size, each showing a thumbnail plus the author's name
 * and avatar. The cell height is worked out once per adapter from the screen width, so all rows
 * line up no matter what image is loaded. Images load through Glide with the application context,
 * and a touch listener gives each cell a short press-down scale effect.
 */
package com.norvotro.alligator.ui.common;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.core.CoreApplication;
import com.norvotro.core.utils.STools;

public class CommonFeedAdapter extends BaseQuickAdapter<Snap, BaseViewHolder> {


    /**
     * Screen width minus 48dp, shared by three columns; at 1080px wide and 3x density, (1080 -
     * 144) / 3 = 312px, and the height is 312 * 16 / 9 = 554px after integer division.
     */
    private final int itemWidth = (DisplayUtils.getScreenWidth() - STools.dip2px(48)) / 3;
    private final int itemHeight = itemWidth * 16 / 9;

    public CommonFeedAdapter() {
        super(R.layout.item_hash_tag_snap);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Only the height is forced here; the width follows from the grid's column span.
        BaseViewHolder baseViewHolder = super.onCreateDefViewHolder(parent, viewType);
        ViewGroup.LayoutParams layoutParams = baseViewHolder.itemView.getLayoutParams();
        layoutParams.height = itemHeight;
        return baseViewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, Snap snap) {

        Glide.with(CoreApplication.getApplication())
                .load(snap.getThumbnail())
                .transition(new DrawableTransitionOptions().crossFade())
                .into(helper.getImageView(R.id.imageView));
        User author = snap.getAuthor();
        // The name and avatar are set when the snap has an author, and cleared otherwise.
        if (author != null) {
            helper.getTextView(R.id.item_username).setText(author.getNickname());
            Glide.with(CoreApplication.getApplication())
                    .load(author.getAvatar_url())
                    .into(helper.getImageView(R.id.item_avatar));
        } else {
            helper.getTextView(R.id.item_username).setText(null);
            Glide.with(CoreApplication.getApplication()).clear(helper.getImageView(R.id.item_avatar));
            helper.getImageView(R.id.item_avatar).setImageDrawable(null);
        }
        // Returning false leaves the event unconsumed, so the adapter's click handling still fires
        // after the scale animation.
        helper.itemView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.animate().scaleY(0.95f).scaleX(0.95f).setDuration(100L).start();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.animate().scaleY(1f).scaleX(1f).setDuration(100L).start();
            }
            return false;
        });
    }
}
