/*
 * Searches GIF stickers as the user types and shows the results in a paged grid. A tap forwards
 * the sticker to the parent bottom panel, and a long press offers to save it. Each text change
 * restarts a delayed TASK_SEARCH, after which onHandleTask calls
 * SearchGifStickerViewModel.searchNew with the current text. The adapter is handed to the view
 * model through adapterField, and searchNew and searchMore are called directly rather than through
 * task. finishCommand hides the keyboard and asks a SticksBottomFragment parent to close this
 * search view.
 */
package com.norvotro.alligator.edit.sticker;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.album.MimeType;
import com.norvotro.alligator.databinding.FragmentStickerSearchBinding;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.framework.widget.recyclerview.loadmore.LoadMoreView;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.model.giphy.GifObject;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.bottommodel.BottomModelFragment;
import com.norvotro.core.utils.STools;

public class SearchGifStickerFragment extends BaseFragment {
    private FragmentStickerSearchBinding mBinding;
    private StickerAdapter stickerAdapter;
    private GifStickerLoader gifStickerLoader;


    /**
     * Identifier shared by the cancel, start and onHandleTask calls; it only needs to match among
     * them.
     */
    private static final int TASK_SEARCH = 100;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_search, container, false);
        this.mBinding.setViewModel(VM(SearchGifStickerViewModel.class));
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.gifStickerLoader = new GifStickerLoader(this);
        initAdapter();
        // Opens the keyboard on the search field as soon as the view exists.
        STools.showSoftInput(mBinding.fragmentSticksSearchEdit, 0);

        mBinding.fragmentSticksSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling before restarting leaves at most one pending search. When several
                // characters are typed less than 300 apart, only the delay from the last edit
                // remains, so one searchNew runs with the whole text.
                cancelDelayTask(TASK_SEARCH);
                startDelayTask(TASK_SEARCH, 300);
            }
        });

        // A finish request hides the keyboard first so that it does not stay open after the search
        // view closes.
        VM(SearchGifStickerViewModel.class).finishCommand.observe(this, v -> {
            STools.hideSoftInput(mBinding.fragmentSticksSearchEdit);
            finish();
        });
    }

    private void finish() {
        // A parent of any other type leaves the search view open.
        Fragment f = getParentFragment();
        if (f instanceof SticksBottomFragment) {
            ((SticksBottomFragment) f).hideSearchFragment();
        }
    }

    @Override
    protected void onHandleTask(int taskId) {
        super.onHandleTask(taskId);
        if (taskId == TASK_SEARCH) {
            // The field is read when the delay ends, so the search uses the text at that moment,
            // not the text when the task was scheduled.
            VM(SearchGifStickerViewModel.class).searchNew(mBinding.fragmentSticksSearchEdit.getText().toString());
        }
    }

    private void initAdapter() {
        this.stickerAdapter = new StickerAdapter(this.gifStickerLoader);
        // The load-more footer uses its own layout, and the three ids name the loading, failed and
        // ended views inside it.
        this.stickerAdapter.setLoadMoreView(new LoadMoreView() {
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
        this.stickerAdapter.setOnLoadMoreListener(() -> VM(SearchGifStickerViewModel.class).searchMore());
        VM(SearchGifStickerViewModel.class).adapterField.set(stickerAdapter);
        stickerAdapter.setOnItemClickListener((adapter, view, position) -> {
            ImageView imageView = (ImageView) view;
            String uri = (String) imageView.getTag(R.id.image_local_cache);
            String type = (String) imageView.getTag(R.id.image_type);
            if (!TextUtils.isEmpty(uri) && getParentFragment() instanceof BottomModelFragment) {
                // The keyboard is hidden before the sticker is handed over, as with finishCommand.
                STools.hideSoftInput(mBinding.fragmentSticksSearchEdit);
                BottomModelFragment modelFragment = (BottomModelFragment) getParentFragment();
                Bundle b = new Bundle();
                b.putString("URI", uri);
                b.putString("TYPE", type);
                modelFragment.onBottomRequest(modelFragment, b);
            }
        });
        stickerAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // Search results are GifObjects, so a StickerItem is built here for saving. It has the
            // fixed id and type shown, GIF content type, and the original image URL.
            GifObject gifObject = stickerAdapter.getItem(position);
            StickerItem item = new StickerItem();
            item.setId("giphy");
            item.setType("remote");
            item.setContent_type(MimeType.GIF.toString());
            item.setRes_url(gifObject.getImages().getOriginal().url);
            this.showSavedDialog(item);
            return true;
        });
    }

    /**
     * The dialog has a single entry, so the position is not checked. Choosing it saves through the
     * SticksBottomViewModel obtained for the parent fragment and then closes the dialog.
     */
    private void showSavedDialog(StickerItem item) {
        new BottomDialog.Builder(getContext())
                .items(new CharSequence[]{"收藏贴纸"})
                .itemClickListener((dialog, position) -> {
                    VM(SticksBottomViewModel.class, getParentFragment()).saveSticker(true, item);
                    dialog.dismiss();
                })
                .fullScreen()
                .show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // gifStickerLoader is null until onViewCreated has run, so these guards skip the loader
        // before then.
        if (this.gifStickerLoader != null) {
            this.gifStickerLoader.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.gifStickerLoader != null) {
            this.gifStickerLoader.onStart();
        }
    }

    /**
     * show and hide mirror onStart and onStop, so hiding the search view also stops its loader.
     */
    @Override
    public void show() {
        super.show();
        if (this.gifStickerLoader != null) {
            this.gifStickerLoader.onStart();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (this.gifStickerLoader != null) {
            this.gifStickerLoader.onStop();
        }
    }
}
