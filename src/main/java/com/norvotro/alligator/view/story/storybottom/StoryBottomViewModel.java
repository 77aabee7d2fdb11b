package com.norvotro.alligator.view.story.storybottom;

import android.app.Application;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import android.view.View;

import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.mvvm.SingleLiveEvent;

import java.util.List;

public class StoryBottomViewModel extends BaseViewModel {

    /**
     * Holds the number of users loaded so far, and is sent as the offset.
     */
    private int offset = 0;

    private final StoryBottomRepository repository = new StoryBottomRepository();

    public final ObservableField<BaseQuickAdapter> adapterObservableField = new ObservableField<>();
    public final ObservableBoolean showProgress = new ObservableBoolean();




    final SingleLiveEvent<Void> loadMoreCommand = new SingleLiveEvent<>();
    final SingleLiveEvent<Void> onClickSnapMessage = new SingleLiveEvent<>();

    public StoryBottomViewModel(@NonNull Application application) {
        super(application);
    }

    void init(Snap snap) {
        ViewUsersAdapter viewUsersAdapter = new ViewUsersAdapter(snap);
        this.adapterObservableField.set(viewUsersAdapter);
        // The adapter's load-more fires loadMoreCommand. The fragment observes that and requests
        // the next page.
        viewUsersAdapter.setOnLoadMoreListener(()-> loadMoreCommand.call());
    }

    /**
     * A reset sets offset to 0. If the first reply has 20 users, offset becomes 20 and more is
     * expected because 20 ≥ 20. If the next reply has 7, offset becomes 27 and paging stops.
     */
    public AlligatorLoadTask<List<User>> loadViewsUser(String snap_id, boolean reset) {
        if (reset) {
            offset = 0;
        }
        return (AlligatorLoadTask<List<User>>) repository.loadViewsUser(snap_id, offset, 20).
                loadType(reset ? LoadType.LOAD_NEW : LoadType.LOAD_MORE).checkHasMore(r -> r.data.size() >= 20).
                hockAgResult(r -> offset = offset + r.data.size());
    }


    /**
     * Tapping the hash tag opens the snap message sheet through onClickSnapMessage.
     */
    public void onHashTagClick(View view) {
        onClickSnapMessage.call();
    }


}
