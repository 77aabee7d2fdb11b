/*
 * Binds follow notifications: the message text, one or two sender avatars depending on how many
 * users followed, and a follow button when there is exactly one. A row tap opens that single
 * user's profile, with the user serialized to JSON. Otherwise it opens FollowedActivity with the
 * message id so the full list can be loaded.
 */
package com.norvotro.alligator.notification;

import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.FollowButton;
import com.norvotro.alligator.view.UserStateAvatar;
import com.norvotro.core.utils.ResUtils;

import java.util.List;

public class NotificationFollowHolder extends BaseItemProvider<Message, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, Message data, int position) {
        holder.getTextView(R.id.item_text).setText(data.messageSpanned);
        buildAvatar(data.getFromUsers(), holder);

        // The follow button is bound only for a single sender and is GONE otherwise, including for
        // a null list.
        if (data.getFromUsers() != null && data.getFromUsers().size() == 1) {
            User user = data.getFromUsers().get(0);
            ((FollowButton) holder.getView(R.id.item_btn_follow)).bindUser(user);
            holder.getView(R.id.item_btn_follow).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.item_btn_follow).setVisibility(View.GONE);
        }
        // Read messages get the pressed selector, unread ones the unread background.
        holder.itemView.setBackground(data.isIsRead() ? ResUtils.getDrawable(R.drawable.bg_press_selector) : ResUtils.getDrawable(R.drawable.bg_unread_selector));
    }

    /**
     * One user shows the single avatar. Two or more show the first two in the stacked pair. A null
     * or empty list hides both views.
     */
    private void buildAvatar(List<User> data, BaseViewHolder holder) {
        // Both views are hidden first so a reused row does not keep the avatars of its previous
        // message.
        holder.getView(R.id.item_avatar).setVisibility(View.GONE);
        holder.getView(R.id.item_avatar_coll).setVisibility(View.GONE);
        if (data != null) {
            if (data.size() == 1) {
                holder.getView(R.id.item_avatar).setVisibility(View.VISIBLE);
                ((UserStateAvatar) holder.getView(R.id.item_avatar)).bindUser(data.get(0));
                holder.getView(R.id.item_avatar_coll).setVisibility(View.GONE);
            } else if (data.size() > 1) {
                // Only the first two users are drawn, each circle-cropped; any further users are
                // not shown.
                User avatar = data.get(0);
                Glide.with(holder.getContext()).load(avatar.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(holder.getImageView(R.id.item_avatar_one));
                avatar = data.get(1);
                Glide.with(holder.getContext()).load(avatar.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(holder.getImageView(R.id.item_avatar_two));

                holder.getView(R.id.item_avatar_coll).setVisibility(View.VISIBLE);
                holder.getView(R.id.item_avatar).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches convert: exactly one user opens the profile, while a null list, no users or several
     * users open FollowedActivity with the message id.
     */
    @Override
    public void onClick(BaseViewHolder helper, Message data, int position) {
        super.onClick(helper, data, position);

        if (data.getFromUsers() != null && data.getFromUsers().size() == 1) {
            Intent intent = new Intent(helper.getContext(), ProfileActivity.class);
            intent.putExtra("user", JsonUtil.getInstance().toJson(data.getFromUsers().get(0)));
            helper.getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(helper.getContext(), FollowedActivity.class);
            intent.putExtra("id", data.getId());
            helper.getContext().startActivity(intent);
        }
    }

    @Override
    public int viewType() {
        return Message.TYPE_FOLLOW;
    }

    @Override
    public int layout() {
        return R.layout.item_notification_follow;
    }
}
