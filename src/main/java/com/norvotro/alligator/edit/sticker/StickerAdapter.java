/*
 * Binds GifObject items into square image cells, three per row, and hands each item's original GIF
 * URL to the shared GifStickerLoader.
 */
package com.norvotro.alligator.edit.sticker;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.giphy.GifObject;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

public class StickerAdapter extends BaseQuickAdapter<GifObject, BaseViewHolder> {

    private final GifStickerLoader gifStickerLoader;

    private final int itemSize;

    public StickerAdapter(GifStickerLoader gifStickerLoader) {
        super(R.layout.item_sticker,null);
        this.gifStickerLoader = gifStickerLoader;
        // Three cells across the screen width minus 36dp: on a 1080px screen where dip2px(36)
        // gives 108px, each cell is (1080 - 108) / 3 = 324px.
        itemSize = (DisplayUtils.getScreenWidth() - STools.dip2px(36)) / 3;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GifObject gifObject) {
        ImageView imageView = (ImageView) baseViewHolder.itemView;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = itemSize;
        layoutParams.width = itemSize;
        imageView.setLayoutParams(layoutParams);
        // The placeholder is set first so a recycled cell doesn't keep showing the previous item's
        // image while the new GIF loads.
        imageView.setImageDrawable(ResUtils.getDrawable(R.drawable.ic_sticker_placeholder));
        // Items without an original rendition keep the placeholder.
        if (gifObject.getImages() != null && gifObject.getImages().getOriginal() != null) {
            gifStickerLoader.into(imageView, gifObject.getImages().getOriginal().url);
        }
    }
}
