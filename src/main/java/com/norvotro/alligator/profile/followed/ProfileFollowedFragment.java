/*
 * Shows a paged, refreshable list of users taken from one user id's followed feed. newInstance
 * stores the id in the arguments. onCreateView reads it back and registers with EventBus.
 * OnViewCreated binds the views and runs initView, which builds the adapter and starts the first
 * refresh. Each refresh or load-more runs a ProfileFollowedViewModel task with this fragment as
 * receiver. invalidate then replaces rows, appends rows or shows errors, by status and load type.
 * Follow-state events update the matching user in place.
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

public class ProfileFollowedFragment extends BaseVPTabFragment implements ViewInvalidateSection<Resource<List<User>>> {

  /**
   * The user id whose list is loaded. It is also stored in the arguments, and onCreateView reads
   * it back from there.
   */
  private String userId;

  @BindView(R.id.recycler_view) AlligatorRecyclerView recyclerView;

  private BaseQuickAdapter<User, FollowUserViewHolder> mFollowedAdapter;

  public static Fragment newInstance(String userId) {
    ProfileFollowedFragment followedFragment = new ProfileFollowedFragment();
    // The field is set directly and also put in the Bundle below. The Bundle copy is the one
    // onCreateView reads.
    followedFragment.userId = userId;
    Bundle args = new Bundle();
    args.putString("userId", userId);
    followedFragment.setArguments(args);
    return followedFragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.profile_tab_recycler, container, false);
    // Arguments are null only when the fragment was not built through newInstance. userId then
    // keeps the value the field already holds.
    if (getArguments() != null) {
      userId = getArguments().getString("userId");
    }
    // Registration is undone only in onDestroy, so this check prevents a second registration when
    // the view is created again for the same fragment instance.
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
    recyclerView.setEmptyView(R.layout.layout_followed_empty);
    // The error and empty views both get 186dp of bottom padding, converted to pixels.
    recyclerView.getErrorView().setPadding(0, 0, 0, STools.dip2px(186));
    recyclerView.getEmptyView().setPadding(0, 0, 0, STools.dip2px(186));
    // Tapping the error view starts a refresh again, the same call initView makes at its end to
    // start the first load.
    recyclerView.getErrorView().setOnClickListener(v -> recyclerView.setRefreshing(true, true));
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = lp.getViewAdapterPosition();
        // Only the adapter's first row gets a 2dp top gap; every other row gets none.
        if (position == 0) {
          outRect.top = STools.dip2px(2);
        } else {
          outRect.top = 0;
        }
      }
    });
    mFollowedAdapter = new BaseQuickAdapter<User, FollowUserViewHolder>(R.layout.item_follow_user) {
      @Override protected void convert(FollowUserViewHolder helper, User item) {
        helper.bindData(item);
      }
    };
    recyclerView.setAdapter(mFollowedAdapter);
    // A refresh first posts ProfileUserRefreshChange to other subscribers, then reloads from
    // offset zero. task hands the result to invalidate on this fragment.
    recyclerView.setRefreshListener(() -> {
      EventBus.getDefault().post(new Events.ProfileUserRefreshChange());
      task(VM(ProfileFollowedViewModel.class).loadFollowedNew(userId), this);
    });
    // Load-more asks for the next page from the offset the view model currently holds.
    mFollowedAdapter.setOnLoadMoreListener(() ->
        task(VM(ProfileFollowedViewModel.class).loadFollowedMore(userId), this));
    // Starts the first load as soon as the list is set up.
    recyclerView.setRefreshing(true, true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMessage(Events.FollowStateChangeEvent event) {
    if (mFollowedAdapter == null) return;
    List<User> data = mFollowedAdapter.getData();
    for (User user : data) {
      if (user.getId().equals(event.userId)) {
        user.setIs_viewer_followed(event.follow);
        break;
      }
    }
    mFollowedAdapter.notifyDataSetChanged();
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
      case LOAD_NEW:
        // A failed refresh stops the spinner and shows the error view. A failed page only marks
        // load-more as failed and keeps the rows already shown.
        recyclerView.setRefreshing(false);
        recyclerView.showError();
        break;
      case LOAD_MORE:
        mFollowedAdapter.loadMoreFail();
        break;
    }
  }

  /**
   * A refresh replaces all rows and load-more appends. After either, hasMore false ends load-more:
   * a refresh returning 12 users gives hasMore false, since 12 < 20, so paging ends at once.
   */
  private void dispatchSuccess(Resource<List<User>> resource) {
    switch (resource.loadType) {
      case LOAD_NEW:
        mFollowedAdapter.setNewData(resource.data);
        break;
      case LOAD_MORE:
        mFollowedAdapter.addData(resource.data);
        break;
    }
    if (!resource.hasMore) {
      mFollowedAdapter.loadMoreEnd();
    }
  }
}
