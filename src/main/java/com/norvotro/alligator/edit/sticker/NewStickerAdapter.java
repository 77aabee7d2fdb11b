/*
 * Binds stickers into square grid cells, each a third of the screen width after a 36dp margin, and
 * loads every image through the shared GifStickerLoader. Local stickers load from the file path
 * that StickUtils.getLocalSticker returns for the item's id, and all other stickers load from
 * res_url.
 */
package com.norvotro.alligator.edit.sticker;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.utils.StickUtils;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.io.File;

class NewStickerAdapter extends BaseQuickAdapter<StickerItem, BaseViewHolder> {
    private final int itemSize;

    private final GifStickerLoader gifStickerLoader;

    public NewStickerAdapter(GifStickerLoader gifStickerLoader) {
        super(R.layout.item_sticker, null);
        this.gifStickerLoader = gifStickerLoader;
        // Example: a 1080px-wide screen at density 3 gives (1080 - 108) / 3 = 324px per side.
        itemSize = (DisplayUtils.getScreenWidth() - STools.dip2px(36)) / 3;
    }

    @Override
    protected void convert(BaseViewHolder helper, StickerItem item) {
        ImageView imageView = (ImageView) helper.itemView;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;
        imageView.setLayoutParams(params);

        // The placeholder is set first because view holders are reused, so the previous sticker
        // does not stay visible while the new one loads.
        imageView.setImageDrawable(ResUtils.getDrawable(R.drawable.ic_sticker_placeholder));
        String url = item.getRes_url();

        // Every kind goes through the loader, which tags the view with the loaded file and its type:
        // what a tap hands to the editor.
        if (item.isLocal()) {
            gifStickerLoader.into(imageView, new File(StickUtils.getLocalSticker(item.getId())).toURI().toString());
        } else {
            gifStickerLoader.into(imageView, url);
        }
    }
}
