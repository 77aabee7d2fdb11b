/*
 * Shows the user's recent and saved stickers as one paged grid and forwards a tapped sticker to
 * the parent bottom panel. MineStickerViewModel builds each page and keeps the paging token. This
 * fragment hands the load tasks to task together with itself, and the four invalidate callbacks
 * below then set the view model's empty and error flags and fill the adapter. A full reload runs
 * at view creation, whenever the parent's SticksBottomViewModel emits savedChangeCommand, and
 * whenever StickerRecentManager's changeLive fires. GifStickerLoader is started and stopped with
 * onStart/onStop and show/hide.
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
import com.norvotro.alligator.databinding.FragmentStickerMineBinding;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.view.bottommodel.BottomModelFragment;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;

import java.util.List;

public class MineStickerFragment extends BaseVPTabFragment implements ViewInvalidateSectionV2<Resource<List<StickerItem>>> {

    private FragmentStickerMineBinding mBinding;
    private MineStickerAdapter stickerAdapter;
    /**
     * Created in OnViewCreated and shared with the adapter; it stays null until then, which is why
     * the lifecycle methods below check it.
     */
    private GifStickerLoader gifStickerLoader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_mine, container, false);
        this.mBinding.setViewModel(VM(MineStickerViewModel.class));
        return mBinding.getRoot();
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The loader is built before initAdapter because the adapter keeps the reference it is
        // given at construction.
        this.gifStickerLoader = new GifStickerLoader(this);
        initAdapter();
        // 初始加载数据
        task(VM(MineStickerViewModel.class).loadNew(), this);
        // 监听收藏，取消收藏
        VM(SticksBottomViewModel.class, getParentFragment()).savedChangeCommand.observe(this, v ->
                task(VM(MineStickerViewModel.class).loadNew(), this)
        );
        // A change in recent-sticker history also triggers loadNew, because the history section at
        // the top of the list is rebuilt only by loadNew.
        StickerRecentManager.instance().changeLive.observe(this, v ->
                task(VM(MineStickerViewModel.class).loadNew(), this)
        );
    }

    private void initAdapter() {
        this.stickerAdapter = new MineStickerAdapter(gifStickerLoader);
        // Load-more results come back through the same callbacks with loadType LOAD_MORE, so they
        // are appended instead of replacing the list.
        this.stickerAdapter.setOnLoadMoreListener(() -> task(VM(MineStickerViewModel.class).loadMore(), this));
        VM(MineStickerViewModel.class).adapterField.set(stickerAdapter);
        this.stickerAdapter.setOnItemClickListener((adapter,view,position)->{
           ImageView imageView=(ImageView)view;
           // The tags stay null until the loader has set them, so the isEmpty check ignores a tap
           // on a sticker that is still loading. Taps are also dropped when the parent is not a
           // BottomModelFragment.
           String uri= (String) imageView.getTag(R.id.image_local_cache);
            String type= (String) imageView.getTag(R.id.image_type);
            if(!TextUtils.isEmpty(uri)&&getParentFragment() instanceof BottomModelFragment){
                BottomModelFragment modelFragment=(BottomModelFragment)getParentFragment();
                Bundle b=new Bundle();
                b.putString("URI",uri);
                b.putString("TYPE", type);
                modelFragment.onBottomRequest(modelFragment,b);
            }
        });
    }

    @Override
    public void invalidateEmpty(Resource<List<StickerItem>> listResource) {
        // An empty first page switches on the empty state, while an empty later page only ends the
        // load-more footer.
        switch (listResource.loadType) {
            case LOAD_NEW:
                VM(MineStickerViewModel.class).showEmpty.set(true);
                break;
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
        // A failed first page shows the error state, and a failed later page puts the footer into
        // its fail state instead.
        switch (listResource.loadType) {
            case LOAD_NEW:
                VM(MineStickerViewModel.class).showError.set(true);
                break;
            case LOAD_MORE:
                stickerAdapter.loadMoreFail();
                break;
        }
    }

    @Override
    public void invalidateSuccess(Resource<List<StickerItem>> listResource) {
        // A first page clears both flags and replaces every item, including the history section,
        // while later pages are appended. In either case hasMore false (a page under 20 items, per
        // the view model's check) closes the footer.
        switch (listResource.loadType) {
            case LOAD_NEW:
                VM(MineStickerViewModel.class).showEmpty.set(false);
                VM(MineStickerViewModel.class).showError.set(false);
                stickerAdapter.setNewData(listResource.data);
                break;
            case LOAD_MORE:
                stickerAdapter.addData(listResource.data);
                break;
        }
        if (!listResource.hasMore){
            stickerAdapter.loadMoreEnd();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.gifStickerLoader!=null){
            this.gifStickerLoader.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.gifStickerLoader!=null){
            this.gifStickerLoader.onStart();
        }
    }

    /**
     * show and hide mirror onStart and onStop, so a tab that is hidden while the fragment stays
     * started also stops its loader.
     */
    @Override
    public void show() {
        super.show();
        if (this.gifStickerLoader!=null){
            this.gifStickerLoader.onStart();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (this.gifStickerLoader!=null){
            this.gifStickerLoader.onStop();
        }
    }
}
