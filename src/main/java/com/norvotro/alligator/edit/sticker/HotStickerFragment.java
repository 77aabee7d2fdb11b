/*
 * Shows trending Giphy GIFs in a StickerAdapter whose pages HotStickerViewModel fetches, and
 * stores the adapter in the model's adapterField so results can reach it. The adapter's load-more
 * row calls back into the model's loadMore. A tap forwards the cached file path and type to the
 * parent BottomModelFragment, and a long press offers to save the original GIF URL as a remote
 * sticker. The shared GifStickerLoader is paused on onStop and hide and resumed on onStart and
 * show, so GIFs stop animating and downloads stop while the tab is hidden.
 */
package com.norvotro.alligator.edit.sticker;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.album.MimeType;
import com.norvotro.alligator.databinding.FragmentStickerHotBinding;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.framework.widget.recyclerview.loadmore.LoadMoreView;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.model.giphy.GifObject;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.bottommodel.BottomModelFragment;

public class HotStickerFragment extends BaseVPTabFragment {

    private FragmentStickerHotBinding mBinding;
    private GifStickerLoader gifStickerLoader;
    private StickerAdapter stickerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_hot, container, false);
        // The adapter set in initAdapter only reaches the model's page results if VM returns the
        // same HotStickerViewModel instance here, in initAdapter and in OnViewCreated.
        mBinding.setViewModel(VM(HotStickerViewModel.class));
        return mBinding.getRoot();
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        gifStickerLoader = new GifStickerLoader(this);
        initAdapter();
        // Must come after initAdapter, because loadNew drops its result when adapterField is still
        // empty.
        VM(HotStickerViewModel.class).init();
    }


    private void initAdapter() {
        stickerAdapter = new StickerAdapter(gifStickerLoader);
        // Supplies the layout and its three child ids that the load-more row switches between for
        // loading, failed and ended states.
        stickerAdapter.setLoadMoreView(new LoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.giphy_load_more_view;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.load_more_loading_view;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.load_more_load_fail_view;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_load_end_view;
            }
        });
        stickerAdapter.setOnLoadMoreListener(() -> VM(HotStickerViewModel.class).loadMore());
        VM(HotStickerViewModel.class).adapterField.set(stickerAdapter);
        stickerAdapter.setOnItemClickListener((adapter, view, position) -> {
            ImageView imageView = (ImageView) view;
            // Until the download finishes, this tag is an empty string and the tap is ignored.
            String uri = (String) imageView.getTag(R.id.image_local_cache);
            String mediaType = (String) imageView.getTag(R.id.image_type);
            if (!TextUtils.isEmpty(uri) && getParentFragment() instanceof BottomModelFragment) {
                BottomModelFragment fragment = (BottomModelFragment) getParentFragment();
                Bundle results = new Bundle();
                results.putString("URI", uri);
                results.putString("TYPE", mediaType);
                fragment.onBottomRequest(fragment, results);
            }
        });
        stickerAdapter.setOnItemLongClickListener((adapter, view, position) -> {

            // Every Giphy sticker saved this way shares the id "giphy"; it is told apart only by
            // res_url, the original-size rendition URL.
            GifObject gifObject = stickerAdapter.getItem(position);

            StickerItem item = new StickerItem();
            item.setId("giphy");
            item.setType("remote");
            item.setContent_type(MimeType.GIF.toString());
            item.setRes_url(gifObject.getImages().getOriginal().url);
            HotStickerFragment.this.showSavedDialog(item);
            return true;
        });

    }

    private void showSavedDialog(StickerItem item) {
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

    /**
     * show and hide cover tab switches in which the fragment stays started, so GIFs do not keep
     * animating off screen.
     */
    @Override
    public void show() {
        super.show();
        if (gifStickerLoader != null) {
            gifStickerLoader.onStart();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (gifStickerLoader != null) {
            gifStickerLoader.onStop();
        }
    }
}
