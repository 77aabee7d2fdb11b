/*
 * Shows one user's snaps as a three-column grid with a horizontal album strip as the list header,
 * and drives both from ProfileTimeLineViewModel. Feed loads go through task(...) and return in
 * invalidate, which splits them by status and load type. Album pages arrive through the
 * albumDataNew and albumDataMore observers. Whether userId equals the current account decides the
 * empty view, when albums load, and whether EventBus events change the lists. initView must run
 * before initHeader and initListener, because both use the adapter it creates.
 */
package com.norvotro.alligator.profile.timeline;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.R;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.loadmore.LoadMoreView;
import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.ProfileFragment;
import com.norvotro.alligator.profile.album.AlbumManagerActivity;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSection;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileTimeLineFragment extends BaseVPTabFragment implements ViewInvalidateSection<Resource<List<Snap>>> {

  /**
   * The id is kept both in the field and in the arguments bundle. The field is lost when the
   * system recreates the fragment, and OnViewCreated then reads it back from the arguments.
   */
  public static Fragment newInstance(String userId) {
    ProfileTimeLineFragment fragment = new ProfileTimeLineFragment();
    fragment.userId = userId;
    Bundle args = new Bundle();
    args.putString("userId", userId);
    fragment.setArguments(args);
    return fragment;
  }

  @BindView(R.id.recycler_view)
  AlligatorRecyclerView recyclerView;

  private ProfileFeedAdapter adapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.profile_tab_recycler, container, false);
  }

  @Override
  public void show() {
    super.show();
    // Each time the tab is shown, task 1001 runs after 500 ms and reaches onHandleTask, unless
    // hide cancels it first.
    startDelayTask(1001, 500);
  }

  @Override
  public void hide() {
    super.hide();
    cancelDelayTask(1001);
  }

  @Override
  protected void onHandleTask(int taskId) {
    // With nothing loaded yet it makes the same refreshing call used at start-up and on the error
    // view. With data present it reloads the feed directly, but only when the list is at its top.
    if (this.adapter == null || this.adapter.isEmpty()) {
      if (this.recyclerView != null) {
        this.recyclerView.setRefreshing(true, true);
      }
    } else {
      if (recyclerView.isTop())
        task(viewModel.loadFeedNew(userId), this);
    }
  }

  @Override
  public void OnViewCreated(View root, @Nullable Bundle savedInstanceState) {
    if (userId == null && getArguments() != null) {
      userId = getArguments().getString("userId");
    }
    ButterKnife.bind(this, root);
    EventBus.getDefault().register(this);
    viewModel = VM(ProfileTimeLineViewModel.class);

    if (AccountStore.currentAccountId().equals(userId)) {
      initViewByMe();
    } else {
      initViewByOther();
    }
    initView();
    initHeader();

    initListener();

    recyclerView.setRefreshing(true, true);
    // Other users' albums are loaded here; the own albums are loaded after the feed refresh
    if (!AccountStore.currentAccountId().equals(userId)) {
      viewModel.initAlbumData(userId);
    }

    // Removing this owner's earlier observers first means a repeated OnViewCreated does not attach
    // the lambdas twice.
    viewModel.albumDataNew.removeObservers(this);
    viewModel.albumDataNew.observe(this, albumInfoList -> {
      this.albumAdapter.setNewData(albumInfoList);
      // The first album page grows the header from 10dp to 108dp over 200 ms with an overshoot.
      // isHeaderShow stops later pages from replaying this, and each frame reapplies the height
      // and redraws the strip.
      if (!isHeaderShow) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(STools.dip2px(10), STools.dip2px(108));
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
          albumHeaderView.getLayoutParams().height = (int) valueAnimator1.getAnimatedValue();
          albumHeaderView.setLayoutParams(albumHeaderView.getLayoutParams());
          albumAdapter.notifyDataSetChanged();
        });
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.start();
        isHeaderShow = true;
      }
    });
    viewModel.albumDataMore.removeObservers(this);
    viewModel.albumDataMore.observe(this, albumInfoList -> {
      albumAdapter.addData(albumInfoList);
      // The view model posts an empty list when there are no more pages.
      if (albumInfoList.isEmpty()) albumAdapter.loadMoreEnd();
    });
  }

  private void initView() {
    recyclerView.getErrorView().setPadding(0, 0, 0, STools.dip2px(186));
    recyclerView.getEmptyView().setPadding(0, 0, 0, STools.dip2px(186));
    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int postion = parent.getChildAdapterPosition(view);
        // The column comes from the adapter position modulo 3. Position 4 gives 1, the middle
        // column, which gets 6dp on its left; column 0 gets 6dp on its right, and column 2 gets
        // none.
        postion %= 3;
        if (postion == 1) {
          outRect.left = STools.dip2px(6);
        } else if (postion == 0) {
          outRect.right = STools.dip2px(6);
        }
      }
    });
    adapter = new ProfileFeedAdapter();
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unregisters what OnViewCreated registered, so events stop reaching a fragment whose views
    // are gone.
    EventBus.getDefault().unregister(this);
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(Events.SnapDeleteEvent event) {
    // Snap deletions apply only on the user's own profile. Every id match is passed to removeSnap,
    // but only the last matching index is removed from the adapter.
    if (AccountStore.currentAccountId().equals(userId)) {
      int removeIndex = -1;
      for (int i = 0; i < adapter.getData().size(); i++) {
        Snap snap = adapter.getItem(i);
        if (event.snap != null && event.snap.getId() != null && snap != null && event.snap.getId().equals(snap.getId())) {
          viewModel.removeSnap(snap);
          removeIndex = i;
        }
      }
      if (removeIndex >= 0)
        adapter.remove(removeIndex);
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(Events.AlbumInfoCreateEvent event) {
    if (AccountStore.currentAccountId().equals(userId)) {
      // With more than one album entry, the new one goes to index 1 so that index 0 stays first;
      // otherwise it is appended.
      if (albumAdapter.getData().size() > 1)
        albumAdapter.addData(1, event.info);
      else
        albumAdapter.addData(event.info);
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(Events.AlbumInfoChangeEvent event) {
    if (AccountStore.currentAccountId().equals(userId)) {
      for (int i = 0; i < albumAdapter.getData().size(); i++) {
        AlbumInfo info = albumAdapter.getItem(i);
        // Only the snaps are copied onto the shown album, and the loop stops at the first id
        // match.
        if (event.info.getId().equals(info.getId())) {
          info.setSnaps(event.info.getSnaps());
          albumAdapter.notifyItemChanged(i);
          break;
        }
      }
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(Events.AlbumInfoDeleteEvent event) {
    if (AccountStore.currentAccountId().equals(userId)) {
      for (int i = 0; i < albumAdapter.getData().size(); i++) {
        AlbumInfo info = albumAdapter.getItem(i);
        // Removes the first album with the same id; nothing changes if none matches.
        if (event.info.getId().equals(info.getId())) {
          albumAdapter.remove(i);
          break;
        }
      }
    }
  }

  private boolean isHeaderShow = false;
  private ProfileTimeLineViewModel viewModel;
  private String userId;

  private void initListener() {
    adapter.setOnItemClickListener((adapter, view, position) -> {
      Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
      List<Story> tempStoryList = viewModel.getStoryList();
      Map<Snap, Integer> snapIndexAtStory = viewModel.getSnapIndexAtStory();
      Snap clickSnap = this.adapter.getItem(position);
      // The view model maps each snap to the index of its story, and a negative index falls back
      // to the first story.
      int i = snapIndexAtStory.get(clickSnap);
      if (i < 0)
        i = 0;
      Story story = tempStoryList.get(i);
      // The tapped snap's index inside its story is stored on that story. The whole story list
      // then travels through LargerDataIntent, with the story index passed as position.
      story.setFirst_snap_offset(story.getSnaps().indexOf(clickSnap));
      intent.putExtra("position", i);
      LargerDataIntent.wrap(intent, "feed_datas", tempStoryList);
      startActivity(intent);
    });

    adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    recyclerView.setRefreshListener(() -> {
      // A pull-to-refresh reloads the feed and, when the fragment sits inside ProfileFragment,
      // also tells the parent to refresh.
      task(viewModel.loadFeedNew(userId), this);
      if (getParentFragment() instanceof ProfileFragment) {
        ((ProfileFragment) getParentFragment()).onRefresh();
      }
    });

    adapter.setOnLoadMoreListener(() -> task(viewModel.loadFeedMore(userId), this));
    recyclerView.getErrorView().setOnClickListener(v -> {
      // Tapping the error view retries through the same refreshing call used at start-up.
      recyclerView.setRefreshing(true, true);
    });
  }

  private void diffRefresh(List<Snap> snaps) {
    // Scrolls to the top before applying the diff. oldList is captured when the callback is built,
    // before setNewDataWithDiff swaps in the new list.
    recyclerView.scrollToPosition(0);
    adapter.setNewDataWithDiff(snaps, new DiffUtil.Callback() {
      List<Snap> oldList = adapter.getData();

      @Override
      public int getOldListSize() {
        return oldList.size();
      }

      @Override
      public int getNewListSize() {
        return snaps.size();
      }

      @Override
      public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Snap oldData = oldList.get(oldItemPosition);
        Snap newData = snaps.get(newItemPosition);
        if (oldData.getId().equals(newData.getId())) {
          return true;
        }
        return false;
      }

      @Override
      public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Returning true means a snap whose id survives is never reported as changed, so the diff
        // only dispatches inserts, removals and moves.
        return true;
      }
    });
  }

  private void initViewByOther() {
    recyclerView.setEmptyView(R.layout.profile_empty_other);
  }

  private void initViewByMe() {
    recyclerView.setEmptyView(R.layout.profile_empty_me);
    View v = recyclerView.getEmptyView();
    v.findViewById(R.id.btn_send_first).setOnClickListener(v1 -> {
      startActivity(new Intent(getActivity(), CameraActivity.class));
    });
  }

  private View albumHeaderView;
  private HeaderAlbumAdapter albumAdapter;

  private void initHeader() {
    albumHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.layout_album_header, null);

    // The inflated header layout is itself an AlligatorRecyclerView, laid out horizontally for the
    // album strip.
    AlligatorRecyclerView recyclerView = (AlligatorRecyclerView) albumHeaderView;
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    recyclerView.setAdapter(albumAdapter = new HeaderAlbumAdapter());
    albumAdapter.setLoadMoreView(new LoadMoreView() {
      @Override
      public int getLayoutId() {
        return R.layout.profile_album_load_more;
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
    // Later album pages come from loadAlbum(false, userId) and arrive through albumDataMore, which
    // ends loading on an empty page.
    albumAdapter.setOnLoadMoreListener(() -> viewModel.loadAlbum(false, userId));
    recyclerView.getRecyclerView().setHorizontalScrollBarEnabled(false);
    VM(ProfileTimeLineViewModel.class).deleteAlbumCommand.observe(this, integer -> {
      // The posted index is checked against the current list first, because the strip may have
      // changed since deleteAlbum was called.
      if (integer >= 0 && integer < albumAdapter.getData().size()) {
        albumAdapter.remove(integer);
      }
    });
    VM(ProfileTimeLineViewModel.class).albumNameChangeCommand.observe(this, info -> {
      // indexOf relies on AlbumInfo equality to find the renamed album; if it is absent, nothing
      // is redrawn.
      int position = albumAdapter.getData().indexOf(info);
      if (position >= 0) {
        albumAdapter.notifyItemChanged(position);
      }
    });

    albumAdapter.setOnItemClickListener((adapter, view, position) -> {
      AlbumInfo info = albumAdapter.getItem(position);
      // The add entry opens the album manager with ALBUMMANAGER_ADD. Editing an existing album uses
      // ALBUMMANAGER_EDIT from the long-press menu.
      if (info.isAdd) {
        Intent intent = new Intent(getActivity(), AlbumManagerActivity.class);
        intent.putExtra("TYPE", AlbumManagerActivity.ALBUMMANAGER_ADD);
        getActivity().startActivity(intent);
      } else {
        // 转换stories
        Intent intent = new Intent(getContext(), StoriesActivity.class);
        List<Story> stories = new ArrayList<>();
        // Builds id-only album stories and moves position down once for each add entry, so it
        // indexes the story list. With [add, A, B], tapping B at 2 gives 1, which is B in [A, B].
        for (AlbumInfo info1 : albumAdapter.getData()) {
          if (info1.isAdd) {
            position--;
            continue;
          }
          Story story = new Story();
          story.isAlbum = true;
          story.isOnlyId = true;
          story.setId(info1.getId());
          stories.add(story);
        }
        intent.putExtra("position", position);
        LargerDataIntent.wrap(intent, "feed_datas", stories);
        startActivity(intent);
      }
    });

    albumAdapter.setOnItemLongClickListener((adapter, view, position) -> {
      // Index 0 opens AlbumManagerActivity in edit mode with the album as JSON, 1 opens the rename
      // dialog, and 2 asks the view model to delete the album at this position.
      new BottomDialog.Builder(getContext()).items(new CharSequence[]{"编辑相册", "修改名字", "删除相册"}).itemClickListener((dialog, which) -> {
        switch (which) {
          case 0:
            Intent intent = new Intent(getActivity(), AlbumManagerActivity.class);
            intent.putExtra("TYPE", AlbumManagerActivity.ALBUMMANAGER_EDIT);
            intent.putExtra("album", JsonUtil.getInstance().toJson(albumAdapter.getItem(position)));
            getActivity().startActivity(intent);
            break;
          case 1:
            showChangeAlbumNameDialog(albumAdapter.getItem(position));
            break;
          case 2:
            VM(ProfileTimeLineViewModel.class).deleteAlbum(position, albumAdapter.getItem(position));
            break;
        }
        dialog.dismiss();
      }).show();
      return true;
    });
    adapter.addHeaderView(albumHeaderView);
    // The header starts at 10dp, the animator's start value, so the strip takes little room before
    // albums arrive.
    albumHeaderView.getLayoutParams().height = STools.dip2px(10);
    albumHeaderView.setLayoutParams(albumHeaderView.getLayoutParams());
  }

  private AlertDialog mChangeNameDialog;

  private void showChangeAlbumNameDialog(AlbumInfo info) {
    View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_name, null);
    initChangeNameView(root, info);
    // The dialog is kept in a field so the submit and close buttons set up in initChangeNameView
    // can dismiss it. It cannot be cancelled by back or by outside taps.
    mChangeNameDialog = new AlertDialog.Builder(getContext()).setView(root).setCancelable(false).create();
    mChangeNameDialog.getWindow().setWindowAnimations(R.style.InviteUserDialog);
    mChangeNameDialog.show();

    WindowManager.LayoutParams params = mChangeNameDialog.getWindow().getAttributes();
    // The width is the screen width minus 48dp; it is written into the window's attribute object,
    // which is then reapplied.
    params.width = DisplayUtils.getScreenWidth() - STools.dip2px(48);
    mChangeNameDialog.getWindow().setAttributes(mChangeNameDialog.getWindow().getAttributes());

    mChangeNameDialog.getWindow().setBackgroundDrawable(null);
  }

  private void initChangeNameView(View view, AlbumInfo info) {
    ViewHolder holder = new ViewHolder(view);
    EditText nameEdit = holder.get(R.id.dialog_edit_name);
    nameEdit.setText(info.getName());
    nameEdit.setSelection(nameEdit.getText().length());
    nameEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // The submit button is marked selected while the name is empty, on every edit and once at
        // setup below.
        holder.get(R.id.dialog_submit).setSelected(TextUtils.isEmpty(nameEdit.getText()));
      }
    });
    holder.get(R.id.dialog_submit).setSelected(TextUtils.isEmpty(nameEdit.getText()));
    holder.get(R.id.dialog_submit).setOnClickListener(v -> {
      // An empty name keeps the dialog open and brings the keyboard back instead of submitting.
      if (TextUtils.isEmpty(nameEdit.getText())) {
        STools.showSoftInput(nameEdit);
        return;
      }
      STools.hideSoftInput(nameEdit);
      if (mChangeNameDialog != null) {
        mChangeNameDialog.dismiss();
      }
      // The dialog closes before changeAlbumName is called; the strip is redrawn when the view
      // model posts the album through albumNameChangeCommand.
      VM(ProfileTimeLineViewModel.class).changeAlbumName(info, nameEdit.getText().toString());
    });

    holder.get(R.id.dialog_close).setOnClickListener(v -> {
      STools.hideSoftInput(nameEdit);
      if (mChangeNameDialog != null) {
        mChangeNameDialog.dismiss();
      }
    });
    // Posting delays showing the keyboard until the current message finishes, when the dialog's
    // views are in place.
    view.postDelayed(() -> STools.showSoftInput(nameEdit), 0);
  }

  @Override
  public void invalidate(Resource<List<Snap>> origin) {
    // Only SUCCESS and ERROR are handled; any other status leaves the list as it is.
    switch (origin.status) {
      case SUCCESS:
        dispatchSuccess(origin);
        break;
      case ERROR:
        dispatchError(origin);
        break;
    }
  }

  private void dispatchError(Resource<List<Snap>> origin) {
    switch (origin.loadType) {
      case LOAD_NEW:
        // A failed refresh that still carries data shows that data. Without data, the error view
        // appears only if nothing is shown yet, so existing snaps stay on screen.
        if (origin.data != null && !origin.data.isEmpty()) {
          adapter.setNewData(origin.data);
        } else if (adapter.isEmpty()) {
          recyclerView.showError();
        }
        recyclerView.setRefreshing(false);
        break;
      case LOAD_MORE:
        // A failed page switches the load-more footer to its failure state.
        adapter.loadMoreFail();
        break;
    }
  }

  private void dispatchSuccess(Resource<List<Snap>> origin) {
    switch (origin.loadType) {
      case LOAD_NEW:
        // On the own profile, the album strip reloads only after a refresh that returned snaps.
        if (AccountStore.currentAccountId().equals(userId) && origin.data.size() > 0)
          // 刷新相册第一页
          viewModel.initAlbumData(userId);
        // An empty refresh removes the album header as well. A later refresh with snaps adds it back.
        if (origin.data.size() == 0)
          adapter.removeAllHeaderView();
        else if (albumHeaderView.getParent() == null)
          adapter.addHeaderView(albumHeaderView);
        // An empty adapter or an empty result gets a plain replacement; otherwise diffRefresh
        // animates the change from the old snaps to the new ones.
        if (adapter.isEmpty() || origin.data.size() == 0)
          adapter.setNewData(origin.data);
        else
          diffRefresh(origin.data);
        recyclerView.setRefreshing(false);
        break;
      case LOAD_MORE:
        adapter.addData(origin.data);
        break;
    }

    // This check runs for both load types, so a first page with no more data also closes
    // load-more.
    if (!origin.hasMore) {
      adapter.loadMoreEnd();
    }
  }
}
