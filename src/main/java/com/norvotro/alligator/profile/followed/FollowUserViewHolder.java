/*
 * Fills one user row with name, optional bio, circular avatar and a follow button, and opens that
 * user's profile screen when the row is tapped.
 */
package com.norvotro.alligator.profile.followed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.view.FollowButton;

public class FollowUserViewHolder extends BaseViewHolder {

  public FollowUserViewHolder(View view) {
    super(view);
  }

  public void bindData(User user) {
    getTextView(R.id.item_user_name).setText(user.getNickname());
    // An empty or null bio hides the line with GONE, so it takes no space. Each branch sets
    // visibility explicitly because a recycled row may keep the last user's state.
    if (!TextUtils.isEmpty(user.getBio())) {
      getTextView(R.id.item_user_desc).setVisibility(View.VISIBLE);
      getTextView(R.id.item_user_desc).setText(user.getBio());
    } else {
      getTextView(R.id.item_user_desc).setVisibility(View.GONE);
    }
    Glide.with(getContext())
        .load(user.getAvatar_url())
        .apply(new RequestOptions().circleCrop())
        .into(getImageView(R.id.item_user_avatar));
    FollowButton followButton = getView(R.id.item_btn_follow);
    // The button gets the whole User so it can show that user's follow state.
    followButton.bindUser(user);
    // A new listener is set on every bind and replaces the previous user's, so a recycled row
    // opens the right profile.
    itemView.setOnClickListener(v -> {
      Intent intent = new Intent(getContext(), ProfileActivity.class);
      // The profile screen gets the target user through the "user_id" extra.
      intent.putExtra("user_id", user.getId());
      getContext().startActivity(intent);
    });
  }
}
