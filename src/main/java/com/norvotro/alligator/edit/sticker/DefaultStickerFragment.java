/*
 * Shows the bundled stickers from StickUtils in a three-column grid and loads each cell through a
 * GifStickerLoader, which records the file path and media type as view tags. A tap reads those
 * tags back and passes them as "URI" and "TYPE" to a parent BottomModelFragment. A long press
 * builds a local StickerItem and offers to save it through the SticksBottomViewModel that VM
 * returns for the parent fragment. The loader is created in OnViewCreated and is paused and
 * resumed along with the fragment's onStop and onStart.
 */
package com.norvotro.alligator.edit.sticker;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.R;
import com.norvotro.alligator.album.AlbumBottomFragment;
import com.norvotro.alligator.album.MimeType;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.utils.MediaUtils;
import com.norvotro.alligator.utils.StickUtils;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.MySimpleRecycleAdapter;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.alligator.view.bottommodel.BottomModelFragment;
import com.norvotro.core.utils.STools;

import java.util.List;

public class DefaultStickerFragment extends BaseVPTabFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Null until OnViewCreated runs, which is why onStart and onStop check it before forwarding.
     */
    GifStickerLoader gifStickerLoader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_default, container, false);
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        gifStickerLoader = new GifStickerLoader(this);
        // The column count of 3 must match the divisor used for itemSize in initAdapter, or the
        // cells will not fill the row width.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutFrozen(true);
        initAdapter();
    }

    private void initAdapter() {
        StickUtils.initSticks();
        List<String> items = StickUtils.loadSticks();
        // The screen width less 36dp of spacing, split over three columns; for example, a 1080px
        // screen at density 3 gives (1080 - 108) / 3 = 324px square cells.
        final int itemSize = (DisplayUtils.getScreenWidth() - STools.dip2px(36)) / 3;
        MySimpleRecycleAdapter<String> mSimpleAdapter = new MySimpleRecycleAdapter<String>(items, R.layout.sticks_item_img) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int pos) {
                String item = getItem(pos);
                ImageView itemView = (ImageView) holder.itemView;
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = itemSize;
                layoutParams.width = itemSize;
                itemView.setLayoutParams(layoutParams);
                // Recycled holders still carry the previous sticker's tags and any pending
                // download, so these are cleared before the new item loads and a late result
                // cannot land on the reused cell.
                gifStickerLoader.clearTag(itemView);
                gifStickerLoader.into(itemView, item);
                // The path is read from the tags at click time, so tapping a remote cell whose
                // download has not finished finds an empty path and does nothing.
                itemView.setOnClickListener((v) -> {
                    onItemSelected(itemView);
                });
                itemView.setOnLongClickListener(v -> {
                    StickerItem stickerItem = new StickerItem();

                    Uri uri = Uri.parse(item);
                    // The id is the last path segment up to its first dot; for example,
                    // ".../stickers/cat_02.gif" gives "cat_02".
                    String name = uri.getLastPathSegment().split("\\.")[0];
                    stickerItem.setId(name);
                    stickerItem.setType("local");
                    // The type comes from the full item string rather than from the file contents.
                    stickerItem.setContent_type(MediaUtils.isGif(item) ? MimeType.GIF.toString() : MimeType.PNG.toString());
                    showSavedDialog(stickerItem);
                    return true;
                });
            }
        };
        recyclerView.setAdapter(mSimpleAdapter);
    }


    /**
     * Offers a single "save" option and closes the dialog once the sticker is handed to the
     * parent's SticksBottomViewModel.
     */
    final void showSavedDialog(StickerItem item) {
        new BottomDialog.Builder(getContext())
                .items(new CharSequence[]{"收藏贴纸"})
                .itemClickListener((dialog, position) -> {
                    VM(SticksBottomViewModel.class, getParentFragment())
                            .saveSticker(true, item);
                    dialog.dismiss();
                })
                .fullScreen()
                .show();
    }

    /**
     * Opens AlbumBottomFragment in add-sticker mode, but only when the parent can host bottom
     * fragments; any other parent makes this a no-op.
     */
    private void toAlbum() {
        Bundle bundle = new Bundle();
        bundle.putInt("action", AlbumBottomFragment.ACTION_ADD_STICKS);
        if (getParentFragment() instanceof BaseModelViewFragment) {
            ((BaseModelViewFragment) getParentFragment()).startBottomFragment(AlbumBottomFragment.class, bundle);
        }
    }

    /**
     * Both tags are written by GifStickerLoader; an empty or missing path means nothing has
     * loaded, so no result is sent.
     */
    final void onItemSelected(ImageView imageView) {
        String uri = (String) imageView.getTag(R.id.image_local_cache);
        String mediaType = (String) imageView.getTag(R.id.image_type);
        if (!TextUtils.isEmpty(uri)) {
            if (getParentFragment() instanceof BottomModelFragment) {
                BottomModelFragment fragment = (BottomModelFragment) getParentFragment();
                Bundle results = new Bundle();
                results.putString("URI", uri);
                results.putString("TYPE", mediaType);
                fragment.onBottomRequest(fragment, results);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (gifStickerLoader != null) {
            gifStickerLoader.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (gifStickerLoader != null) {
            gifStickerLoader.onStart();
        }
    }


}
