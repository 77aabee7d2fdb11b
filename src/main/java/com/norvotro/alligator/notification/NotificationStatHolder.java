/*
 * Binds statistics-type notification messages into RecyclerView rows through the item-provider
 * framework. viewType and layout tie this provider to Message.TYPE_STATISTICS items and their
 * layout, convert fills a reused holder, and onClick follows the message's goto link. convert sets
 * the spanned text, then calls buildAvatar and buildSnaps, which each show one view, two views or
 * none depending on list size, loading images with Glide. Because holders are reused, each path
 * sets the visibility of every view it owns, so no state carries over from a previous item.
 */
package com.norvotro.alligator.notification;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.utils.transform.RounderCornersBackground;
import com.norvotro.alligator.view.UserStateAvatar;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.List;

public class NotificationStatHolder extends BaseItemProvider<Message, BaseViewHolder> {

    @Override
    public int viewType() {
        return Message.TYPE_STATISTICS;
    }

    @Override
    public int layout() {
        return  R.layout.item_notification_statistics;
    }

    @Override
    public void convert(BaseViewHolder holder, Message item, int position) {
        holder.getTextView(R.id.item_text)
                .setText(item.messageSpanned);
        buildAvatar(item.getFromUsers(), holder);
        buildSnaps(item.getSnaps(), holder);
        // The background is set on every bind: read items get bg_press_selector and unread ones
        // get bg_unread_selector, so a reused row never keeps the other state's background.
        holder.itemView.setBackground(ResUtils.getDrawable(item.isIsRead() ? R.drawable.bg_press_selector : R.drawable.bg_unread_selector));
    }

    private void buildAvatar(List<User> fromUsers, BaseViewHolder holder) {
        // When fromUsers is null or empty, neither branch runs and both avatar views are hidden.
        if (fromUsers != null) {
            // Exactly one sender shows the single UserStateAvatar and hides the grouped two-avatar
            // view.
            if (fromUsers.size() == 1) {
                holder.getView(R.id.item_avatar).setVisibility(View.VISIBLE);
                ((UserStateAvatar)holder.getView(R.id.item_avatar)).bindUser(fromUsers.get(0));
                holder.getView(R.id.item_avatar_coll).setVisibility(View.GONE);
                return;
            } else if (fromUsers.size() > 1) {
                // With two or more senders only the first two are shown, as circle-cropped images
                // in the grouped view; for five senders, indices 2 to 4 are not displayed.
                User user = fromUsers.get(0);
                Glide.with(holder.getContext())
                        .load(user.getAvatar_url())
                        .apply(new RequestOptions().circleCrop())
                        .into(holder.getImageView(R.id.item_avatar_one));
                User user2 = fromUsers.get(1);
                Glide.with(holder.getContext())
                        .load(user2.getAvatar_url())
                        .apply(new RequestOptions().circleCrop())
                        .into(holder.getImageView(R.id.item_avatar_two));
                holder.getView(R.id.item_avatar_coll).setVisibility(View.VISIBLE);
                holder.getView(R.id.item_avatar).setVisibility(View.GONE);
                return;
            }
        }
        // Reached only when the list is null or empty, since both non-empty branches return early.
        holder.getView(R.id.item_avatar).setVisibility(View.GONE);
        holder.getView(R.id.item_avatar_coll).setVisibility(View.GONE);
    }

    private void buildSnaps(List<Snap> snaps, BaseViewHolder holder) {
        // When snaps is null or empty, both cover views are hidden.
        if (snaps != null) {
            if (snaps.size() == 1) {
                // Cover one is made visible before loading because an earlier bind of this holder
                // may have hidden it.
                holder.getImageView(R.id.item_snap_cover_one).setVisibility(View.VISIBLE);
                Snap snap = snaps.get(0);
                // Each thumbnail is center-cropped, given rounded corners, then passed through
                // RounderCornersBackground with white, all lengths coming from STools.dip2px.
                Glide.with(holder.getContext())
                        .load(snap.getThumbnail())
                        .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(),
                                new RoundedCorners(STools.dip2px(2)),
                                new RounderCornersBackground(STools.dip2px(2), Color.WHITE, STools.dip2px(2)))))
                        .into(holder.getImageView(R.id.item_snap_cover_one));
                holder.getImageView(R.id.item_snap_cover_two)
                        .setVisibility(View.GONE);
                return;
            } else if (snaps.size() > 1) {
                // With two or more snaps only the first two thumbnails load; any later snaps are
                // not displayed.
                holder.getImageView(R.id.item_snap_cover_one).setVisibility(View.VISIBLE);
                holder.getImageView(R.id.item_snap_cover_two)
                        .setVisibility(View.VISIBLE);
                Snap snap = snaps.get(0);
                Glide.with(holder.getContext())
                        .load(snap.getThumbnail())
                        .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(),
                                new RoundedCorners(STools.dip2px(2)),
                                new RounderCornersBackground(STools.dip2px(2), Color.WHITE, STools.dip2px(2)))))
                        .into(holder.getImageView(R.id.item_snap_cover_one));
                // The second cover uses the same transformation chain, except that
                // RounderCornersBackground gets STools.dip2px(1) as its last argument instead of
                // dip2px(2).
                Snap snap2 = snaps.get(1);
                Glide.with(holder.getContext())
                        .load(snap2.getThumbnail())
                        .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(),
                                new RoundedCorners(STools.dip2px(2)),
                                new RounderCornersBackground(STools.dip2px(2), Color.WHITE, STools.dip2px(1)))))
                        .into(holder.getImageView(R.id.item_snap_cover_two));
                return;
            }
        }
        // Reached only when the list is null or empty, since both non-empty branches return early.
        holder.getImageView(R.id.item_snap_cover_one).setVisibility(View.GONE);
        holder.getImageView(R.id.item_snap_cover_two).setVisibility(View.GONE);
    }

    @Override
    public void onClick(BaseViewHolder holder, Message data, int position) {
        // Base click handling runs first, whether or not the message has a goto link.
        super.onClick(holder, data, position);
        // The goto string is opened as an ACTION_VIEW URI. If it is missing or no activity can
        // handle that URI, the tap is ignored.
        if (data.getJsonMemberGoto() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getJsonMemberGoto()));
        try {
            holder.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
