/*
 * Round avatar for a HashTag that marks unseen stories with a blue border and opens them on tap.
 * bindHashTag loads the image through Glide with a circle crop, sets the border from has_new and
 * installs the click handler. While the view is attached, an EventBus StoryAllReadedEvent whose
 * userId equals the tag's id clears has_new and the border.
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
import com.norvotro.alligator.model.HashTag;
import com.norvotro.core.utils.ResUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HashTagStateAvatar extends CircleImageView {
    private HashTag hashTag;
    public HashTagStateAvatar(Context context) {
        this(context, null);
    }

    public HashTagStateAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HashTagStateAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindHashTag(HashTag hashTag) {
        this.hashTag = hashTag;
        // Binding null only clears the field; the earlier image, border and click handler stay.
        if (this.hashTag == null){
            return;
        }
        Glide.with(getContext()).load(this.hashTag.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(this);
        if (this.hashTag.isHas_new()) {
            setBorderColor(ResUtils.getColor(R.color.color_blue_primary));

        } else {
            // A transparent color hides the border.
            setBorderColor(Color.TRANSPARENT);
        }
        // The lambda reads the parameter, which is the same object the event handler later marks
        // as read, so after the all-read event a tap does nothing. The tag's id is passed as
        // story_id.
        setOnClickListener(v -> {
            if (hashTag.isHas_new()) {
                Intent intent = new Intent(getContext(), StoriesActivity.class);
                intent.putExtra("story_id", hashTag.getId());
                getContext().startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Events.StoryAllReadedEvent event) {
        if (hashTag != null && event.userId.equals(hashTag.getId())) {
            hashTag.setHas_new(false);
            setBorderColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subscription lasts only while the view is attached, so events sent while it is
        // detached leave the border unchanged.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
