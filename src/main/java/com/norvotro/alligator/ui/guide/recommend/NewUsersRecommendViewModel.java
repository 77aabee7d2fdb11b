/*
 * Holds the state and commands of the new-user recommendation screen, kept in observable flags
 * bound to the layout and LiveData commands watched by the activity. init and errorClick post
 * loadNewCommand, which the activity turns into a run of recommendTask. followAll sends one batch
 * follow for every listed entry, closes the screen on success and reports the message on failure.
 */
package com.norvotro.alligator.ui.guide.recommend;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import android.view.View;

import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Source;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.core.mvvm.BaseViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NewUsersRecommendViewModel extends BaseViewModel {


    private final NewUsersRecommendRepository repository = new NewUsersRecommendRepository();

    final public ObservableBoolean followingState = new ObservableBoolean(false);
    final public ObservableBoolean refreshState = new ObservableBoolean(false);
    final public ObservableBoolean loadError = new ObservableBoolean(false);
    final public ObservableBoolean loadEmpty = new ObservableBoolean(false);
    final public ObservableField<NewUsersRecommendActivity.ListAdapter> adapterField = new ObservableField<>();

    final MutableLiveData<Boolean> onBackCommand = new MutableLiveData<>();
    final MutableLiveData<String> followingErrorCommand = new MutableLiveData<>();
    final MutableLiveData<Boolean> loadNewCommand = new MutableLiveData<>();

    /**
     * Built once per view model, so every reload reruns this same task.
     */
    final AlligatorLoadTask<List<Source>> recommendTask = repository.loadRecommend();

    public NewUsersRecommendViewModel(@NonNull Application application) {
        super(application);
    }

    public void init() {
        loadNewCommand.setValue(true);
    }

    public void followAll(View view) {
        if (adapterField.get() == null) {
            return;
        }
        followingState.set(true);
        // Sends the adapter's whole current list in one request; the request runs on the io
        // scheduler and its result is handled on the main thread.
        CommonApi.followBatch(adapterField.get().getData(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>() {
                    @Override
                    public void onNext(AlligatorResult<Object> alligatorResult) {
                        // A successful batch follow posts the same back command as the close
                        // button, so the screen finishes.
                        onBackCommand.setValue(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        followingState.set(false);
                        followingErrorCommand.setValue(e.getMessage());
                    }
                });
    }

    public void onClose(View view) {
        onBackCommand.setValue(true);
    }

    /**
     * Retry after an error turns the refresh indicator back on and posts a new load.
     */
    public void errorClick(View view) {
        refreshState.set(true);
        loadNewCommand.setValue(true);
    }
}
