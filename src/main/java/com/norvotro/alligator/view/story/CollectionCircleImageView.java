/*
 * Shows up to three user avatars as overlapping circles aligned to the right edge of the frame.
 * setImages copies the list, trims it to its first three entries and rebuilds all child views.
 * Each avatar is loaded with Glide into a new circle image view.
 */
package com.norvotro.alligator.view.story;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.norvotro.alligator.framework.view.CircleMaxImageView;
import com.norvotro.alligator.model.User;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.List;

public class CollectionCircleImageView extends FrameLayout {

    private List<User> imageList;
    private int itemSize = STools.dip2px(24);
    private int itemGap = STools.dip2px(6);

    public CollectionCircleImageView(@NonNull Context context) {
        this(context, null);
    }

    public CollectionCircleImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionCircleImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImages(@NonNull List<User> images) {
        // A null list is ignored and the current avatars stay.
        if (images == null) {
            return;
        }
        imageList = new ArrayList<>(images);
        if (imageList.size() > 3) {
            imageList = imageList.subList(0, 3);
        }
        generateLayout();
    }

    private void generateLayout() {
        removeAllViews();
        int size = imageList.size();
        // Children are added from the last user to the first, so the first user is added last and
        // draws on top.
        for (int i = size - 1; i >= 0; --i) {
            CircleMaxImageView imageView = new CircleMaxImageView(getContext());
            LayoutParams params = new LayoutParams(itemSize, itemSize);
            params.gravity = Gravity.RIGHT;
            if (i < size - 1) {
                // Each step left shifts by item size minus gap, so neighbours overlap by the gap;
                // with three users, 24 dp items and a 6 dp gap, users 2, 1 and 0 get right margins
                // of 0, 18 and 36 dp.
                params.rightMargin = (size - i - 1) * (itemSize - itemGap);
            }
            addView(imageView, params);
            Glide.with(getContext()).asBitmap().load(imageList.get(i).getAvatar_url()).into(imageView);
        }
    }

}
