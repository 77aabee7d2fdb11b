/*
 * Binds snap items into a three-column grid. Each cell gets a fixed 16:9 height, a thumbnail and
 * the author's name and avatar, and a press animation that scales it down on touch and back on
 * release. Sizes are computed once when the adapter is built.
 */
package com.norvotro.alligator.hashtag;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.utils.transform.BitmapTransformToScreen;
import com.norvotro.core.CoreApplication;
import com.norvotro.core.utils.STools;

public class HashTagFeedAdapter extends BaseQuickAdapter<Snap, BaseViewHolder> {
    /**
     * Subtracts (6 + 6) * 4 dp of spacing and divides by three columns. For example, with a 1080
     * px screen at density 3, the spacing is 144 px, so the width is (1080 - 144) / 3 = 312 and
     * the height is 312 * 16 / 9 = 554.
     */
    private final    int itemWidth  = (DisplayUtils.getScreenWidth() - STools.dip2px((6 + 6) * 4)) / 3;
    private final    int itemHeight = itemWidth * 16 / 9;
    public HashTagFeedAdapter() {
        super(R.layout.item_hash_tag_snap);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder helper = super.onCreateDefViewHolder(parent, viewType);
        // The height is set once per holder and reused for every snap bound to it. It depends on
        // layout params existing after inflation.
        helper.itemView.getLayoutParams().height = itemHeight;
        return helper;
    }

    @Override
    protected void convert(BaseViewHolder helper, Snap item) {
        Glide.with(CoreApplication.getApplication())
                .load(item.getThumbnail())
                .apply(new RequestOptions()
                .transform(new BitmapTransformToScreen()))
                .transition(new DrawableTransitionOptions().crossFade())
                .into(helper.getImageView(R.id.imageView));
        User author = item.getAuthor();
        // Name and avatar are set when the snap has an author, and cleared otherwise.
        if (author != null) {
            helper.getTextView(R.id.item_username).setText(author.getNickname());
            Glide.with(CoreApplication.getApplication())
                    .load(author.getAvatar_url())
                    .into(helper.getImageView(R.id.item_avatar));
        } else {
            // Holders are recycled, so the previous author's text and avatar are cleared rather
            // than left in place.
            helper.getTextView(R.id.item_username).setText(null);
            Glide.with(CoreApplication.getApplication())
                    .clear(helper.getImageView(R.id.item_avatar));
        }
        // Returning false lets the touch go on to the click handling. UP and CANCEL both restore
        // the scale, so a cancelled press does not leave the cell shrunk.
        helper.itemView.setOnTouchListener((view,event)->{
            if(event.getAction()== MotionEvent.ACTION_DOWN){
                view.animate().scaleY(0.95f).scaleX(0.95f).setDuration(100).start();
            }else if(event.getAction()== MotionEvent.ACTION_CANCEL || event.getAction()==
                    MotionEvent.ACTION_UP){
                view.animate().scaleY(1.0f).scaleX(1.0f).setDuration(100).start();
            }
            return false;
        });

    }
}
