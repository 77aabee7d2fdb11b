/*
 * setUnreadData shows the count and the first user's avatar, then, when there is more than one
 * user, posts switchNext, which moves to the next user and posts itself again every two seconds.
 * The cycle runs only while the view is attached: onAttachedToWindow restarts it and
 * onDetachedFromWindow removes it. A zero count or an empty list clears the view, and users is
 * then null so no cycle starts.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.framework.view.CircleImageView;
import com.norvotro.alligator.model.RecommendUser;

import java.util.List;

/**
 * The feed header's unread recommendations: the avatar of one recommended user, switching to
 * the next every two seconds while shown, with the unread count in a badge.
 */
public class UnreadSwitchUserAvatarView extends FrameLayout {
    /**
     * In milliseconds.
     */
    private static final long SWITCH_INTERVAL = 2000;

    private final CircleImageView avatar;
    private final TextView badge;
    private List<RecommendUser> users;
    private int current;
    private final Runnable switchNext = new Runnable() {
        @Override
        public void run() {
            // Wraps round: with 3 users the index goes 0, 1, 2, 0. It is posted only when users
            // holds more than one entry, and setUnreadData removes it before replacing the list.
            current = (current + 1) % users.size();
            showCurrent();
            postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public UnreadSwitchUserAvatarView(Context context) {
        this(context, null);
    }

    public UnreadSwitchUserAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnreadSwitchUserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        avatar = new CircleImageView(context);
        // The avatar is 28 dp and centred; the badge sits over its top end corner.
        int size = Math.round(28 * density);
        addView(avatar, new LayoutParams(size, size, Gravity.CENTER));
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        int pad = Math.round(4 * density);
        badge.setPadding(pad, 0, pad, 0);
        badge.setMinWidth(Math.round(16 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // 8 dp is half the badge's 16 dp height, so one digit at the minimum width gives a circle
        // and longer counts a pill.
        background.setCornerRadius(8 * density);
        badge.setBackground(background);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, Math.round(16 * density), Gravity.TOP | Gravity.END));
        badge.setVisibility(GONE);
    }

    /**
     * count unread recommendations, of which users (some or all) are known; a count of 0 or no
     * users clears the view.
     */
    public void setUnreadData(int count, List<RecommendUser> users) {
        // Cancels the pending switch before the list changes, so an old runnable cannot index the
        // new list.
        removeCallbacks(switchNext);
        this.users = users;
        current = 0;
        if (count <= 0 || users == null || users.isEmpty()) {
            // Null users keep onAttachedToWindow from starting the cycle again.
            this.users = null;
            // Removes any avatar left from earlier data.
            Glide.with(getContext()).clear(avatar);
            badge.setVisibility(GONE);
            return;
        }
        badge.setText(String.valueOf(count));
        badge.setVisibility(VISIBLE);
        showCurrent();
        // A single user needs no switching; when detached, onAttachedToWindow starts the cycle
        // later.
        if (users.size() > 1 && isAttachedToWindow()) {
            postDelayed(switchNext, SWITCH_INTERVAL);
        }
    }

    private void showCurrent() {
        Glide.with(getContext()).load(users.get(current).getUser().getAvatar_url())
                .apply(new RequestOptions().circleCrop()).into(avatar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (users != null && users.size() > 1) {
            // Removing first keeps a second attach from starting a second chain of posts.
            removeCallbacks(switchNext);
            postDelayed(switchNext, SWITCH_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No switch runs while the view is off screen.
        removeCallbacks(switchNext);
    }
}
