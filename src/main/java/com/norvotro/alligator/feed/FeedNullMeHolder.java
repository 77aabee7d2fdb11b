/*
 * Draws the placeholder cell used when the user has no story of their own, showing the current
 * account's avatar cropped to a circle. Tapping it opens CameraActivity.
 */
package com.norvotro.alligator.feed;

import android.content.Intent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.store.AccountStore;

/**
 * description  没有自己的story
 */

public class FeedNullMeHolder extends BaseItemProvider<Story, BaseViewHolder> {

    @Override
    public int viewType() {
        return FeedAdapter.ITEM_VIEW_ME_NULL;
    }

    @Override
    public int layout() {
        return R.layout.item_feed_default_me;
    }

    @Override
    public void convert(BaseViewHolder helper, Story item, int position) {
        Glide.with(helper.getContext()).load(AccountStore.getCurrentUser().getAvatar_url()).apply(new RequestOptions()
                .circleCrop())
                .into(helper.getImageView(R.id.default_avatar));
    }

    @Override
    public void onClick(BaseViewHolder helper, Story data, int position) {
        // The base click handling runs first, then the camera opens. The story argument is not
        // read.
        super.onClick(helper, data, position);

        final Intent intent = new Intent(helper.getContext(), CameraActivity.class);
        helper.getContext().startActivity(intent);
    }
}
