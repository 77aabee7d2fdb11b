/*
 * Draws the current user's own story cell and reflects a snap upload in progress. showUploadAnim
 * stores the uploading snap and sets a flag. The next convert uses them to show the snap's cover,
 * run the avatar progress animation, and rebind position 1 two seconds later with the flag
 * cleared. The fields live on the provider, so they apply to whatever item it binds next. A failed
 * upload turns the avatar border red and shows the error badge.
 */
package com.norvotro.alligator.feed;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.framework.view.CircleImageView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.utils.transform.BitmapTransformToScreen;
import com.norvotro.alligator.view.StickerCoverView;
import com.norvotro.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedMeHolder extends BaseItemProvider<Story, BaseViewHolder> {

    private boolean showAnim;
    private UploadingSnap uploadingSnap;
    public Story story;

    @Override
    public int viewType() {
        return FeedAdapter.ITEM_VIEW_ME;
    }

    @Override
    public int layout() {
        return R.layout.item_feed;
    }

    @Override
    public void convert(BaseViewHolder helper, Story item, int position) {
        this.story = item;

        StickerCoverView image = helper.getView(R.id.item_image);
        image.setStickerItems(null);

        // The cover comes from needShowSnap first, then from the first uploading snap, and only
        // otherwise from the thumbnail URL. Glide is cleared before a bitmap is set directly, so
        // that a pending load cannot overwrite it.
        if(item.needShowSnap != null){
            Glide.with(helper.getContext()).clear(image);
            image.setImageDrawable(item.needShowSnap.coverBitmap);
        } else if(item.uploadingSnapList != null && item.uploadingSnapList.size() > 0){
            Glide.with(helper.getContext()).clear(image);
            image.setImageDrawable(item.uploadingSnapList.get(0).coverBitmap);
        } else {
            Glide.with(helper.getContext()).load(item.getThumbnail()).transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().transform(new BitmapTransformToScreen())).into(image);
        }

        CircleImageView head = helper.getView(R.id.item_avatar);
        Glide.with(helper.getContext()).load(item.getSource().getThumbnail()).into(head);
        //姓名
        helper.getTextView(R.id.item_username).setText(item.getSource().getName());
        //头像边框颜色
        if (item.isHas_new()) {
            head.setBorderColor(ResUtils.getColor(R.color.color_blue_primary));
        } else {
            head.setBorderColor(ResUtils.getColor(R.color.default_gray_color));
        }

        // The error badge is hidden by default. It is shown, with a red border, only while
        // getUploadState() returns Draft.STATE_FAIL.
        helper.getView(R.id.item_error).setVisibility(View.GONE);
        if(uploadingSnap != null){
            if(uploadingSnap.getUploadState() == Draft.STATE_FAIL){
                head.setBorderColor(Color.RED);
                helper.getView(R.id.item_error).setVisibility(View.VISIBLE);
            }
            // The upload cover replaces whatever was chosen above. After 2000 ms the flag is
            // cleared and position 1 is rebound, and that later pass skips this block.
            if(showAnim){
                Glide.with(helper.getContext()).clear(image);
                image.setImageDrawable(uploadingSnap.coverBitmap);
                head.startProgressAnim();
                head.postDelayed(()->{
                    showAnim = false;
                    helper.getAdapter().notifyItemChanged(1);
                },2000);
            }
        }

        // Placed after the earlier name assignment, so this fixed label always replaces the source
        // name on this cell.
        helper.getTextView(R.id.item_username).setText("我的即影");
        helper.itemView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.animate().scaleY(0.95f).scaleX(0.95f).setDuration(100).start();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                v.animate().scaleY(1f).scaleX(1f).setDuration(100).start();
            }
            return false;
        });
    }

    /**
     * Only records state. Nothing changes on screen until the cell at position 1 is rebound, as
     * the fragment's SnapPublishFailEvent handler does.
     */
    public void showUploadAnim(UploadingSnap uploadingSnap){
        showAnim = true;
        this.uploadingSnap = uploadingSnap;
    }


    @Override
    public void onClick(BaseViewHolder helper, Story data, int position) {

        Intent intent = new Intent(helper.getContext(), StoriesActivity.class);
        List<Story> datas = new ArrayList<>();
        List allDatas = helper.getAdapter().getData();
        for(int i = 0; i < allDatas.size();i++){
            Story story = (Story) allDatas.get(i);
            if(story.getSnaps() != null && story.getSnaps().size() > 0){
                datas.add(story);
            }
        }
        // position - 1 is passed as is. Unlike FeedItemHolder, there is no adjustment for stories
        // that are filtered out.
        intent.putExtra("position", position - 1);
        LargerDataIntent.wrap(intent, "feed_datas", datas);
        helper.getContext().startActivity(intent);
    }
}
