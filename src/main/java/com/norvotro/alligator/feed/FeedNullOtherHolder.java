/*
 * Draws a placeholder cell for another user's story that has no content. It shows that user's
 * avatar and name plus one of ten bundled placeholder images. Tapping it opens a two-item bottom
 * sheet; only the second item acts, opening the user's profile.
 */
package com.norvotro.alligator.feed;

import android.content.Intent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.model.Source;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.core.utils.ResUtils;

import java.util.Random;

public class FeedNullOtherHolder extends BaseItemProvider<Story, BaseViewHolder> {

    private static final String[] nullPlaceHolder = {
            "file:///android_asset/placeholder/1.png",
            "file:///android_asset/placeholder/2.png",
            "file:///android_asset/placeholder/3.png",
            "file:///android_asset/placeholder/4.png",
            "file:///android_asset/placeholder/5.png",
            "file:///android_asset/placeholder/6.png",
            "file:///android_asset/placeholder/7.png",
            "file:///android_asset/placeholder/8.png",
            "file:///android_asset/placeholder/9.png",
            "file:///android_asset/placeholder/10.png"
    };

    @Override
    public int viewType() {
        return FeedAdapter.ITEM_VIEW_OTHER_NULL;
    }

    @Override
    public int layout() {
        return R.layout.item_feed_default_other;
    }

    @Override
    public void convert(BaseViewHolder helper, Story item, int position) {
        Source source = item.getSource();
        // With no source, the avatar and name views keep whatever a recycled cell last showed.
        if(source != null){
            Glide.with(helper.getContext()).load(source.getThumbnail()).apply(new RequestOptions()
                    .circleCrop())
                    .into(helper.getImageView(R.id.default_avatar));
            helper.getTextView(R.id.item_username).setText(source.getName());
        }
        // A fresh random index from 0 to 9 is drawn on every bind, so the same story can show a
        // different placeholder each time it is rebound.
        Random random = new Random();
        Glide.with(helper.getContext()).load(nullPlaceHolder[random.nextInt(nullPlaceHolder.length)])
                .into(helper.getImageView(R.id.default_null_image));
    }

    @Override
    public void onClick(BaseViewHolder helper, Story data, int position) {
        super.onClick(helper, data, position);

        // As in convert, nothing is shown when there is no source.
        Source source = data.getSource();
        if(source == null){
            return;
        }
        String[] dialogItems = new String[2];
        dialogItems[0] = String.format(ResUtils.getString(R.string.send_msg_how),source.getName());
        dialogItems[1] = String.format(ResUtils.getString(R.string.view_profile_how),source.getName());

        // Both item labels are filled with the source name. Choosing index 1 opens ProfileActivity
        // with the user id; index 0 only closes the sheet, which is cancelled after any choice.
        new BottomDialog.Builder(helper.getContext())
                .items(dialogItems)
                .itemClickListener((dialog, which) -> {

                    switch (which){
                        case 1:
                            Intent intent = new Intent(helper.getContext(), ProfileActivity.class);
                            intent.putExtra("user_id",source.getId());
                            helper.getContext().startActivity(intent);
                            break;
                    }
                    dialog.cancel();
                })
                .show();
    }
}
