/*
 * Shows one hashtag's snaps in a three-column grid and pages through them. newInstance stores
 * name, id and sort mode in the arguments. On view creation these are read back, the ViewModel is
 * obtained, the grid and listeners are set up, and refreshing is switched on. Refresh and
 * load-more each pass a ViewModel task to task(..., this). The results come back through the
 * ViewInvalidateSectionV2 callbacks, which replace or append adapter data and end paging when no
 * more is reported. Tapping a cell wraps the whole loaded list as one story and opens
 * ProfileDetailActivity.
 */
package com.norvotro.alligator.hashtag;

import android.arch.lifecycle.ViewModelProviders;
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

public class HashTagTimeLineFragment extends BaseVPTabFragment
    implements ViewInvalidateSectionV2<Resource<List<Snap>>> {

  @BindView(R.id.recycler_view) AlligatorRecyclerView recyclerView;

  /**
   * Only SORT_BY_HOT is ever compared, so any other sort value, not just SORT_BY_RECENT, requests
   * newest first.
   */
  public static final int SORT_BY_HOT = 0;

  public static final int SORT_BY_RECENT = 1;

  private int sort;

  private String hashTagName;

  private String hashTagId;

  private HashTagTimeLineViewModel viewModel;

  private HashTagFeedAdapter adapter;

  /**
   * The values are set on the fields and also copied into the arguments Bundle, so a fragment
   * recreated from its arguments, without passing through this method, still gets them in
   * OnViewCreated.
   */
  public static Fragment newInstance(String hashTagName, String hashTagId, int sort) {
    HashTagTimeLineFragment timeLineFragment = new HashTagTimeLineFragment();
    timeLineFragment.sort = sort;
    timeLineFragment.hashTagName = hashTagName;
    timeLineFragment.hashTagId = hashTagId;
    Bundle args = new Bundle();
    args.putString("hashTagName", hashTagName);
    args.putString("hashTagId", hashTagId);
    args.putInt("sort", sort);
    timeLineFragment.setArguments(args);
    return timeLineFragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_hash_tag_tl, container, false);
  }

  @Override public void OnViewCreated(View v, @Nullable Bundle savedInstanceState) {
    ButterKnife.bind(this, v);
    Bundle args = getArguments();
    if (args != null) {
      hashTagName = args.getString("hashTagName");
      hashTagId = args.getString("hashTagId");
      // The default is the field's current value, so a missing key keeps what newInstance set; on
      // a freshly recreated instance that default is 0, which is SORT_BY_HOT.
      sort = args.getInt("sort", sort);
    }
    // Scoped to this fragment, so the ViewModel and its stored next_token outlive a configuration
    // change of the view.
    viewModel = ViewModelProviders.of(this).get(HashTagTimeLineViewModel.class);
    initView();
    // initListener calls methods on adapter, which only initView creates, so this order is
    // required.
    initListener();
    recyclerView.setRefreshing(true, true);
  }

  private void initListener() {
    recyclerView.setRefreshListener(
        () -> task(viewModel.loadNew(hashTagName, hashTagId, sort == SORT_BY_HOT), this));
    adapter.setOnLoadMoreListener(
        () -> task(viewModel.loadMore(hashTagName, hashTagId, sort == SORT_BY_HOT), this));

    adapter.setOnItemClickListener((adapter, view, position) -> {
      Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
      List<Story> stories = new ArrayList<>();
      Story story = new Story();
      // The full loaded list becomes one story, with the tapped cell as its first-snap offset.
      // "position" is therefore 0, the index of that single story. Example: tapping the fifth cell
      // gives offset 4 and position 0.
      story.setSnaps(this.adapter.getData());
      story.setSnaps_count(this.adapter.getData().size());
      story.setFirst_snap_offset(position);
      intent.putExtra("position", 0);
      stories.add(story);
      LargerDataIntent.wrap(intent, "feed_datas", stories);
      startActivity(intent);
    });
  }

  private void initView() {
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    recyclerView.getErrorView().setPadding(0, 0, 0, STools.dip2px(186));
    recyclerView.getEmptyView().setPadding(0, 0, 0, STools.dip2px(186));
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        // Worked example: positions 0, 1, 2 give remainders 1, 2, 0. The left column gets 6dp on
        // its left, the middle column nothing, and the right column 6dp on its right. Position 3
        // gives 1 again.
        int remainer = (adapterPosition + 1) % 3;
        if (remainer == 1) {
          outRect.left = STools.dip2px(6);
        } else if (remainer == 0) {
          outRect.right = STools.dip2px(6);
        }

        // Only the first row, positions 0 to 2, gets 12dp of top space; later rows sit flush.
        if (adapterPosition <= 2) {
          outRect.top = STools.dip2px(12);
        } else {
          outRect.top = 0;
        }
      }
    });
    adapter = new HashTagFeedAdapter();
    recyclerView.setAdapter(adapter);
  }

  /**
   * LOAD_NEW replaces the list and LOAD_MORE appends to it. When the ViewModel's checkHasMore
   * reports no further page, load-more is marked as ended whichever type succeeded.
   */
  @Override public void invalidateSuccess(Resource<List<Snap>> resource) {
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
    if (!resource.hasMore) {
      adapter.loadMoreEnd();
    }
  }

  /**
   * A failed first page switches to the full error view. A failed later page only marks the
   * load-more footer as failed, so the items already shown stay.
   */
  @Override public void invalidateError(Resource<List<Snap>> resource) {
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

  @Override public void invalidateEmpty(Resource<List<Snap>> resource) {
  }

  @Override public void invalidateLoading(Resource<List<Snap>> resource) {
  }
}
