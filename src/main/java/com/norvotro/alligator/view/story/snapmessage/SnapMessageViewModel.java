/*
 * Holds the state behind the snap message panel. That state includes the snap parsed from the
 * fragment arguments, the paging token, the shared adapter, flags for progress, error and empty,
 * and one-shot events for the fragment. loadNew and loadMore build tasks for 20 messages each
 * through StoryBottomRepository, and each task stores the returned next_token. The instance
 * registers with EventBus when it is constructed and unregisters in onCleared. While registered, a
 * sent-message event for this snap prepends the new message and bumps the count. init must run
 * before loading or events, because both dereference mSnap.
 */
package com.norvotro.alligator.view.story.snapmessage;

import android.app.Application;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.alligator.databinding.FragmentSnapMessageBottomBinding;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.story.storybottom.StoryBottomRepository;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.mvvm.SingleLiveEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SnapMessageViewModel extends BaseViewModel {

    /**
     * The adapter is kept in an observable field so that the layout and the fragment share one
     * instance.
     */
    public final ObservableField<BaseQuickAdapter> adapterObservableField = new ObservableField<>();

    public final ObservableBoolean showProgress = new ObservableBoolean();
    public final ObservableBoolean showError = new ObservableBoolean();
    public final ObservableBoolean showEmpty = new ObservableBoolean();

    public final SingleLiveEvent<String> showBottomDesc = new SingleLiveEvent<>();
    public final SingleLiveEvent<Snap> snapUpdate = new SingleLiveEvent<>();

    private final StoryBottomRepository repository = new StoryBottomRepository();

    private Snap mSnap;
    private String nextToken;

    public SnapMessageViewModel(@NonNull Application application) {
        super(application);
        // The registration lasts for the view model's lifetime and is released in onCleared.
        EventBus.getDefault().register(this);
    }

    public void init(FragmentSnapMessageBottomBinding binding, Bundle bundle){
        // The snap arrives as JSON under the "snap" argument.
        String snap = bundle.getString("snap");
        mSnap = JsonUtil.getInstance().fromJsonSafe(snap, Snap.class);
        binding.setMSnap(mSnap);
        binding.setViewModel(this);
        // Progress stays on until the first page's result hook clears it, or until showError or
        // showEmpty does.
        showProgress.set(true);

        // Passing showBottomDesc lets row taps reach the fragment's observer without the adapter
        // knowing the fragment.
        SnapMessageAdapter adapter = new SnapMessageAdapter(showBottomDesc);
        adapterObservableField.set(adapter);
    }


    AlligatorLoadTask<List<Message>> loadNew(){
        // A null token requests the first page. The raw cast adapts the repository's task type to
        // List<Message>.
        return (AlligatorLoadTask) repository.loadMessageBySnap(mSnap.getId(),null,20)
                .loadType(LoadType.LOAD_NEW)
                .hockAgResult(result->{
                    // The first result hides progress and keeps next_token for loadMore. For
                    // example, a token of "abc" makes the next loadMore send "abc".
                    showProgress.set(false);
                    nextToken = result.next_token;
                })
                .checkHasMore(result->{
                    // There are more pages only while the server returns a non-empty next_token. A
                    // null or empty token ends paging.
                    return !TextUtils.isEmpty(result.next_token);
                });
    }

    AlligatorLoadTask<List<Message>> loadMore(){
        return (AlligatorLoadTask) repository.loadMessageBySnap(mSnap.getId(),nextToken,20)
                .loadType(LoadType.LOAD_MORE)
                .hockAgResult(result->{
                    // Each page replaces the token, so the following loadMore continues from where
                    // this page ended.
                    nextToken = result.next_token;
                })
                .checkHasMore(result->{
                    return !TextUtils.isEmpty(result.next_token);
                });
    }

    public void showError(){
        showProgress.set(false);
        showError.set(true);
    }

    void showEmpty() {
        showProgress.set(false);
        showEmpty.set(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Events.MessageSendFinish event){
        // When event.data is null, snapId becomes null, the equals test fails, and the event is
        // ignored.
        String snapId = event.data!=null?event.data.getSnap_id():null;
        if(!mSnap.getId().equals(snapId)){
            return;
        }
        // The adapter is null until init has run. In that case the event changes nothing, not even
        // the count.
        if(getAdapter()!=null){
            // The message is inserted at position 0, so the newly sent message appears at the top.
            // The local count is then raised by one to match.
            getAdapter().addData(0,event.data);
            mSnap.setMessages_count(mSnap.getMessages_count()+1);
            snapUpdate.setValue(mSnap);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Unregistering stops EventBus from holding and calling a cleared view model.
        EventBus.getDefault().unregister(this);
    }

    public SnapMessageAdapter getAdapter(){
        return (SnapMessageAdapter) adapterObservableField.get();
    }
}
