package com.norvotro.alligator.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.framework.view.CircleImageView;
import com.norvotro.alligator.model.User;

/**
 * Round avatar of a user, in the user lists (viewers, messages, notifications, recommendations,
 * share targets).
 */
public class UserStateAvatar extends CircleImageView {

    public UserStateAvatar(Context context) {
        this(context, null);
    }

    public UserStateAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserStateAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null user (a binding not yet filled) leaves the avatar as it is.
     */
    public void bindUser(User user) {
        if (user == null) {
            return;
        }
        Glide.with(getContext()).load(user.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(this);
    }
}
