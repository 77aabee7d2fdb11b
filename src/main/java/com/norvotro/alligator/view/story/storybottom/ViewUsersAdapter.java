/*
 * Binds one row per viewing user of a snap. Each row shows the user's nickname, an optional bio
 * and a circle-cropped avatar that also gets the user via bindUser. Tapping the row opens
 * ProfileActivity. The DM button opens QuickReplayActivity with a SendMessageParam that carries
 * the user and the id of the snap given at construction.
 */
package com.norvotro.alligator.view.story.storybottom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.UserStateAvatar;

class ViewUsersAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    private Snap snap;

    public ViewUsersAdapter(Snap data) {
        super(R.layout.item_views_user);
        snap = data;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final User user) {
        holder.getTextView(R.id.item_user_name).setText(user.getNickname());
        // Both branches set visibility because rows are recycled; an empty bio hides the line so
        // no blank space is left.
        if (!TextUtils.isEmpty(user.getBio())) {
            holder.getTextView(R.id.item_user_desc).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.item_user_desc).setText(user.getBio());
        } else {
            holder.getTextView(R.id.item_user_desc).setVisibility(View.GONE);
        }
        Glide.with(holder.getContext())
                .load(user.getAvatar_url())
                .apply(new RequestOptions().circleCrop())
                .into(holder.getImageView(R.id.item_user_avatar));
        ((UserStateAvatar) holder.getImageView(R.id.item_user_avatar)).bindUser(user);

        // ProfileActivity receives the user's id under "user_id".
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(holder.getContext(), ProfileActivity.class);
            intent.putExtra("user_id", user.getId());
            holder.getContext().startActivity(intent);
        });
        holder.getView(R.id.item_btn_dm).setOnClickListener(view -> {
            Intent intent = new Intent(holder.getContext(), QuickReplayActivity.class);
            Bundle bundle = new Bundle();
            SendMessageParam sendMessageParam = new SendMessageParam();
            sendMessageParam.bindContext(holder.getContext());
            sendMessageParam.user = user;
            sendMessageParam.snap_id = snap.getId();
            // The message parameters travel as JSON inside a nested Bundle under "bundle", with
            // "full_screen" set to true on the intent itself.
            bundle.putString("send_msg_param", JsonUtil.getInstance().toJson(sendMessageParam));
            intent.putExtra("bundle", bundle);
            intent.putExtra("full_screen", true);
            holder.getContext().startActivity(intent);
        });
    }

}
