/*
 * A view model that holds the story list and lazily creates one StoryAdapter per story, choosing
 * the feed or profile kind from isFeed. All adapters share the finishActivity LiveData and one
 * StoryRepository. It registers with EventBus on construction and unregisters in onCleared;
 * between those, follow-state events update the follow flag on matching snap authors across all
 * stories. setStoryList must be called before requestStoryAdapter.
 */
package com.norvotro.alligator.view.story;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.view.story.loader.StoryRepository;
import com.norvotro.core.mvvm.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryManager extends BaseViewModel {

    private List<Story> storyList;
    /**
     * Read when an adapter is created, so adapters already cached keep the kind chosen at their
     * creation.
     */
    private boolean isFeed = false;
    public final MutableLiveData<Boolean> finishActivity = new MutableLiveData<>();
    private StoryRepository repository = new StoryRepository();

    public StoryManager(@NonNull Application application) {
        super(application);
        EventBus.getDefault().register(this);
    }

    public void setStoryList(List<Story> storyList, boolean isFeed) {
        this.storyList = storyList;
        this.isFeed = isFeed;
    }

    /**
     * Lookups rely on Story's equals and hashCode; setStoryList does not clear this map, so
     * adapters for stories from earlier lists stay cached.
     */
    private final Map<Story, StoryAdapter> storyLoaderMap = new HashMap<>();

    /**
     * Example: two calls with position 2 return the same adapter; position must be within
     * storyList.
     */
    public StoryAdapter requestStoryAdapter(int position) {
        Story currentStory = storyList.get(position);
        StoryAdapter storyLoader = storyLoaderMap.get(currentStory);
        if (storyLoader == null) {
            storyLoader = getStoryAdapter(currentStory);
            storyLoaderMap.put(currentStory, storyLoader);
        }
        return storyLoader;
    }

    /**
     * Uncached: each call builds a new adapter, unlike requestStoryAdapter.
     */
    public StoryAdapter getStoryAdapter(Story story) {
        return isFeed ? new FeedStoryAdapter(story, finishActivity, repository) : new ProfileStoryAdapter(story, finishActivity, repository);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(Events.FollowStateChangeEvent event) {
        // storyList is copied here when the event arrives, and each snap list is copied inside
        // flatMap on the io thread, so iteration works on snapshots rather than the live lists.
        Observable.fromIterable(new ArrayList<>(storyList))
                .flatMap(new Function<Story, ObservableSource<Snap>>() {
                    @Override
                    public ObservableSource<Snap> apply(Story story) throws Exception {
                        return Observable.fromIterable(new ArrayList<>(story.getSnaps()));
                    }
                })
                .map(new Function<Snap, Snap>() {
                    @Override
                    public Snap apply(Snap snap) throws Exception {
                        // Snaps with no author are skipped; the flag is set on the shared author
                        // object, and the subscriber below takes no further action.
                        if (snap != null && snap.getAuthor() != null) {
                            if (event.userId.equals(snap.getAuthor().getId())) {
                                snap.getAuthor().setIs_viewer_followed(event.follow);
                            }
                        }
                        return snap;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Snap>() {
                    @Override
                    public void accept(Snap snap) throws Exception {

                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Matches the registration in the constructor so the event bus no longer delivers to this
        // cleared instance.
        EventBus.getDefault().unregister(this);
    }
}
