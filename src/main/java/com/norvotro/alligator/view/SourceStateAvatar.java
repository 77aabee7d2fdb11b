/*
 * Circular avatar for a Source that outlines unseen stories and opens the matching screen on
 * click. bindSource loads the image, picks the border and installs the click routing; a
 * StoryAllReadedEvent with the same id, received while attached, clears the source's has_new flag
 * and removes the border, so later clicks go to the profile or hashtag page instead of stories.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.view.CircleImageView;
import com.norvotro.alligator.hashtag.HashTagDetailActivity;
import com.norvotro.alligator.model.Source;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.utils.ResUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SourceStateAvatar extends CircleImageView {

    private Source source;

    public SourceStateAvatar(Context context) {
        this(context, null);
    }

    public SourceStateAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SourceStateAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindSource(Source source) {
        this.source = source;
        // A null source only clears the field; image, border and click listener from an earlier
        // bind stay as they were.
        if (this.source == null) {
            return;
        }
        Glide.with(getContext()).load(this.source.getAvatar_url())
                .apply(new RequestOptions().circleCrop().placeholder(R.drawable.ic_place_holder))
                .into(this);
        if (this.source.isHas_new()) {
            setBorderColor(ResUtils.getColor(R.color.color_blue_primary));
        } else {
            // A transparent border color shows no border.
            setBorderColor(Color.TRANSPARENT);
        }
        // The listener reads this.source at click time, so a rebind or a has_new change is picked
        // up. Example: a people source with has_new true opens StoriesActivity with story_id set
        // to its id; with has_new false it opens ProfileActivity with the source as JSON under
        // user. Types other than people and hashtag do nothing.
        setOnClickListener(v -> {
            if (this.source.isType("people")) {
                if (this.source.isHas_new()) {
                    Intent intent = new Intent(getContext(), StoriesActivity.class);
                    intent.putExtra("story_id", this.source.getId());
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), ProfileActivity.class);
                    intent.putExtra("user", JsonUtil.getInstance().toJson(this.source));
                    getContext().startActivity(intent);
                }

            } else if (this.source.isType("hashtag")) {
                if (this.source.isHas_new()) {
                    Intent intent = new Intent(getContext(), StoriesActivity.class);
                    intent.putExtra("story_id", this.source.getId());
                    getContext().startActivity(intent);
                } else {
                    // Hashtag pages are opened by name, not by id.
                    Intent intent = new Intent(getContext(), HashTagDetailActivity.class);
                    intent.putExtra("hash_tag_name", this.source.getName());
                    getContext().startActivity(intent);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Events.StoryAllReadedEvent event) {
        if (source == null) {
            return;
        }
        if (event.userId.equals(source.getId())) {
            // Changes the shared Source object, so the click routing sees the cleared flag as
            // well.
            source.setHas_new(false);
            setBorderColor(Color.TRANSPARENT);

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
