/*
 * Draws the grid cell for another user's story: avatar, name, a blue or gray avatar border
 * depending on whether the story has new content, a hashtag badge, and a cover image. Tapping the
 * cell opens StoriesActivity with every story that has snaps and the index of the tapped story
 * within that filtered list.
 */
package com.norvotro.alligator.feed;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.framework.view.CircleImageView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.utils.transform.BitmapTransformToScreen;
import com.norvotro.alligator.view.StickerCoverView;
import com.norvotro.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description  来自其它用户
 */

public class FeedItemHolder extends BaseItemProvider<Story, BaseViewHolder> {

    @Override
    public int viewType() {
        return FeedAdapter.ITEM_VIEW_FEED;
    }

    @Override
    public int layout() {
        return R.layout.item_feed;
    }

    @Override
    public void convert(BaseViewHolder helper, Story item, int position) {
        CircleImageView head = helper.getView(R.id.item_avatar);
        // Cells are recycled, so the avatar, stickers and cover are reset before the new story's
        // images load. Otherwise the previous item's content can show until the load finishes.
        head.reset();
        Glide.with(helper.getContext()).load(item.getSource().getThumbnail()).into(head);
        //姓名
        helper.getTextView(R.id.item_username).setText(item.getSource().getName());
        //头像边框颜色
        if (item.isHas_new()) {
            head.setBorderColor(ResUtils.getColor(R.color.color_blue_primary));
        } else {
            head.setBorderColor(ResUtils.getColor(R.color.default_gray_color));
        }
        helper.getView(R.id.item_hash_tag).setVisibility(item.isHashTag() ? View.VISIBLE : View.GONE);
        StickerCoverView image = helper.getView(R.id.item_image);
        image.setStickerItems(null);
        image.setImageDrawable(null);
        Glide.with(helper.getContext()).load(item.getThumbnail()).transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().transform(new BitmapTransformToScreen())).into(image);
        // The card shrinks to 95% on press and returns to full size on release or cancel.
        // Returning false leaves the event unconsumed, so the click still reaches onClick.
        helper.itemView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.animate().scaleY(0.95f).scaleX(0.95f).setDuration(100).start();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                v.animate().scaleY(1f).scaleX(1f).setDuration(100).start();
            }
            return false;
        });
    }


    @Override
    public void onClick(BaseViewHolder helper, Story data, int position) {
        // The index starts as the adapter position minus one. It drops by one more only when data
        // index 1 has no snaps, because that story is left out of the list. For example, with data
        // [A, B, C] where B has no snaps, tapping C at position 3 gives 2, then 1, which is C's
        // place in [A, C].
        int realPosition = helper.getAdapterPosition() - 1;
        Intent intent = new Intent(helper.getContext(), StoriesActivity.class);
        List<Story> datas = new ArrayList<>();
        List allDatas = helper.getAdapter().getData();
        for(int i = 0; i < allDatas.size();i ++){
            Story story = (Story) allDatas.get(i);
            if(story.getSnaps() != null && story.getSnaps().size() > 0){
               datas.add(story);
            }else {
                if(i == 1){
                   realPosition --;
                }
            }
        }
        intent.putExtra("position", realPosition);
        LargerDataIntent.wrap(intent, "feed_datas", datas);
        helper.getContext().startActivity(intent);
    }
}
