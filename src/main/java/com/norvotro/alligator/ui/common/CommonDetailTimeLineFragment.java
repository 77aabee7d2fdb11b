/*
 * Shows a paged three-column grid of snaps and sends each load through the DetailTypeDelegate
 * passed to newInstance, with the sort choice turned into a hot-or-recent flag. Once the view is
 * bound, a forced refresh starts the first load, and pull-to-refresh and load-more ask the
 * delegate for the first or the next page. The delegate reports back through the
 * ViewInvalidateSectionV2 callbacks. Those callbacks replace or extend the CommonFeedAdapter's
 * data, or show an error, based on the resource's load type. A tap hands the adapter's whole list
 * to ProfileDetailActivity as one story.
 */
package com.norvotro.alligator.ui.common;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class CommonDetailTimeLineFragment extends BaseVPTabFragment implements ViewInvalidateSectionV2<Resource<List<Snap>>> {


    /**
     * Sort modes; only SORT_BY_HOT is tested, so any value other than 0 makes the delegate load
     * the recent order.
     */
    public static final int SORT_BY_HOT = 0;
    public static final int SORT_BY_RECENT = 1;

    private DetailTypeDelegate typeDelegate;
    private int sort;

    @BindView(R.id.recycler_view)
    AlligatorRecyclerView recyclerView;

    private CommonFeedAdapter adapter;


    /**
     * Sort and delegate are stored straight in fields rather than in an arguments bundle, so both
     * must be given here before the fragment is shown.
     */
    public static Fragment newInstance( DetailTypeDelegate typeDelegate, int sort) {

        CommonDetailTimeLineFragment fragment = new CommonDetailTimeLineFragment();
        fragment.sort = sort;
        fragment.typeDelegate = typeDelegate;
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hash_tag_tl, container, false);
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        initView();
        initListener();
        // Starts in the refreshing state, which is what sets off the first loadTimeNew through the
        // refresh listener set up just before.
        recyclerView.setRefreshing(true, true);
    }

    private void initListener() {

        // Each call passes this fragment as the callback, so results come back to the invalidate
        // methods below.
        recyclerView.setRefreshListener(() -> typeDelegate.loadTimeNew(sort == SORT_BY_HOT, this));
        adapter.setOnLoadMoreListener(() -> typeDelegate.loadTimeMore(sort == SORT_BY_HOT, this));
        // The tapped cell becomes the starting offset inside one synthetic Story that holds every
        // loaded snap, so the detail screen opens at story 0 and can page through the whole loaded
        // grid.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
            List<Story> storiesList = new ArrayList<>();
            Story story = new Story();
            story.setSnaps(adapter.getData());
            story.setSnaps_count(adapter.getData().size());
            story.setFirst_snap_offset(position);
            intent.putExtra("position", 0);
            storiesList.add(story);
            LargerDataIntent.wrap(intent, "feed_datas", storiesList);
            startActivity(intent);
        });
    }

    private void initView() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The bottom padding of 186dp lifts the error and empty placeholders above the lower part
        // of the screen.
        recyclerView.getErrorView().setPadding(0, 0, 0, STools.dip2px(186));
        recyclerView.getEmptyView().setPadding(0, 0, 0, STools.dip2px(186));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Column comes from (position + 1) % 3: position 0 gives 1 (left column, 6dp left
                // inset), 1 gives 2 (middle, no side inset), 2 gives 0 (right column, 6dp right
                // inset); positions 0 to 2 form the first row and get a 12dp top gap.
                int position = parent.getChildAdapterPosition(view);
                int i = (position + 1) % 3;
                if (i == 1) {
                    outRect.left = STools.dip2px(6);
                } else if (i == 0) {
                    outRect.right = STools.dip2px(6);
                }
                if (position <= 2) {
                    outRect.top = STools.dip2px(12);
                } else {
                    outRect.top = 0;
                }
            }
        });
        adapter = new CommonFeedAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void invalidateSuccess(Resource<List<Snap>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                adapter.setNewData(resource.data);
                break;
            case LOAD_MORE:
                adapter.addData(resource.data);
                break;
            default:
                break;
        }
        // Once no token remains, load-more is ended and no further pages are requested.
        if (!resource.hasMore) {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void invalidateError(Resource<List<Snap>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                recyclerView.showError();
                break;
            case LOAD_MORE:
                adapter.loadMoreFail();
                break;
            default:
                break;
        }
    }

    @Override
    public void invalidateEmpty(Resource<List<Snap>> resource) {

    }

    @Override
    public void invalidateLoading(Resource<List<Snap>> resource) {

    }
}
