package com.norvotro.alligator.edit.sticker;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.utils.StickUtils;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.io.File;

/**
 * Three-column sticker grid adapter that draws local, GIF and static remote stickers.
 */
class NewStickerAdapter extends BaseQuickAdapter<StickerItem, BaseViewHolder> {
    private final int itemSize;

    private final GifStickerLoader gifStickerLoader;

    public NewStickerAdapter(GifStickerLoader gifStickerLoader) {
        super(R.layout.item_sticker, null);
        this.gifStickerLoader = gifStickerLoader;
        // Square cell size for three columns after reserving 36dp. Example: 1080px wide at 3x
        // density gives (1080 - 108) / 3 = 324px.
        itemSize = (DisplayUtils.getScreenWidth() - STools.dip2px(36)) / 3;
    }

    @Override
    protected void convert(BaseViewHolder helper, StickerItem item) {
        ImageView imageView = (ImageView) helper.itemView;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;
        imageView.setLayoutParams(params);

        // Recycled views still show the previous image, so the placeholder is set before the new
        // load starts.
        imageView.setImageDrawable(ResUtils.getDrawable(R.drawable.ic_sticker_placeholder));
        String url = item.getRes_url();

        // This runs on every bind, before all three branches.
        gifStickerLoader.clearTag(imageView);
        if (item.isLocal()) {
            String uri = StickUtils.getLocalSticker(item.getId());
            uri = new File(uri).toURI().toString();
            // asBitmap decodes a static image, so local stickers are not animated here.
            Glide.with(helper.getContext()).asBitmap().load(uri).into(imageView);
        } else if (item.isGif()) {
            gifStickerLoader.into(imageView, url);
        } else {
            // DATA caches the downloaded source rather than the resized result.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(helper.getContext()).asDrawable().load(url).apply(requestOptions).into(imageView);
        }
    }
}
