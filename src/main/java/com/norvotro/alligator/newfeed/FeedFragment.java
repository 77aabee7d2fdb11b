/*
 * Hosts the home tab: a horizontal strip of stories above a vertical feed of snaps, both loaded
 * through FeedViewModel tasks. The fragment implements two result interfaces. Feed results arrive
 * through separate success, error, empty and loading callbacks, and story results arrive through
 * one status switch; the casts on each task call pick which interface receives them. Delayed task
 * 1001 starts video playback after a new feed page, and task 1002 refreshes the stories each time
 * the tab is shown. EventBus events from publishing keep the story strip in step with uploads and
 * deletions.
 */
package com.norvotro.alligator.newfeed;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.FragmentFeedNewBinding;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseTabFragment;
import com.norvotro.alligator.framework.widget.nav.FragmentNavigator;
import com.norvotro.alligator.framework.widget.recyclerview.loadmore.LoadMoreView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.alligator.utils.ActivityAnimUtils;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.core.mvvm.BaseLoadTask;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSection;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedFragment extends BaseTabFragment implements ViewInvalidateSectionV2<Resource<List<Snap>>>, ViewInvalidateSection<Resource<List<Story>>> {
    private FragmentFeedNewBinding mDataBinding;
    private FeedAdapter mFeedAdapter;
    private StoryAdapter mStoryAdapter;
    private TimeLineVideoManager mTimeLineVideoManager;
    LinearLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_feed_new, container, false);
        return mDataBinding.getRoot();
    }

    @Override
    public void OnViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; the three onMessageEvent handlers below
        // rely on it.
        EventBus.getDefault().register(this);

        initStoryList();
        initFeedList();

        // Sets the base-class visibility flag that isShow() reads in onResume and onPause.
        isShow = true;
        mDataBinding.searchEdit.setOnClickListener(v -> {
            FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                    .addSharedElement(v, ViewCompat.getTransitionName(v))
                    .build();
            // The search box is passed as a shared element under its transition name for the move
            // to the search destination.
            Navigation.findNavController(v).navigate(R.id.search, null, null, extras);
        });
    }

    private void initStoryList() {
        mDataBinding.topStoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mDataBinding.topStoryRecycler.getRecyclerView().setVerticalScrollBarEnabled(false);
        mDataBinding.topStoryRecycler.getRecyclerView().setHorizontalScrollBarEnabled(false);
        mDataBinding.topStoryRecycler.setAdapter(mStoryAdapter = new StoryAdapter());
        mStoryAdapter.setLoadMoreView(new LoadMoreView() {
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

        // Load-more asks for the story page at the current offset; the ViewInvalidateSection cast
        // routes its results to invalidate(Resource<List<Story>>).
        mStoryAdapter.setOnLoadMoreListener(() -> task((BaseLoadTask) VM(FeedViewModel.class).loadStoryMore(), (ViewInvalidateSection) this));

        // The first story load passes true with the "feed_cache" key, while pull-to-refresh and
        // task 1002 pass false.
        task((BaseLoadTask) VM(FeedViewModel.class).loadStoryNew(true), (ViewInvalidateSection) this);
    }

    private void initFeedList() {
        mDataBinding.timelineRecycler.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));
        mDataBinding.timelineRecycler.setAdapter(mFeedAdapter = new FeedAdapter(mDataBinding.timelineRecycler));
        // The video manager listens to the inner RecyclerView's scrolling, and the same instance
        // is reset, played, paused and released from the methods below.
        mDataBinding.timelineRecycler.getRecyclerView().addOnScrollListener(mTimeLineVideoManager = new TimeLineVideoManager(layoutManager, mDataBinding.timelineRecycler.getRecyclerView()));
        // Pull-to-refresh reloads both the feed and the story strip.
        mDataBinding.timelineRecycler.setRefreshListener(() -> {
            task((BaseLoadTask) VM(FeedViewModel.class).loadFeedNew(), (ViewInvalidateSectionV2) this);
            task((BaseLoadTask) VM(FeedViewModel.class).loadStoryNew(false), (ViewInvalidateSection) this);
        });
        // Shows the spinner for the first load; each feed success, error and empty callback turns
        // it off again.
        mDataBinding.timelineRecycler.setRefreshing(true);
        // The ViewInvalidateSectionV2 cast routes feed results to invalidateSuccess,
        // invalidateError, invalidateEmpty and invalidateLoading.
        task((BaseLoadTask) VM(FeedViewModel.class).loadFeedNew(), (ViewInvalidateSectionV2) this);

        mFeedAdapter.setOnLoadMoreListener(() -> task((BaseLoadTask) VM(FeedViewModel.class).loadFeedMore(), (ViewInvalidateSectionV2) this));
        mFeedAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(view, position));
    }

    private void onItemClick(View view, int position) {
        Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
        List<Story> storyList = new ArrayList<>();
        Story story = new Story();
        // The detail screen gets the whole loaded feed as one story whose first snap offset is the
        // tapped index, so "position" 0 refers to that single story.
        story.setSnaps(mFeedAdapter.getData());
        story.setSnaps_count(mFeedAdapter.getData().size());
        story.setFirst_snap_offset(position);

        intent.putExtra("position", 0);
        // Passes the video manager's current playback progress along with the story.
        intent.putExtra("progress", mTimeLineVideoManager.getCurrentProgress());

        storyList.add(story);
        LargerDataIntent.wrap(intent, "feed_datas", storyList);

        ActivityAnimUtils.startFeedToDetail(getActivity(), intent, new ActivityAnimUtils.ShareElementGet() {
            @Override
            public View getShareElement(int position, String name) {
                // Shared element names map to views of the card at the given adapter position;
                // "media" returns the tapped view itself, and unknown names return null.
                if ("name".equals(name)) {
                    return mFeedAdapter.getViewByPosition(position, R.id.item_username);
                } else if ("avatar".equals(name)) {
                    return mFeedAdapter.getViewByPosition(position, R.id.item_avatar);
                } else if ("cover".equals(name)) {
                    return mFeedAdapter.getViewByPosition(position, R.id.item_image);
                } else if ("media".equals(name)) {
                    return view;
                }
                return null;
            }

            @Override
            public void setCurrentPos(int position) {
                // Centres the item in the list: with an 1800 px list and a 1344 px tapped view,
                // the offset is (1800 - 1344) / 2 = 228 px from the top.
                layoutManager.scrollToPositionWithOffset(position, (mDataBinding.timelineRecycler.getHeight() - view.getHeight()) / 2);
            }

            @Override
            public List<String> getShareNameList() {
                return Arrays.asList("name", "avatar", "cover");
            }

            @Override
            public void startEnterAnim() {

            }

            @Override
            public void endExitAnim() {

            }
        });
    }

    @Override
    public void invalidateSuccess(Resource<List<Snap>> resource) {
        mDataBinding.timelineRecycler.setRefreshing(false);
        switch (resource.loadType) {
            case LOAD_NEW:
                // A new page replaces all items and resets the video manager. Task 1001 then
                // starts playback one second later through onHandleTask.
                mFeedAdapter.setNewData(resource.data);
                mTimeLineVideoManager.reset();
                startDelayTask(1001, 1000);
                break;
            case LOAD_MORE:
                mFeedAdapter.addData(resource.data);
                break;
        }
        // Checked for both load types, so a first page with no next token already ends paging.
        if (!resource.hasMore) {
            mFeedAdapter.loadMoreEnd();
        }
    }

    @Override
    protected void onHandleTask(int taskId) {
        super.onHandleTask(taskId);
        // 1001 starts feed playback, and 1002 reloads stories without the cache; show() schedules
        // 1002 and hide() cancels it.
        if (taskId == 1001) {
            mTimeLineVideoManager.play(mDataBinding.timelineRecycler.getRecyclerView());
        } else if (taskId == 1002) {
            task((BaseLoadTask) VM(FeedViewModel.class).loadStoryNew(false), (ViewInvalidateSection) this);
        }
    }

    @Override
    public void invalidateError(Resource<List<Snap>> resource) {
        mDataBinding.timelineRecycler.setRefreshing(false);
        switch (resource.loadType) {
            case LOAD_NEW:
                // The error page appears only when nothing is on screen, so a failed refresh keeps
                // the current items.
                if (mFeedAdapter.isEmpty()) {
                    mDataBinding.timelineRecycler.showError();
                }
                break;
            case LOAD_MORE:
                // Marks the footer as failed so load-more can be tried again.
                mFeedAdapter.loadMoreFail();
                break;
        }
    }

    @Override
    public void invalidateLoading(Resource<List<Snap>> resource) {

    }

    @Override
    public void invalidateEmpty(Resource<List<Snap>> resource) {
        mDataBinding.timelineRecycler.setRefreshing(false);
        switch (resource.loadType) {
            case LOAD_NEW:
                // The empty page appears only when nothing is on screen, so an empty refresh keeps
                // the current items.
                if (mFeedAdapter.isEmpty()) {
                    mDataBinding.timelineRecycler.showEmpty();
                }
                break;
            case LOAD_MORE:
                // An empty next page ends paging instead of counting as a failure.
                mFeedAdapter.loadMoreEnd();
                break;
        }
    }

    @Override
    public void invalidate(Resource<List<Story>> resource) {
        switch (resource.status) {
            case SUCCESS:
                if (resource.loadType == LoadType.LOAD_NEW) {
                    // Scrolls back to the start before replacing the data, so a refreshed strip
                    // opens on its first story.
                    mDataBinding.topStoryRecycler.scrollToPosition(0);
                    mStoryAdapter.setNewData(resource.data);
                } else if (resource.loadType == LoadType.LOAD_MORE) {
                    mStoryAdapter.addData(resource.data);
                }
                if (!resource.hasMore) {
                    mStoryAdapter.loadMoreEnd();
                }
                break;
            case LOADING:
                if (resource.loadType == LoadType.LOAD_NEW) {
                    // Data that is present while still loading is shown early; null data leaves
                    // the current list as it is.
                    if (resource.data != null) {
                        mStoryAdapter.setNewData(resource.data);
                    }
                }
                break;
            case ERROR:
                // Errors and empty results on a new story load change nothing, so the current
                // strip stays as it was.
                if (resource.loadType == LoadType.LOAD_MORE) {
                    mStoryAdapter.loadMoreFail();
                }
                break;
            case EMPTY:
                if (resource.loadType == LoadType.LOAD_MORE) {
                    mStoryAdapter.loadMoreEnd();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.NewSnapPublishEvent event) {
        // A newly started publish shows its draft in the story strip right away.
        mStoryAdapter.addUploadingSnap(event.draft);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.SnapPublishSuccessEvent event) {
        // The upload animation stops only once no other publish is still uploading.
        if (!PublishManager.instance().hasUploading())
            mStoryAdapter.stopUploadAnim();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.SnapDeleteEvent event) {
        mStoryAdapter.deleteMySnap(event.snap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers a fragment destroyed before OnViewCreated created the manager.
        if (mTimeLineVideoManager != null) mTimeLineVideoManager.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the story items on each resume when the strip already has data.
        if (!mStoryAdapter.isEmpty()) {
            mStoryAdapter.notifyDataChange();
        }
        // Playback resumes only while this tab is shown, so a hidden tab stays paused across
        // resume.
        if (mTimeLineVideoManager != null && isShow()) {
            mTimeLineVideoManager.onResume();
            mTimeLineVideoManager.play(mDataBinding.timelineRecycler.getRecyclerView());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimeLineVideoManager != null && isShow()) {
            mTimeLineVideoManager.onPause();
        }
    }

    @Override
    public void show() {
        super.show();
        // The story refresh waits 500 ms; hide() cancels it, so switching away within that time
        // skips the request.
        startDelayTask(1002, 500);
        if (mTimeLineVideoManager != null) mTimeLineVideoManager.onResume();
    }

    @Override
    public void hide() {
        super.hide();
        if (mTimeLineVideoManager != null) mTimeLineVideoManager.onPause();
        cancelDelayTask(1002);
    }
}
