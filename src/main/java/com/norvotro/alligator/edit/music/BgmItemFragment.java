/*
 * Shows one paged list of background-music tracks, chosen by the "action" argument as new, hot,
 * collected or published, and lets the user pick or collect a track. Pages are requested from
 * BgmViewModel tasks, and their results come back through the four invalidate callbacks, which
 * split on load type: first page or next page. Picking a track stops the player service and posts
 * a UseBgmEvent. Toggling collection updates the row at once, rolls it back on error, and posts
 * saved or removed events that the collected-list instance uses to add or drop rows. A local
 * broadcast receiver mirrors player play/stop state onto the adapter, and it and the EventBus
 * registration are released in onDestroy.
 */
package com.norvotro.alligator.edit.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.services.AudioPlayerServices;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.Status;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;
import com.norvotro.core.utils.ResUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BgmItemFragment extends BaseVPTabFragment implements ViewInvalidateSectionV2<Resource<List<Bgm>>> {

    /**
     * Create the fragment through this factory: OnViewCreated reads the type back from the
     * "action" argument, so a fragment without these arguments has no type to load.
     */
    public static BgmItemFragment newInstance(@BGMFragmentType int type) {
        BgmItemFragment fragment = new BgmItemFragment();

        Bundle args = new Bundle();
        args.putInt("action", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marker for int values meant to be one of the four TYPE_ constants below.
     */
    @interface BGMFragmentType {
    }

    /**
     * Each type picks which view-model task loadNew and loadMore start, and TYPE_SAVE and TYPE_ME
     * also get their own empty-list text.
     */
    public static final int TYPE_NEW = 1;
    public static final int TYPE_HOT = 2;
    public static final int TYPE_SAVE = 3;
    public static final int TYPE_ME = 4;
    /**
     * Set only in OnViewCreated; a value outside the four constants makes both load switches start
     * nothing.
     */
    @BGMFragmentType
    private int fragmentType;

    @BindView(R.id.recycler_view)
    AlligatorRecyclerView recyclerView;

    /**
     * Built in initView, which must run before initListener, loadNew or the receiver touch it.
     */
    private BgmItemAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bgm_item, container, false);
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binding comes first because initView uses the injected recyclerView.
        ButterKnife.bind(this, view);
        // EventBus rejects registering the same subscriber twice, and this method can run again
        // for a new view on the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        fragmentType = getArguments().getInt("action");
        initView();
        initListener();
        // The spinner turned on next is cleared only by a LOAD_NEW success, error or empty
        // callback.
        loadNew();
        recyclerView.setRefreshing(true);

        // Drops the receiver from an earlier view so only one is ever registered for this
        // fragment.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(AlligatorApplication.getApplication()).unregisterReceiver(mReceiver);
        }
        // Reflects the audio player's play/stop state in the list
        LocalBroadcastManager.getInstance(AlligatorApplication.getApplication()).registerReceiver(mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state extra is "stop" or "play"; any other value leaves the list unchanged.
                String musicPath = intent.getStringExtra("music_path");
                String state = intent.getStringExtra("MUSIC_STATE");
                switch (state) {
                    case "stop":
                        mAdapter.stopPlay(musicPath);
                        break;
                    case "play":
                        mAdapter.startPlay(musicPath);
                        break;

                }
            }
        }, new IntentFilter("AUDIO_PLAYER_PLAYING"));

    }

    /**
     * Replaced on each view creation and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    private void initListener() {
        mAdapter.setOnLoadMoreListener(() -> loadMore());

        // Picking a track stops any preview before the chosen track is handed on through
        // UseBgmEvent.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Bgm bgm = mAdapter.getItem(position);
            stopMusic();
            EventBus.getDefault().post(new Events.UseBgmEvent(bgm));
        });

        // Optimistic toggle. For an uncollected track, collect is true, the row flips at once and
        // the request asks to collect. ERROR flips the row back, SUCCESS or EMPTY posts
        // BgmSavedEvent, and LOADING changes nothing.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            final Bgm bgm = mAdapter.getItem(position);
            // The requested direction is captured before the flip, so the callback still knows
            // what was asked for after the item has changed.
            final boolean collect = !bgm.isIs_collected();
            bgm.setIs_collected(!bgm.isIs_collected());
            adapter.notifyItemChanged(position);
            task(VM(BgmViewModel.class).collectBgm(bgm.getId(), collect), (saveBgmResource) -> {
                if (saveBgmResource.status == Status.ERROR) {
                    bgm.setIs_collected(!collect);
                    adapter.notifyItemChanged(position);
                } else if (saveBgmResource.status == Status.SUCCESS || saveBgmResource.status == Status.EMPTY) {
                    if (collect) {
                        EventBus.getDefault().post(new Events.BgmSavedEvent(bgm));
                    } else {
                        EventBus.getDefault().post(new Events.BgmRemoveEvent(bgm));
                    }
                }

            });
        });
    }

    private void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setEmptyView(R.layout.layout_empty);
        recyclerView.setErrorView(R.layout.layout_error);
        TextView emptyText = recyclerView.getEmptyView().findViewById(R.id.text);
        // TYPE_NEW and TYPE_HOT keep the text that comes with the empty layout.
        switch (fragmentType) {
            case TYPE_SAVE:
                emptyText.setText(ResUtils.getString(R.string.music_saved_empty));
                break;
            case TYPE_ME:
                emptyText.setText(ResUtils.getString(R.string.music_mine_empty));
                break;
        }
        mAdapter = new BgmItemAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Starts the first page. New and hot share one task that differs only in the hot flag; saved
     * and mine pass true so the view model restarts from offset 0.
     */
    private void loadNew() {
        switch (fragmentType) {
            case TYPE_NEW:
                task(VM(BgmViewModel.class).loadNewBgmTask(false), this);
                break;
            case TYPE_HOT:
                task(VM(BgmViewModel.class).loadNewBgmTask(true), this);
                break;
            case TYPE_SAVE:
                task(VM(BgmViewModel.class).loadNewBgmTaskBySaved(true), this);
                break;
            case TYPE_ME:
                task(VM(BgmViewModel.class).loadNewBgmTaskByMine(true), this);
                break;
        }
    }

    /**
     * Requests the next page. For saved and mine, false makes the view model continue from its
     * current offset and tag the result LOAD_MORE.
     */
    private void loadMore() {
        // The list asks after its layout pass; a sheet closed meanwhile (a track was picked) asks
        // nothing.
        if (!isAdded()) {
            return;
        }
        switch (fragmentType) {
            case TYPE_NEW:
                task(VM(BgmViewModel.class).loadMoreBgmTask(false), this);
                break;
            case TYPE_HOT:
                task(VM(BgmViewModel.class).loadMoreBgmTask(true), this);
                break;
            case TYPE_SAVE:
                task(VM(BgmViewModel.class).loadNewBgmTaskBySaved(false), this);
                break;
            case TYPE_ME:
                task(VM(BgmViewModel.class).loadNewBgmTaskByMine(false), this);
                break;
        }
    }

    /**
     * Only the collected-list tab reacts, putting the newly collected track at the top. The event
     * comes from whichever tab the user toggled in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Events.BgmSavedEvent event) {
        if (fragmentType == TYPE_SAVE) {
            mAdapter.addData(0, event.bgm);
        }
    }

    /**
     * Linear scan by id that skips null rows and removes only the first match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Events.BgmRemoveEvent event) {
        if (fragmentType == TYPE_SAVE) {
            for (int index = 0; index < mAdapter.getItemCount(); index++) {
                if (mAdapter.getItem(index) != null && mAdapter.getItem(index).getId().equals(event.bgm.getId())) {
                    mAdapter.remove(index);
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(AlligatorApplication.getApplication()).unregisterReceiver(mReceiver);
    }

    /**
     * Stops any preview when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopMusic();
    }


    /**
     * Stops the player service; its broadcast of the stopped state, if any, reaches the receiver
     * above.
     */
    public void stopMusic() {
        Intent serviceIntent = new Intent(getContext(), AudioPlayerServices.class);
        getContext().stopService(serviceIntent);
    }

    /**
     * A first page replaces the list and ends the refresh; a next page is appended.
     */
    @Override
    public void invalidateSuccess(Resource<List<Bgm>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                mAdapter.setNewData(resource.data);
                recyclerView.setRefreshing(false);
                break;
            case LOAD_MORE:
                mAdapter.addData(resource.data);
                break;
        }
    }

    /**
     * Nothing to show here, because OnViewCreated already turned the refresh spinner on.
     */
    @Override
    public void invalidateLoading(Resource<List<Bgm>> resource) {

    }

    /**
     * A failed first page shows the error view; a failed next page marks only the load-more footer
     * as failed.
     */
    @Override
    public void invalidateError(Resource<List<Bgm>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                recyclerView.showError();
                recyclerView.setRefreshing(false);
                break;
            case LOAD_MORE:
                mAdapter.loadMoreFail();
                break;
        }
    }

    /**
     * An empty first page shows the empty view; an empty next page tells the adapter the list has
     * ended.
     */
    @Override
    public void invalidateEmpty(Resource<List<Bgm>> resource) {
        switch (resource.loadType) {
            case LOAD_NEW:
                recyclerView.showEmpty();
                recyclerView.setRefreshing(false);
                break;
            case LOAD_MORE:
                mAdapter.loadMoreEnd();
                break;
        }
    }
}
