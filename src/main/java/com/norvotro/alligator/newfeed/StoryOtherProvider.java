/*
 * Binds a row for another user's story. It loads the source's thumbnail and name, or clears both
 * when there is no source, and it colors the border blue when there are unseen snaps and gray when
 * there are none. The row scales slightly while pressed, and a tap opens StoriesActivity with the
 * row's current adapter position and the whole adapter list.
 */
package com.norvotro.alligator.newfeed;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.view.feed.StoryAvatar;
import com.norvotro.core.utils.ResUtils;

import java.util.List;

public class StoryOtherProvider extends BaseItemProvider<Story, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, Story data, int position) {
        StoryAvatar avatar = helper.getView(R.id.item_story_avatar);
        // Reset first because recycled views keep the state of their previous bind.
        avatar.reset();
        if (data.getSource() != null) {
            Glide.with(helper.getContext())
                    .load(data.getSource().getThumbnail())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_place_holder))
                    .into(avatar);
            helper.getTextView(R.id.item_name).setText(data.getSource().getName());
        } else {
            // Cancels any pending load and clears the image, so a recycled view does not show the
            // previous story's picture.
            Glide.with(helper.getContext()).clear(avatar);
            helper.getTextView(R.id.item_name).setText("");
        }
        if (data.isHas_new()) {
            avatar.setBorderColor(ResUtils.getColor(R.color.color_blue_primary));
        } else {
            avatar.setBorderColor(ResUtils.getColor(R.color.default_gray_color));
        }
        // Shrinks to 95% on press and restores on release or cancel; returning false keeps the
        // click working.
        helper.itemView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.animate().scaleY(0.95f).scaleX(0.95f).setDuration(100).start();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                    event.getAction() == MotionEvent.ACTION_UP) {
                view.animate().scaleY(1f).scaleX(1f).setDuration(100).start();
            }
            return false;
        });
    }

    @Override
    public void onClick(BaseViewHolder helper, Story data, int position) {
        // Reads the holder's position at click time instead of the value passed at bind.
        position = helper.getAdapterPosition();
        Intent intent = new Intent(helper.getContext(), StoriesActivity.class);
        List datas = helper.getAdapter().getData();
        intent.putExtra("position", position);
        LargerDataIntent.wrap(intent, "feed_datas", datas);
        helper.getContext().startActivity(intent);
    }


    @Override
    public int viewType() {
        return StoryAdapter.ITEM_VIEW_OTHER;
    }

    @Override
    public int layout() {
        return R.layout.item_story_other;
    }
}
