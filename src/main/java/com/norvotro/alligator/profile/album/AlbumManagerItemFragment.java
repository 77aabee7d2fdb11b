/*
 * One pager page that lists snaps in a three-column staggered grid, where the user toggles items
 * on and off. The page type decides where the snaps come from. Create and add pages page through
 * the user's feed with AlbumManagerItemViewModel, and the results come back through this class's
 * invalidate callbacks. The remove page shows the album's snaps, taken from the activity's
 * AlbumViewModel. Each tap toggles the snap's id in selectedIds and its object in selectSnapMap,
 * and isCheck turns that set into a checked state that depends on the type. When the activity
 * calls nextStep, the page hands its selection to AlbumViewModel.
 */
package com.norvotro.alligator.profile.album;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.ItemAlbumManagerItemBinding;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.Snap;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;
import com.norvotro.core.utils.STools;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumManagerItemFragment extends BaseVPTabFragment implements ViewInvalidateSectionV2<Resource<List<Snap>>> {
    public static final int TYPE_CREATE = 0;
    public static final int TYPE_ADD = 1;
    public static final int TYPE_REMOVE = 2;
    private AlligatorRecyclerView recyclerView;
    private ListAdapter mAdapter;
    /**
     * Ids the user has toggled on this page, in tap order. What a toggle means depends on the
     * type; see isCheck.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();
    /**
     * Holds the same snaps as selectedIds, keyed by id, so the add step can put new snaps into the
     * local list without loading them again.
     */
    private final Map<String, Snap> selectSnapMap = new HashMap<>();
    private AlbumInfo info;
    /**
     * Ids already in the album; the add page uses them to show those snaps as checked.
     */
    private final Set<String> albumSnapIds = new LinkedHashSet<>();
    private int type;

    public static AlbumManagerItemFragment newInstance(int type) {
        AlbumManagerItemFragment fragment = new AlbumManagerItemFragment();
        Bundle args = new Bundle();
        // Read back in onCreateView. A missing value falls back to TYPE_CREATE.
        args.putInt("TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // type is set here, so it is valid only once the view is being created.
        type = getArguments().getInt("TYPE", TYPE_CREATE);
        return inflater.inflate(R.layout.profile_tab_recycler, container, false);
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // Three columns, matching the item width computed in ListAdapter.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter = new ListAdapter());
        if (type == TYPE_REMOVE || type == TYPE_ADD) {
            // The album's full snap list is present because the activity builds its pages only
            // after AlbumViewModel fires initCommand.
            info = VM(AlbumViewModel.class, getActivity()).getAlbumInfo();
            if (info != null && info.getSnaps() != null) {
                for (Snap snap : info.getSnaps()) {
                    albumSnapIds.add(snap.getId());
                }
            }
        }

        // The remove page shows a fixed list with no refresh or paging; the other types load from
        // the feed.
        if (type == TYPE_REMOVE) {
            if (info != null) {
                mAdapter.setNewData(info.getSnaps());
            }
        } else {

            // Both loads report back through the ViewInvalidateSectionV2 callbacks below.
            mAdapter.setOnLoadMoreListener(() -> task(VM(AlbumManagerItemViewModel.class).loadFeedMore(), this));
            recyclerView.setRefreshListener(() -> task(VM(AlbumManagerItemViewModel.class).loadFeedNew(), this));
            // Starts the first refresh, which runs loadFeedNew.
            recyclerView.setRefreshing(true, true);
        }
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            Snap snap = mAdapter.getItem(position);
            if (snap == null) {
                return;
            }
            // A second tap on the same snap removes it from both collections, which keeps the two
            // in step.
            if (selectedIds.contains(snap.getId())) {
                selectedIds.remove(snap.getId());
                selectSnapMap.remove(snap.getId());
            } else {
                selectedIds.add(snap.getId());
                selectSnapMap.put(snap.getId(), snap);
            }
            // Rebinds only this cell so that convert recomputes its check state.
            mAdapter.notifyItemChanged(position);
        });
    }

    private boolean isCheck(String id) {
        if (type == TYPE_CREATE) {
            return selectedIds.contains(id);
        } else if (type == TYPE_ADD) {
            // Snaps already in the album always show as checked on the add page, but a tap still
            // toggles their id in selectedIds.
            return selectedIds.contains(id) || albumSnapIds.contains(id);
        } else if (type == TYPE_REMOVE) {
            // In remove mode every album snap starts checked; selecting one unchecks it
            return !selectedIds.contains(id);
        }
        // Any other type shows nothing as checked.
        return false;
    }

    private class ListAdapter extends BaseQuickAdapter<Snap, BaseViewHolder> {
        public final int itemWidth;
        public final int itemHeight;

        ListAdapter() {
            super(R.layout.item_album_manager_item);
            // Screen width minus 48dp of spacing, split three ways. Example: on a 1080 px wide
            // screen where dip2px(48) returns 144, (1080 - 144) / 3 = 312 px wide, and 312 * 16 /
            // 9 = 554 px tall after integer division.
            itemWidth = (DisplayUtils.getScreenWidth() - STools.dip2px(16 * 3)) / 3;
            // Gives each cell a 9:16 portrait shape.
            itemHeight = itemWidth * 16 / 9;
        }

        @Override
        protected void convert(BaseViewHolder helper, Snap item) {
            // getItemView stored the binding as this tag. A view from the fallback path has no
            // tag, so the cast yields null.
            ItemAlbumManagerItemBinding dataBinding = (ItemAlbumManagerItemBinding) helper.itemView.getTag(R.id.BaseQuickAdapter_databinding_support);
            dataBinding.setSnap(item);
            dataBinding.setIsCheck(isCheck(item.getId()));
            dataBinding.executePendingBindings();
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder baseViewHolder = super.onCreateDefViewHolder(parent, viewType);
            // The height is fixed when the cell is created, so every cell has the same size
            // whatever it shows.
            baseViewHolder.itemView.getLayoutParams().height = itemHeight;
            return baseViewHolder;
        }

        @Override
        protected View getItemView(int layoutResId, ViewGroup parent) {
            ItemAlbumManagerItemBinding binding = DataBindingUtil.inflate(mLayoutInflater, layoutResId, parent, false);
            if (binding == null) {
                // Falls back to a plain view when the layout has no data binding.
                return super.getItemView(layoutResId, parent);
            }
            View view = binding.getRoot();
            view.setTag(R.id.BaseQuickAdapter_databinding_support, binding);
            return view;
        }
    }

    @Override
    public void invalidateSuccess(Resource<List<Snap>> resource) {
        // A fresh load replaces the list; paging appends to it.
        switch (resource.loadType) {
            case LOAD_NEW:
                mAdapter.setNewData(resource.data);
                break;
            case LOAD_MORE:
                mAdapter.addData(resource.data);
                break;
        }
        // hasMore comes from the item view model's checkHasMore: a page with fewer than 20 snaps
        // marks the end.
        if (resource.hasMore == false) {
            mAdapter.loadMoreEnd();
        }
    }

    @Override
    public void invalidateError(Resource<List<Snap>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                // A failed refresh shows the error view only when nothing is on screen, so older
                // content stays visible.
                if (mAdapter.isEmpty()) {
                    recyclerView.showError();
                }
                break;
            case LOAD_MORE:
                mAdapter.loadMoreFail();
                break;
        }
    }

    @Override
    public void invalidateEmpty(Resource<List<Snap>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                recyclerView.showEmpty();
                break;
            case LOAD_MORE:
                mAdapter.loadMoreEnd();
                break;
        }
    }

    @Override
    public void invalidateLoading(Resource<List<Snap>> resource) {
        // A loading state that already carries data is shown at once, and loadMoreEnd keeps paging
        // off while that data is on screen.
        if (resource.loadType == LoadType.LOAD_NEW && resource.data != null) {
            mAdapter.setNewData(resource.data);
            mAdapter.loadMoreEnd();
        }
    }

    /**
     * The activity's next-step loop calls this on every page. It passes the live sets, so any
     * later taps also change what the view model holds.
     */
    public void nextStep() {
        switch (type) {
            case TYPE_CREATE:
                VM(AlbumViewModel.class, getActivity()).createFinish(selectedIds);
                break;
            case TYPE_ADD:
                VM(AlbumViewModel.class, getActivity()).setAddIds(selectedIds, selectSnapMap);
                break;
            case TYPE_REMOVE:
                VM(AlbumViewModel.class, getActivity()).setRemoveIds(selectedIds);
                break;

        }

    }
}
