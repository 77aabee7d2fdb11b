/*
 * Binds the own-story row. With zero snaps it hides the avatar, shows an add button, and a tap
 * opens CameraActivity. Otherwise it loads the source thumbnail with a blue border when there are
 * unseen snaps and a gray border when there are none, and a tap opens StoriesActivity with the
 * tapped position and the whole adapter list. The loading animation follows the showAnim flag,
 * which the adapter sets; the flag is read only at bind time, so a change shows only after the row
 * is re-bound.
 */
package com.norvotro.alligator.newfeed;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.view.feed.StoryAvatar;
import com.norvotro.core.utils.ResUtils;

import java.util.List;

public class StoryMeProvider extends BaseItemProvider<Story, BaseViewHolder> {

    private boolean showAnim;

    @Override
    public void convert(BaseViewHolder helper, Story data, int position) {
        StoryAvatar avatar = helper.getView(R.id.item_story_avatar);
        // The avatar is reset first because recycled views keep the state of their previous bind.
        avatar.reset();
        if (data.getSnaps_count() == 0) {
            avatar.setVisibility(View.INVISIBLE);
            helper.getView(R.id.item_add).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.item_add).setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            // Without a source no image request is made.
            if (data.getSource() != null) {
                Glide.with(helper.getContext())
                        .load(data.getSource().getThumbnail())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_place_holder))
                        .into(avatar);
            }
            if (data.isHas_new()) {
                avatar.setBorderColor(ResUtils.getColor(R.color.color_blue_primary));
            } else {
                avatar.setBorderColor(ResUtils.getColor(R.color.default_gray_color));
            }
        }
        if (showAnim) {
            avatar.startLoadingAnim();
        } else {
            avatar.stopLoadingAnim();
        }
        // Shrinks the row to 95% on press and restores it on release or cancel; returning false
        // leaves the event to normal click handling.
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
        if (data.getSnaps_count() == 0) {
            Intent intent = new Intent(helper.getContext(), CameraActivity.class);
            helper.getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(helper.getContext(), StoriesActivity.class);
            // The full adapter data is passed under "feed_datas" together with the bound position.
            List datas = helper.getAdapter().getData();
            intent.putExtra("position", position);
            LargerDataIntent.wrap(intent, "feed_datas", datas);
            helper.getContext().startActivity(intent);
        }
    }

    /**
     * 开启上传动画
     */
    void showUploadAnim() {
        showAnim = true;
    }

    /**
     * 关闭上传动画
     */
    void hideUploadAnim() {
        showAnim = false;
    }

    @Override
    public int viewType() {
        return StoryAdapter.ITEM_VIEW_ME;
    }

    @Override
    public int layout() {
        return R.layout.item_story_me;
    }
}
