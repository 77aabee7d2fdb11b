/*
 * Fills a sectioned RecyclerView for the discovery screen: header rows plus three kinds of cell
 * (recommended-user cards, snap thumbnails and story thumbnails). The constructor registers the
 * header layout and one layout per item type. convertHead binds headers, and convert sends each
 * content item to the init method for its type. onCreateDefViewHolder gives every content cell the
 * same fixed height, computed once from the screen width. Snap and story cells also get a
 * press-to-shrink touch animation.
 */
package com.norvotro.alligator.discovery;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.BaseSectionMultiItemQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.ui.recommend.RecommendUserActivity;
import com.norvotro.alligator.utils.transform.BitmapTransformToScreen;
import com.norvotro.alligator.view.FollowButton;
import com.norvotro.alligator.view.UserStateAvatar;
import com.norvotro.core.CoreApplication;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;

class DiscoveryAdapter extends BaseSectionMultiItemQuickAdapter<DiscoveryMultiItem, BaseViewHolder> {
    /**
     * Height in pixels for a 9:16 cell that is one third of the screen width after 48dp is
     * removed. For example, a 1080px screen at density 3 gives (1080 - 144) / 3 * 16 / 9 = 312 *
     * 16 / 9 = 554.
     */
    private final int itemHeight;

    public DiscoveryAdapter() {
        super(R.layout.discovery_header,new ArrayList<>());
        addItemType(DiscoveryMultiItem.TYPE_USER, R.layout.item_discovery_user);
        addItemType(DiscoveryMultiItem.TYPE_SNAP, R.layout.item_discovery_snap);
        addItemType(DiscoveryMultiItem.TYPE_HASH_TAG,R.layout.item_discovery_hash_tag);
        // This is integer arithmetic, so the division by 3 truncates before the 16/9 scaling is
        // applied.
        itemHeight = (DisplayUtils.getScreenWidth() - STools.dip2px(48)) / 3 * 16 / 9;

    }

    @Override
    protected void convertHead(BaseViewHolder helper, DiscoveryMultiItem item) {
        // item.header is the title string passed to the header constructor of DiscoveryMultiItem.
        helper.getTextView(R.id.title).setText(item.header);
        if (item.hasMore) {
            helper.getTextView(R.id.more).setVisibility(View.VISIBLE);
            helper.getTextView(R.id.more).setText(item.moreStr);
            // A new listener is set on every bind. Only ACTION_MORE_RECOMMEND does anything; a
            // header with any other action ignores the click.
            helper.getTextView(R.id.more).setOnClickListener((v) -> {
                if (item.action == DiscoveryMultiItem.ACTION_MORE_RECOMMEND) {
                    // 更多热门账户
                    Intent intent = new Intent(v.getContext(), RecommendUserActivity.class);
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            // Rows are recycled, so the link must be hidden explicitly. Otherwise a row that last
            // showed a header with a link would keep it visible.
            helper.getTextView(R.id.more).setVisibility(View.GONE);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, DiscoveryMultiItem item) {
        // Item types with no case bind nothing.
        switch (item.getItemType()) {
            case DiscoveryMultiItem.TYPE_USER:
                initUser(helper,item.user);
                ((CardView)helper.itemView).setCardBackgroundColor(item.backgroundColor);
                break;
            case DiscoveryMultiItem.TYPE_SNAP:
                initSnap(helper,item.snap);
                break;
            case DiscoveryMultiItem.TYPE_HASH_TAG:
                initHashTag(helper,item.story);
                break;
            default:
                break;
        }
    }

    private void initHashTag(BaseViewHolder helper, Story story) {
        // The story thumbnail fades in and goes through BitmapTransformToScreen before it is
        // shown.
        Glide.with(helper.getContext()).load(story.getThumbnail())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().transform(new BitmapTransformToScreen()))
                .into(helper.getImageView(R.id.item_image));
        helper.getTextView(R.id.item_name).setText(story.getSource().getName());
        // On press the cell shrinks to 95% over 100 ms, and on release or cancel it returns to
        // full size.
        helper.itemView.setOnTouchListener((v, event) -> {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.animate()
                        .scaleY(0.95F)
                        .scaleX(0.95F)
                        .setDuration(100)
                        .start();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                v.animate()
                        .scaleY(1.0F)
                        .scaleX(1.0F)
                        .setDuration(100)
                        .start();
            }
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still receives it.
            return false;
        });
    }

    /**
     * The avatar and the follow button are bound to the same User, taken from the RecommendUser
     * wrapper.
     */
    private void initUser(BaseViewHolder helper, RecommendUser user) {
        UserStateAvatar avatarView = helper.getView(R.id.item_user_avatar);
        avatarView.bindUser(user.getUser());
        helper.getTextView(R.id.item_user_name).setText(user.getUser().getNickname());
        helper.getTextView(R.id.item_user_desc).setText(user.getReason());
        FollowButton followButton = helper.getView(R.id.item_btn_follow);
        followButton.bindUser(user.getUser());
    }

    private void initSnap(BaseViewHolder helper, Snap snap) {
        Glide.with(helper.getContext()).load(snap.getThumbnail())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().transform(new BitmapTransformToScreen()))
                .into(helper.getImageView(R.id.item_image));

        // A snap may have no author.
        User user = snap.getAuthor();
        if (user != null) {
            helper.getTextView(R.id.item_username).setText(user.getNickname());
            // Uses the application context instead of the view's context.
            Glide.with(CoreApplication.getContext()).load(user.getAvatar_url()).into(helper.getImageView(R.id.item_avatar));
        } else {
            // Clearing the text, cancelling the Glide request and dropping the drawable stop a
            // recycled cell from showing the previous author's name or avatar.
            helper.getTextView(R.id.item_username).setText("");
            Glide.with(CoreApplication.getContext()).clear(helper.getImageView(R.id.item_avatar));
            helper.getImageView(R.id.item_avatar).setImageDrawable(null);
        }
        helper.itemView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.animate()
                        .scaleY(0.95F)
                        .scaleX(0.95F)
                        .setDuration(100)
                        .start();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                v.animate()
                        .scaleY(1.0F)
                        .scaleX(1.0F)
                        .setDuration(100)
                        .start();
            }
            return false;
        });
    }

    @Override
    protected com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        // Header rows are left alone and keep the height from their own layout.
        if (viewType == DiscoveryMultiItem.TYPE_SNAP || viewType == DiscoveryMultiItem.TYPE_USER || viewType == DiscoveryMultiItem.TYPE_HASH_TAG) {
            holder.itemView.getLayoutParams().height = itemHeight;
        }
        return holder;
    }
}
