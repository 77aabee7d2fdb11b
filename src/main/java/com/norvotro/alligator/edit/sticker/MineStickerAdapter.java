/*
 * Binds a sectioned list of StickerItems: header rows show the item's header text, and sticker
 * rows load through the shared GifStickerLoader. A history item loads from its t value, a local
 * item is resolved by id to a file and passed as a file: URI, and any other item loads its remote
 * res_url.
 */
package com.norvotro.alligator.edit.sticker;

import android.widget.ImageView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseSectionQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.utils.StickUtils;
import com.norvotro.core.utils.ResUtils;

import java.io.File;

class MineStickerAdapter extends BaseSectionQuickAdapter<StickerItem, BaseViewHolder> {

    private final GifStickerLoader stickerLoader;

    public MineStickerAdapter(GifStickerLoader gifStickerLoader) {
        // Starts with no data; the list is supplied later through the adapter.
        super(R.layout.item_sticker, R.layout.sticker_item_header, null);
        this.stickerLoader = gifStickerLoader;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, StickerItem item) {
        helper.getTextView(R.id.center_title).setText(item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, StickerItem item) {
        ImageView imageView = (ImageView) helper.itemView;
        imageView.setImageDrawable(ResUtils.getDrawable(R.drawable.ic_sticker_placeholder));
        if(item.isHistory){
            stickerLoader.into((ImageView) helper.itemView, item.t);
            return;
        }

        if(item.isLocal()){
            String sticker = StickUtils.getLocalSticker(item.getId());
            // File.toURI gives the "file:/..." form, for example "/data/s/cat.gif" becomes
            // "file:/data/s/cat.gif", which into recognises by its "file:/" prefix and turns back
            // into a path.
            String uri = new File(sticker).toURI().toString();
            stickerLoader.into((ImageView) helper.itemView, uri);
            return;
        }

        stickerLoader.into((ImageView) helper.itemView, item.getRes_url());
    }
}
