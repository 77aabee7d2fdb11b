/*
 * Binds each snap in the vertical feed to a fixed-height card. Each card shows the author's avatar
 * and name, the caption and a player view. Every bound snap is recorded with Analysis so it can be
 * reported as viewed. Tapping the name or avatar opens the author's profile. Touches on the
 * favorite icon go to the card's emoji animation view, and the emotion it picks is sent as a
 * message tied to the snap and its author.
 */
package com.norvotro.alligator.newfeed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.publish.SendMessageManager;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.utils.StringUtils;
import com.norvotro.alligator.view.feed.TimeLinePlayerView;
import com.norvotro.alligator.view.story.EmojoAnimView;
import com.norvotro.core.utils.STools;

class FeedAdapter extends BaseQuickAdapter<Snap, BaseViewHolder> {
    private RecyclerView recyclerView;
    /**
     * Fixed card height shared by all items, computed once from the screen width.
     */
    private final int height;

    FeedAdapter(AlligatorRecyclerView timelineRecycler) {
        super(R.layout.item_feed_new);
        this.recyclerView = timelineRecycler.getRecyclerView();
        // Height is 4:3 of the screen width minus 24dp, multiplied before dividing to keep integer
        // precision; e.g. a 1080 px width with 24dp = 72 px gives (1080 - 72) * 4 / 3 = 1344.
        height = (DisplayUtils.getScreenWidth() - STools.dip2px(24)) * 4 / 3;
    }

    @Override
    protected void convert(BaseViewHolder helper, Snap item) {
        helper.itemView.getLayoutParams().height = height;
        // Setting the params back makes the view lay itself out again with the new height.
        helper.itemView.setLayoutParams(helper.itemView.getLayoutParams());

        Glide.with(helper.getContext()).load(item.getAuthor().getAvatar_url())
                .apply(new RequestOptions().placeholder(R.drawable.ic_place_holder).circleCrop())
                .into(helper.getImageView(R.id.item_avatar));
        helper.getTextView(R.id.item_username).setText(item.getAuthor().getNickname());

        // Holders are reused, so visibility must be set in both branches or a hidden caption would
        // stay hidden on the next item.
        if (!TextUtils.isEmpty(item.getCaption())) {
            helper.getTextView(R.id.bottom_desc_text).setVisibility(View.VISIBLE);
            helper.getTextView(R.id.bottom_desc_text).setText(StringUtils.replaceNewLineChar(item.getCaption()));
        } else {
            helper.getTextView(R.id.bottom_desc_text).setVisibility(View.GONE);
        }

        TimeLinePlayerView imageView = helper.getView(R.id.item_image);
        imageView.setSnap(item);

        // Runs on every bind, so a snap that is scrolled away and back is recorded again.
        Analysis.getInstance().record(item);

        // One listener is shared by the name and the avatar, and it passes the author id as
        // "user_id".
        View.OnClickListener clickListener = v -> {
            Intent intent = new Intent(helper.getContext(), ProfileActivity.class);
            intent.putExtra("user_id", item.getAuthor().getId());
            helper.getContext().startActivity(intent);
        };
        helper.getTextView(R.id.item_username).setOnClickListener(clickListener);
        helper.getImageView(R.id.item_avatar).setOnClickListener(clickListener);

        EmojoAnimView view = helper.getView(R.id.emjo_anim_view);
        view.setLocationGet(new EmojoAnimView.ParentLocation());
        view.setOnActionListener(emotion -> {
            SendMessageParam param = new SendMessageParam();
            param.user = item.getAuthor();
            param.snap_id = item.getId();
            SendMessageManager.send(param, emotion);
        });

        View imageView1 = helper.getView(R.id.ic_favorite);
        TextView heart = helper.getView(R.id.ic_temp);
        heart.setText("❤️");

        // Returning true consumes every touch event on the icon, so the whole gesture reaches the
        // animation view along with the heart, avatar and list it animates against.
        imageView1.setOnTouchListener((v, event) -> {
                    view.onTouch(event, heart, helper.getImageView(R.id.item_avatar), recyclerView);
                    return true;
                }
        );
    }
}
