/*
 * Shows a two-column grid of stories under a recommendation header and keeps it current through
 * pull-to-refresh, load-more at the bottom, and a silent refresh that runs half a second after the
 * tab is shown. Every load runs as a viewModel task, and its result comes back through the
 * invalidate callbacks. A silent refresh that finishes while the user has scrolled away from the
 * top does not replace the grid; its list waits behind a tip instead. EventBus handlers,
 * registered from onCreateView until onDestroy, update the header and the user's own upload cell.
 */
package com.norvotro.alligator.feed;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseTabFragment;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.decoration.SpaceItemDecoration;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.services.UnReadMsgManager;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.Status;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;
import com.norvotro.core.utils.STools;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedFragment extends BaseTabFragment implements ViewInvalidateSectionV2<Resource<List<Story>>> {

    @BindView(R.id.recycler_view)
    AlligatorRecyclerView recyclerView;

    @BindView(R.id.new_msg_tips)
    TextView new_msg_tips;

    FeedAdapter feedAdapter;
    FeedViewModel viewModel;

    //是否是静默刷新
    private boolean isMuteRefresh;

    /**
     * A LOAD_NEW result replaces the grid unless it came from a silent refresh and the list is no
     * longer at the top, in which case the list waits behind the tip. In both cases the refresh
     * ends and load-more is enabled again; every new-page load turns load-more off first. A
     * LOAD_MORE result is appended.
     */
    @Override
    public void invalidateSuccess(Resource<List<Story>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                if (isMuteRefresh && !recyclerView.isTop()) {
                    showBottomTips(resource.data);
                } else {
                    feedAdapter.setNewData(resource.data);
                    UIManager.showRecommendActivity(resource.data);
                }
                isMuteRefresh = false;
                recyclerView.setRefreshing(false);
                feedAdapter.loadMoreComplete();
                feedAdapter.setEnableLoadMore(true);
                break;
            case LOAD_MORE:
                feedAdapter.addData(resource.data);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Order matters here. initView creates the adapter that initListener and initData use. The
     * sticky NewActiveUserEvent is read again at the end because EventBus already delivered it
     * during registration in onCreateView, when viewModel was still null and the handler returned
     * early.
     */
    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(this).get(FeedViewModel.class);
        initView();
        initListener();
        initData();
        Events.NewActiveUserEvent activeUserEvent = EventBus.getDefault().getStickyEvent(Events.NewActiveUserEvent.class);
        if (activeUserEvent != null) {
            onMessageEvent(activeUserEvent);
        }
    }

    private void initData() {
        feedAdapter.setEnableLoadMore(false);
        loadFirst();
        viewModel.loadHeaderRecommend();
    }

    private void initView() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(STools.dip2px(12)));
        feedAdapter = new FeedAdapter();
        feedAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(feedAdapter);
    }

    private void initListener() {
        recyclerView.setRefreshListener(() -> {
            feedAdapter.setEnableLoadMore(false);
            task(viewModel.loadNew(false), this);
        });

        feedAdapter.setOnLoadMoreListener(() -> {
            task(viewModel.loadMore(), this);
        });

        viewModel.headerRecommend.observe(this, list -> feedAdapter.setRecommendData(list));
    }

    /**
     * Shows the spinner before the first page is requested. If UnReadMsgManager reports unexplored
     * users, their recommendations are loaded and routed to invalidateRecommendUser; otherwise the
     * header count is set to 0.
     */
    private void loadFirst() {
        recyclerView.setRefreshing(true);
        task(viewModel.loadNew(true),this);
        if (UnReadMsgManager.getInstance().getNewUnExploreCount() > 0) {
            task(viewModel.loadUnreadRecommendUser(UnReadMsgManager.getInstance().getNewUnExploreCount()), this::invalidateRecommendUser);
        } else {
            feedAdapter.getHeader().setNewRecommendCount(0);
        }
    }

    @Override
    public void invalidateError(Resource<List<Story>> resource) {
        // The refresh indicator is cleared for any failed load. A LOAD_MORE failure is reported
        // to the adapter; a LOAD_NEW failure resets the refresh state and re-enables load-more.
        recyclerView.setRefreshing(false);
        switch (resource.loadType) {
            case LOAD_NEW:
                isMuteRefresh = false;
                feedAdapter.setEnableLoadMore(true);
                break;
            case LOAD_MORE:
                feedAdapter.loadMoreFail();
                break;
        }
    }

    @Override
    public void invalidateEmpty(Resource<List<Story>> resource) {

    }

    /**
     * While a LOAD_NEW is still loading, any data the resource already carries is shown at once.
     * Null data leaves the grid unchanged.
     */
    @Override
    public void invalidateLoading(Resource<List<Story>> resource) {
        if (resource.loadType == LoadType.LOAD_NEW && resource.data != null) {
            feedAdapter.setNewData(resource.data);
        }
    }

    /**
     * Only a SUCCESS result updates the header, and the count is read again from UnReadMsgManager
     * at that moment.
     */
    public void invalidateRecommendUser(Resource<List<RecommendUser>> result) {
        if (result.status == Status.SUCCESS) {
            feedAdapter.getHeader().setRecommendMap(UnReadMsgManager.getInstance().getNewUnExploreCount(), result.data);
        }
    }

    /**
     * The tip rises from 44dp below while fading in over 300 ms. Tapping it scrolls to the top,
     * swaps in the held list 100 ms later, and slides the tip down until it is GONE. Each call
     * installs a new listener, so only the latest held list is used.
     */
    private void showBottomTips(List<Story> datas){
        if(new_msg_tips != null){
            new_msg_tips.setVisibility(View.VISIBLE);
            new_msg_tips.setTranslationY(STools.dip2px(44));
            new_msg_tips.setAlpha(0f);
            new_msg_tips.animate().translationY(0f).alpha(1f).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
            new_msg_tips.setOnClickListener(view->{
                recyclerView.scrollToPosition(0);
                recyclerView.postDelayed(()->feedAdapter.setNewData(datas),100);
                new_msg_tips.animate().translationY(STools.dip2px(44)).alpha(0f).setDuration(300).withEndAction(()->
                        new_msg_tips.setVisibility(View.GONE)).setInterpolator(new OvershootInterpolator()).start();
            });
        }
    }

    /**
     * Task 1001 fires 500 ms after the tab is shown. hide cancels it, so switching away quickly
     * never starts the silent refresh.
     */
    @Override
    public void show() {
        super.show();
        startDelayTask(1001, 500L);
    }

    @Override
    public void hide() {
        super.hide();
        cancelDelayTask(1001);
    }

    /**
     * Runs only when the grid is at the top. If the grid has items, this is a silent refresh:
     * load-more pauses, and isMuteRefresh lets invalidateSuccess hold the result back if the user
     * scrolls away meanwhile. If the adapter is empty, the visible refresh indicator is used
     * instead.
     */
    @Override
    protected void onHandleTask(int what) {
        if(recyclerView.isTop()){
            if(!feedAdapter.isEmpty()){
                feedAdapter.setEnableLoadMore(false);
                task(viewModel.loadNew(false), this);
                isMuteRefresh = true;
            }else {
                recyclerView.setRefreshing(true, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(feedAdapter.isEmpty() == false){
            feedAdapter.notifyDataChange();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.NewSnapPublishEvent event) {
        feedAdapter.addUploadingSnap(event.draft);
    }

    /**
     * Rebinds adapter position 1, the same cell FeedMeHolder refreshes after its upload animation,
     * so the failure state is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.SnapPublishFailEvent event) {
        feedAdapter.notifyItemChanged(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.SnapDeleteEvent event) {
        feedAdapter.deleteMySnap(event.snap);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.FeedNewUserGuideUpdateEvents events) {
        viewModel.buildHeaderRecommendData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.HasNewVersionEvent event) {
        viewModel.setHasNewApp(event.app);
    }

    /**
     * Because this event is sticky, it can arrive during registration before viewModel exists.
     * That early copy is dropped, and loadFirst reads the count from UnReadMsgManager instead. A
     * positive count loads recommendations; any other count goes straight to the header.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.NewUnReadExploreUserEvent event) {
        if (viewModel == null) {
            return;
        }
        if (event.count > 0) {
            task(viewModel.loadUnreadRecommendUser(event.count), this::invalidateRecommendUser);
        } else {
            feedAdapter.getHeader().setNewRecommendCount(event.count);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.NewActiveUserEvent event) {
        if (viewModel == null) {
            return;
        }
        feedAdapter.getHeader().setActiveUserCount(event.count);
    }

    /**
     * feedAdapter is null until OnViewCreated, so an install event that arrives earlier is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Events.InstallNewApkEvent event) {
        if(feedAdapter != null){
            feedAdapter.getHeader().setDownloadFinish(event.apkPath);
        }
    }

}
