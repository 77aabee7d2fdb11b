/*
 * Binds each User row of the search list. It shows the nickname, an optional bio and a circular
 * Glide-loaded avatar, and sets a click that opens ProfileActivity with the user's id under
 * "user_id", the same extra RouterDispatcher sets for user routes.
 */
package com.norvotro.alligator.search;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.profile.ProfileActivity;

class SearchAdapter extends BaseQuickAdapter<User, BaseViewHolder> {
    SearchAdapter() {
        super(R.layout.item_search_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        helper.getTextView(R.id.item_user_name).setText(item.getNickname());
        // Holders are recycled, so both branches are needed. Without the VISIBLE call, a row bound
        // after one with no bio would keep its description hidden.
        if (!TextUtils.isEmpty(item.getBio())) {
            helper.getTextView(R.id.item_user_desc).setVisibility(View.VISIBLE);
            helper.getTextView(R.id.item_user_desc).setText(item.getBio());
        } else
            helper.getTextView(R.id.item_user_desc).setVisibility(View.GONE);

        // The avatar is requested with the holder's context, so Glide ties the load to that
        // context's lifecycle.
        Glide.with(helper.getContext())
                .load(item.getAvatar_url())
                .apply(new RequestOptions().circleCrop())
                .into(helper.getImageView(R.id.item_user_avatar));

        // The listener is set again on every bind, so a recycled row opens the profile of the user
        // it now shows, not an earlier one.
        helper.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(helper.getContext(), ProfileActivity.class);
            intent.putExtra("user_id", item.getId());
            helper.getContext().startActivity(intent);
        });
    }
}
