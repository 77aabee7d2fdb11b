/*
 * Shows the newest stickers in a paged grid, forwards a tapped sticker to the parent bottom panel,
 * and offers a save action on long press. NewStickerViewModel supplies the load tasks and the
 * paging token. This fragment hands those tasks to task together with itself, and
 * invalidateSuccess fills the adapter. The view model's init raises showLoading before the first
 * load. GifStickerLoader is started and stopped with onStart/onStop and show/hide.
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
import com.norvotro.alligator.databinding.FragmentStickerNewBinding;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.bottommodel.BottomModelFragment;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;

import java.util.List;

public class NewStickerFragment extends BaseVPTabFragment implements ViewInvalidateSectionV2<Resource<List<StickerItem>>> {
    private FragmentStickerNewBinding mBinding;
    private NewStickerAdapter stickerAdapter;

    private GifStickerLoader gifStickerLoader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_new, container, false);
        this.mBinding.setViewModel(VM(NewStickerViewModel.class));
        return mBinding.getRoot();
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Created before initAdapter because the adapter keeps this reference for binding.
        this.gifStickerLoader = new GifStickerLoader(this);
        initAdapter();
        // init has to run before loadNew so the loading state is raised before any result can
        // clear it.
        VM(NewStickerViewModel.class).init();
        // 初始加载数据
        task(VM(NewStickerViewModel.class).loadNew(), this);
    }

    private void initAdapter() {
        this.stickerAdapter = new NewStickerAdapter(this.gifStickerLoader);
        // Load-more results return with loadType LOAD_MORE and are appended by invalidateSuccess.
        this.stickerAdapter.setOnLoadMoreListener(() -> task(VM(NewStickerViewModel.class).loadMore(), this));
        VM(NewStickerViewModel.class).adapterField.set(stickerAdapter);
        stickerAdapter.setOnItemClickListener((adapter, view, position) -> {
            ImageView imageView = (ImageView) view;
            // The tags stay null until the loader has set them, so a tap on a sticker that is
            // still loading fails the isEmpty check and is ignored.
            String uri = (String) imageView.getTag(R.id.image_local_cache);
            String type = (String) imageView.getTag(R.id.image_type);
            if (!TextUtils.isEmpty(uri) && getParentFragment() instanceof BottomModelFragment) {
                BottomModelFragment modelFragment = (BottomModelFragment) getParentFragment();
                Bundle b = new Bundle();
                b.putString("URI", uri);
                b.putString("TYPE", type);
                modelFragment.onBottomRequest(modelFragment, b);
            }
        });
        // Returning true marks the long press as handled.
        stickerAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            this.showSavedDialog(stickerAdapter.getItem(position));
            return true;
        });
    }

    /**
     * The dialog has a single entry, so the clicked position is not checked. Choosing the entry
     * saves the item through the SticksBottomViewModel obtained for the parent fragment and then
     * closes the dialog.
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
        // gifStickerLoader is null until OnViewCreated has run, so these guards skip the loader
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
     * show and hide mirror onStart and onStop, so a hidden tab stops its loader even while the
     * fragment stays started.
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

    /**
     * Empty and error results only settle the load-more footer, so showLoading is cleared only by a successful load.
     */
    @Override
    public void invalidateEmpty(Resource<List<StickerItem>> listResource) {
        switch (listResource.loadType) {
            case LOAD_MORE:
                stickerAdapter.loadMoreEnd();
                break;
        }
    }

    @Override
    public void invalidateLoading(Resource<List<StickerItem>> listResource) {

    }

    @Override
    public void invalidateError(Resource<List<StickerItem>> listResource) {
        // A failed first page leaves the grid unchanged; only a failed later page changes the
        // footer.
        switch (listResource.loadType) {
            case LOAD_MORE:
                stickerAdapter.loadMoreFail();
                break;
        }
    }

    @Override
    public void invalidateSuccess(Resource<List<StickerItem>> listResource) {
        // LOAD_NEW replaces the list and LOAD_MORE appends to it. A result with hasMore false then
        // closes the footer. Example: a first page of 20 keeps load-more open, and a following
        // page of 7 is appended and ends it.
        VM(NewStickerViewModel.class).showLoading.set(false);
        switch (listResource.loadType) {
            case LOAD_NEW:
                stickerAdapter.setNewData(listResource.data);
                break;
            case LOAD_MORE:
                stickerAdapter.addData(listResource.data);
                break;
        }
        if (!listResource.hasMore) {
            stickerAdapter.loadMoreEnd();
        }
    }
}
