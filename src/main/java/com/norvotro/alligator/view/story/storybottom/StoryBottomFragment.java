/*
 * Shows the users who viewed a snap, paged through StoryBottomViewModel, and the snap's meta
 * through data binding. setSnap or reset must supply the snap before onLazyLoad, which builds the
 * view model and adapter from it. The first page loads on the first show(); later pages come from
 * the adapter's load-more callback. Results reach invalidateSuccess. The snap's hash tags are kept
 * current both from HashTagRemoveEvent and from the "array" result returned by
 * HashTagMangerBottomFragment.
 */
package com.norvotro.alligator.view.story.storybottom;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.FragmentStoryBottomBinding;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.alligator.view.story.snapmessage.SnapMessageBottomFragment;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryBottomFragment extends BaseModelViewFragment implements ViewInvalidateSectionV2<Resource<List<User>>> {

    private FragmentStoryBottomBinding mBinding;
    private Snap snap;
    private StoryBottomViewModel viewModel;
    private AlligatorRecyclerView recyclerView;
    /**
     * isLoaded makes show() fetch the first page only once per snap; reset clears it.
     */
    private boolean isLoaded = false;

    @Override
    protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_story_bottom, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onLazyLoad(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onLazyLoad(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        viewModel = ViewModelProviders.of(this).get(StoryBottomViewModel.class);
        mBinding.setViewModel(viewModel);
        mBinding.setMSnap(snap);
        viewModel.init(snap);
        // The adapter's load-more callback fires loadMoreCommand, and this observer asks for the
        // next page without reset, so the view model keeps its running offset.
        viewModel.loadMoreCommand.observe(this, o -> task(viewModel.loadViewsUser(snap.getId(), false), this));
        viewModel.onClickSnapMessage.observe(this, v -> {
            Bundle bundle = new Bundle();
            bundle.putString("snap", JsonUtil.getInstance().toJson(snap));
            // The bottom panel opened here receives the snap serialized under the "snap" argument
            // key.
            startBottomFragment(SnapMessageBottomFragment.class, bundle);
        });
        viewModel.showProgress.set(true);
    }


    @Override
    public void show() {
        super.show();
        if (!isLoaded) {
            task(viewModel.loadViewsUser(snap.getId(), true), this);
            isLoaded = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRemoveHashTag(Events.HashTagRemoveEvent event) {
        // Every tag equal to the removed one is dropped. Example: tags [a, b, a] with event a
        // become [b]. Rebinding the snap then refreshes the bound views.
        if (snap.getMeta() != null && snap.getMeta().hash_tags != null && snap.getMeta().hash_tags.length > 0) {
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < snap.getMeta().hash_tags.length; i++) {
                String tag = snap.getMeta().hash_tags[i];
                if (!event.hashTag.equals(tag)) {
                    tags.add(tag);
                }
            }
            snap.getMeta().hash_tags = tags.toArray(new String[]{});
            mBinding.setMSnap(snap);
        }
    }

    /**
     * mBinding is used before the null check, so reset needs getLayoutView to have run. A null
     * viewModel means onLazyLoad has not run yet, and there is no adapter or recycler view to
     * clear.
     */
    public void reset(Snap snap) {
        this.snap = snap;
        mBinding.setMSnap(snap);
        // Clearing isLoaded makes the next show() load page one for the new snap with a reset
        // offset.
        isLoaded = false;
        if (viewModel == null) {
            return;
        }
        ViewUsersAdapter adapter = (ViewUsersAdapter) viewModel.adapterObservableField.get();
        if (adapter != null) {
            adapter.setNewData(new ArrayList<>());
        }
        recyclerView.showProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFragmentResult(Bundle bundle) {
        super.onFragmentResult(bundle);
        if (bundle != null) {
            String[] strings = bundle.getStringArray("array");
            // Only a result carrying "array", such as the hash tag panel's, replaces the tags; a
            // result without it, or a snap without meta, leaves them as they were.
            if (strings != null && snap.getMeta() != null) {
                snap.getMeta().hash_tags = strings;
                mBinding.setMSnap(snap);
            }
        }

    }

    public void setSnap(Snap snap) {
        this.snap = snap;
    }

    @Override
    public void invalidateSuccess(Resource<List<User>> resource) {
        // The adapter exists only after viewModel.init, so a result arriving before that is
        // ignored.
        ViewUsersAdapter adapter = (ViewUsersAdapter) viewModel.adapterObservableField.get();
        if (adapter == null) {
            return;
        }
        // LOAD_NEW replaces the rows and LOAD_MORE appends them. The type comes from the reset
        // flag passed to loadViewsUser.
        switch (resource.loadType) {
            case LOAD_NEW:
                adapter.setNewData(resource.data);
                adapter.notifyDataSetChanged();
                break;
            case LOAD_MORE:
                adapter.addData(resource.data);
                break;
        }
        // hasMore is false when a page held fewer than 20 users, so a page of 7 stops further
        // load-more calls.
        if (!resource.hasMore) {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void invalidateEmpty(Resource<List<User>> resource) {

    }

    @Override
    public void invalidateError(Resource<List<User>> resource) {

    }

    @Override
    public void invalidateLoading(Resource<List<User>> resource) {

    }
}
