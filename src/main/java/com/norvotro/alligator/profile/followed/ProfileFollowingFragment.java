/*
 * Shows a paged, refreshable list of users taken from one user id's following feed. newInstance
 * puts the id in the arguments. onCreateView reads it and registers with EventBus. OnViewCreated
 * binds the views, and initView builds the adapter and starts the first refresh. Refresh and
 * load-more run ProfileFollowingViewModel tasks with this fragment as receiver. invalidate then
 * replaces rows, appends rows or shows errors, by status and load type. Follow-state events update
 * the matching user in place.
 */
package com.norvotro.alligator.profile.followed;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.model.User;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSection;
import com.norvotro.core.utils.STools;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFollowingFragment extends BaseVPTabFragment implements ViewInvalidateSection<Resource<List<User>>> {

  /**
   * Filled only from the arguments in onCreateView.
   */
  private String userId;

  @BindView(R.id.recycler_view) AlligatorRecyclerView recyclerView;

  private BaseQuickAdapter<User, FollowUserViewHolder> mFollowingAdapter;

  public static Fragment newInstance(String userId) {
    ProfileFollowingFragment fragment = new ProfileFollowingFragment();
    Bundle args = new Bundle();
    args.putString("userId", userId);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Reads the arguments without a null check, so the fragment has to be created through
    // newInstance.
    userId = getArguments().getString("userId");
    View view = inflater.inflate(R.layout.profile_tab_recycler, container, false);
    // Registration is undone only in onDestroy, so this check prevents registering twice when the
    // view is created again for the same fragment.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    return view;
  }

  @Override public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
    ButterKnife.bind(this, view);
    initView();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void initView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setEmptyView(R.layout.layout_following_empty);
    // The error and empty views each get 186dp of bottom padding, converted to pixels.
    recyclerView.getErrorView().setPadding(0, 0, 0, STools.dip2px(186));
    recyclerView.getEmptyView().setPadding(0, 0, 0, STools.dip2px(186));
    // Tapping the error view runs the same refresh call that starts the first load at the end of
    // initView.
    recyclerView.getErrorView().setOnClickListener(v -> recyclerView.setRefreshing(true, true));
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = lp.getViewAdapterPosition();
        // Only the adapter's first row gets a 2dp top gap.
        if (position == 0) {
          outRect.top = STools.dip2px(2);
        } else {
          outRect.top = 0;
        }
      }
    });
    mFollowingAdapter = new BaseQuickAdapter<User, FollowUserViewHolder>(R.layout.item_follow_user) {
      @Override protected void convert(FollowUserViewHolder helper, User item) {
        helper.bindData(item);
      }
    };
    recyclerView.setAdapter(mFollowingAdapter);
    // A refresh posts ProfileUserRefreshChange, then reloads from offset zero. task delivers the
    // result to invalidate on this fragment.
    recyclerView.setRefreshListener(() -> {
      EventBus.getDefault().post(new Events.ProfileUserRefreshChange());
      task(VM(ProfileFollowingViewModel.class).loadFollowingNew(userId), this);
    });
    // Load-more requests the page at the offset the view model currently holds.
    mFollowingAdapter.setOnLoadMoreListener(() ->
        task(VM(ProfileFollowingViewModel.class).loadFollowingMore(userId), this));
    // Starts the first load as soon as the list is set up.
    recyclerView.setRefreshing(true, true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMessage(Events.FollowStateChangeEvent event) {
    if (mFollowingAdapter == null) return;
    List<User> data = mFollowingAdapter.getData();
    for (User user : data) {
      if (user.getId().equals(event.userId)) {
        user.setIs_viewer_followed(event.follow);
        break;
      }
    }
    mFollowingAdapter.notifyDataSetChanged();
  }

  /**
   * Any status other than SUCCESS or ERROR is ignored.
   */
  @Override public void invalidate(Resource<List<User>> resource) {
    switch (resource.status) {
      case SUCCESS:
        dispatchSuccess(resource);
        break;
      case ERROR:
        dispatchError(resource);
        break;
    }
  }

  private void dispatchError(Resource<List<User>> resource) {
    switch (resource.loadType) {
      case LOAD_MORE:
        // A failed page only marks load-more as failed and keeps the rows already shown. A failed
        // refresh stops the spinner and shows the error view.
        mFollowingAdapter.loadMoreFail();
        break;
      case LOAD_NEW:
        recyclerView.setRefreshing(false);
        recyclerView.showError();
        break;
    }
  }

  /**
   * Load-more appends and a refresh replaces all rows. Either way, hasMore false ends load-more: a
   * page of 7 users gives false, since 7 < 20.
   */
  private void dispatchSuccess(Resource<List<User>> resource) {
    switch (resource.loadType) {
      case LOAD_MORE:
        mFollowingAdapter.addData(resource.data);
        break;
      case LOAD_NEW:
        mFollowingAdapter.setNewData(resource.data);
        break;
    }
    if (!resource.hasMore) {
      mFollowingAdapter.loadMoreEnd();
    }
  }
}
