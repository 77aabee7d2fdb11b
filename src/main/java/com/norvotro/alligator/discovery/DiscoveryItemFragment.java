/*
 * One discovery tab: a three-column refreshable grid of Snap thumbnails driven by
 * DiscoveryItemViewModel. The view model is set up from the fragment's TabInfo argument and saved
 * state. The fragment starts the first load when firstLoadLive fires, and the pull-to-refresh and
 * load-more actions start further loads. The invalidate callbacks merge each result into the
 * adapter by load type. Tapping a snap opens ProfileDetailActivity with every loaded snap packed
 * into one Story, starting at the tapped index.
 */
package com.norvotro.alligator.discovery;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryItemFragment extends BaseVPTabFragment implements ViewInvalidateSectionV2<Resource<List<Snap>>> {

    @BindView(R.id.recycler_view)
    AlligatorRecyclerView recyclerView;
    private DiscoveryItemViewModel mViewModel;
    DiscoveryFeedAdapter adapter;
    private GridLayoutManager mLayoutManager;

    public static DiscoveryItemFragment newInstance(TabInfo tabInfo) {
        DiscoveryItemFragment fragment = new DiscoveryItemFragment();

        Bundle bundle = new Bundle();
        // Stored under "tab_info" in the arguments, which are passed whole to mViewModel.init.
        bundle.putSerializable("tab_info", tabInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_discovery_item, container, false);
        ButterKnife.bind(this, view);

        // Scoped to this fragment, so it survives recreation of the view but not removal of the
        // fragment.
        mViewModel = ViewModelProviders.of(this).get(DiscoveryItemViewModel.class);

        recyclerView.setLayoutManager(mLayoutManager = new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The column comes from the position. Positions 0, 1 and 2 give (p+1)%3 = 1, 2 and
                // 0, so the left cell gets a 6dp left inset, the middle cell gets none, and the
                // right cell gets a 6dp right inset.
                int itemPosition = parent.getChildAdapterPosition(view);
                int spanCount = (itemPosition + 1) % 3;
                if (spanCount == 1) {
                    outRect.left = STools.dip2px(6);
                } else if (spanCount == 0) {
                    outRect.right = STools.dip2px(6);
                }

                // Only the first row, positions 0 to 2, gets a 12dp top gap.
                if (itemPosition <= 2) {
                    outRect.top = STools.dip2px(12);
                } else {
                    outRect.top = 0;
                }
            }
        });

        adapter = new DiscoveryFeedAdapter();

        recyclerView.setAdapter(adapter);

        // A pull-to-refresh passes false to loadNew, while the initial load passes true.
        recyclerView.setRefreshListener(() -> task(mViewModel.loadNew(false), this));

        adapter.setOnLoadMoreListener(() -> task(mViewModel.loadMore(), this));

        // The observer is tied to the fragment, not its view, and onCreateView can run again on
        // the same fragment. Removing the old observers first keeps one observer instead of one
        // per view creation.
        mViewModel.saveStateLive.removeObservers(this);
        mViewModel.saveStateLive.observe(this, this::restoreSaveState);

        // Called after the saveStateLive observer is attached.
        mViewModel.init(getArguments(), savedInstanceState);

        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
            List<Story> stories = new ArrayList<>();
            Story story = new Story();
            // All currently loaded snaps go into one Story, with first_snap_offset set to the
            // tapped index. For example, tapping the fifth cell gives an offset of 4 into the full
            // list.
            story.setSnaps(adapter.getData());
            story.setSnaps_count(adapter.getData().size());
            story.setFirst_snap_offset(position);
            // Position 0 selects the single Story in the list.
            intent.putExtra("position", 0);
            stories.add(story);
            // The list goes through LargerDataIntent under "feed_datas", not as a regular intent
            // extra.
            LargerDataIntent.wrap(intent, "feed_datas", stories);
            startActivity(intent);
        });

        return view;
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mViewModel.firstLoadLive.removeObservers(this);
        mViewModel.firstLoadLive.observe(this, isFirst -> {
            // Shows the refresh indicator before the first load starts; the LOAD_NEW result
            // callbacks hide it again.
            recyclerView.setRefreshing(true);
            task(mViewModel.loadNew(true), this);
        });
    }

    private void restoreSaveState(DiscoveryItemViewModel.SaveState state) {
        // Replaces the adapter contents with the snaps kept in the saved state.
        this.adapter.setNewData(state.snapList);
    }

    @Override
    protected void OnSaveInstanceState(@NonNull Bundle outState) {
        super.OnSaveInstanceState(outState);
        // The adapter's current list is handed to the view model so it can be written into
        // outState.
        mViewModel.onSaveInstanceState(outState, adapter.getData());
    }

    @Override
    public void invalidateSuccess(Resource<List<Snap>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                this.recyclerView.setRefreshing(false);
                // LOAD_NEW replaces the whole list, while LOAD_MORE appends. In both cases,
                // hasMore false turns off further load-more calls.
                adapter.setNewData(resource.data);
                break;
            case LOAD_MORE:
                adapter.addData(resource.data);
                break;
        }
        if (!resource.hasMore) {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void invalidateError(Resource<List<Snap>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                this.recyclerView.setRefreshing(false);
                // The error page replaces the grid only when nothing is displayed; a failed
                // refresh keeps the snaps already shown.
                if (adapter.isEmpty())
                    this.recyclerView.showError();
                break;
            case LOAD_MORE:
                // Marks the load-more footer as failed instead of ending paging.
                adapter.loadMoreFail();
                break;
        }
    }

    @Override
    public void invalidateEmpty(Resource<List<Snap>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                this.recyclerView.setRefreshing(false);
                // As with errors, the empty page appears only when no snaps are displayed.
                if (adapter.isEmpty())
                    this.recyclerView.showEmpty();
                break;
            case LOAD_MORE:
                // An empty page of more results ends paging.
                adapter.loadMoreEnd();
                break;
        }
    }

    @Override
    public void invalidateLoading(Resource<List<Snap>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                // Cached data carried by a LOAD_NEW loading state is shown before the final result
                // arrives. Loading states of other types are ignored.
                if (resource.data != null)
                    adapter.setNewData(resource.data);
                break;
        }
    }
}
