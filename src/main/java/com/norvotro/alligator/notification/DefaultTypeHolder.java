/*
 * Binds a default-type notification into its list row. The row shows the message text, a single
 * sender avatar, an optional thumbnail of the first snap and an optional round image for the first
 * attachment. Tapping the thumbnail opens a detail screen with a one-snap story built on the spot.
 * Tapping the attachment image or the row dispatches the message's goto data through
 * RouterDispatcher. Rows are reused, so each view's visibility and click listener is set on every
 * path.
 */
package com.norvotro.alligator.notification;

import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.model.Attach;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.route.RouterDispatcher;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.view.UserStateAvatar;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class DefaultTypeHolder extends BaseItemProvider<Message, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, final Message data, int position) {
        // Any exception while binding is swallowed, leaving the row partly bound instead of
        // letting the error leave convert.
        try {
            holder.getTextView(R.id.item_text).setText(data.messageSpanned);
            // The avatar shows only for exactly one sender; INVISIBLE keeps its space in the
            // layout.
            if (data.getFromUsers() != null && data.getFromUsers().size() == 1) {
                holder.getView(R.id.item_avatar).setVisibility(View.VISIBLE);
                ((UserStateAvatar) holder.getView(R.id.item_avatar)).bindUser(data.getFromUsers().get(0));
            } else {
                holder.getView(R.id.item_avatar).setVisibility(View.INVISIBLE);
            }
            if (data.getSnaps() != null && data.getSnaps().size() > 0) {
                // Center crop, then 2dp rounded corners converted to pixels for the screen
                // density.
                Glide.with(holder.getContext())
                        .load(data.getSnaps().get(0).getThumbnail())
                        .apply(new RequestOptions()
                                .transform(new MultiTransformation<>(new CenterCrop(),new RoundedCorners(STools.dip2px(2)))))
                        .into(holder.getImageView(R.id.item_snap_cover));
                holder.getImageView(R.id.item_snap_cover).setVisibility(View.VISIBLE);
                // Builds a story holding only the first snap, with count 1 and offset 0, and opens
                // the detail screen at position 0. LargerDataIntent carries the list under
                // feed_datas.
                holder.getImageView(R.id.item_snap_cover).setOnClickListener(v -> {
                    Intent intent = new Intent(holder.getContext(), ProfileDetailActivity.class);
                    List<Story> datas = new ArrayList<>();
                    Snap snap = data.getSnaps().get(0);
                    Story story = new Story();
                    story.setSnaps_count(1);
                    story.setSnaps(Arrays.asList(snap));
                    story.setFirst_snap_offset(0);
                    datas.add(story);
                    intent.putExtra("position", 0);
                    LargerDataIntent.wrap(intent, "feed_datas", datas);
                    holder.getContext().startActivity(intent);
                });
            } else {
                // Cleared for reused rows so an old thumbnail and click handler do not carry over.
                holder.getImageView(R.id.item_snap_cover).setVisibility(View.GONE);
                holder.getImageView(R.id.item_snap_cover).setOnClickListener(null);
            }
            // Hidden and cleared up front; only a first attachment for which isPeople, isBgm or
            // isHashTag is true turns it back on.
            holder.getImageView(R.id.item_attach_avatar).setVisibility(View.GONE);
            holder.getImageView(R.id.item_attach_avatar).setOnClickListener(null);
            if (data.getAttach() != null && data.getAttach().size() > 0) {
                Attach attach = data.getAttach().get(0);
                if (attach.isPeople() || attach.isBgm() || attach.isHashTag()) {
                    holder.getImageView(R.id.item_attach_avatar).setVisibility(View.VISIBLE);
                    Glide.with(holder.getContext())
                            .load(attach.getRes_url())
                            .apply(new RequestOptions().circleCrop())
                            .into(holder.getImageView(R.id.item_attach_avatar));
                    holder.getImageView(R.id.item_attach_avatar).setOnClickListener(v -> {
                        RouterDispatcher
                            .dispatch(data.getJsonMemberGoto());
                    });
                }
            }
            // Read messages get the pressed selector, unread ones the unread background.
            holder.itemView.setBackground(data.isIsRead() ? ResUtils.getDrawable(R.drawable.bg_press_selector)
                    : ResUtils.getDrawable(R.drawable.bg_unread_selector));
        } catch (Exception e) {
            //ignore
        }

    }

    /**
     * Row taps use the same goto dispatch as the attachment image.
     */
    @Override
    public void onClick(BaseViewHolder helper, Message data, int position) {
        RouterDispatcher
            .dispatch(data.getJsonMemberGoto());
    }

    /**
     * The adapter routes messages whose type equals TYPE_DEFAULT to this provider.
     */
    @Override
    public int viewType() {
        return Message.TYPE_DEFAULT;
    }

    @Override
    public int layout() {
        return R.layout.item_notification_unknown;
    }
}
