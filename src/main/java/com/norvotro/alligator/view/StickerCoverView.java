package com.norvotro.alligator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A cover image with sticker drawables drawn over it, each where its bounds place it. Animated
 * stickers (GIFs) keep running because the view is their callback.
 */
public class StickerCoverView extends AppCompatImageView {
    private final List<Drawable> stickers = new ArrayList<>();

    public StickerCoverView(@NonNull Context context) {
        this(context, null);
    }

    public StickerCoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the stickers; null clears them (a recycled cover must not keep the old ones).
     */
    public void setStickerItems(@Nullable List<Drawable> items) {
        for (Drawable d : stickers) {
            d.setCallback(null);
        }
        stickers.clear();
        if (items != null) {
            stickers.addAll(items);
            for (Drawable d : stickers) {
                d.setCallback(this);
            }
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return stickers.contains(who) || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Drawable d : stickers) {
            d.draw(canvas);
        }
    }
}
