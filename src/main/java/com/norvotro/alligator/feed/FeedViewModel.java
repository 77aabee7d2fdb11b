/*
 * Holds the feed screen's data: paged feed loading and the list of shortcut rows for the feed
 * header. loadNew and loadMore share an offset that advances by 20 with each result, matching the
 * page size FeedRepository requests. buildHeaderRecommendData assembles the header rows from
 * stored flags, fetched hashtags and any pending app update, then publishes them through
 * headerRecommend. loadHashTag and setHasNewApp rebuild the rows when their data arrives.
 */
package com.norvotro.alligator.feed;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.R;
import com.norvotro.alligator.feed.model.HeaderRecommendItem;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.App;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.alligator.ui.recommend.RecommendRepository;
import com.norvotro.alligator.ui.share.ShareRepository;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedViewModel extends BaseViewModel {
    /**
     * Number of stories already loaded, used as the start of the next page. loadNew resets it to
     * 0.
     */
    private int offset = 0;
    private final FeedRepository repository = new FeedRepository();
    private final RecommendRepository recommendRepository = new RecommendRepository();

    public final MutableLiveData<List<HeaderRecommendItem>> headerRecommend = new MutableLiveData<>();
    /**
     * Read once at construction. Together with the values read again from storage, these flags
     * decide whether the guide and first-snap rows appear.
     */
    private boolean viewGuide;
    private boolean sendFirstSnap;
    /**
     * Fetched hashtags. Only the first two become header rows.
     */
    public List<HashTag> hashTagList;

    private final ShareRepository shareRepository = new ShareRepository();

    public FeedViewModel(@NonNull Application application) {
        super(application);
        viewGuide = Setting.getInstance().loadBoolean("IS_VIEW_GUIDE", false);
        sendFirstSnap = Setting.getInstance().loadBoolean("SEND_FIRST_SNAP", false);
    }

    public AlligatorLoadTask<List<Story>> loadNew(boolean firstLoad) {
        offset = 0;
        // offset only moves when a result is handled. A refresh sets it to 20 and each loadMore
        // adds 20, so pages start at 0, 20 and 40.
        return repository.loadFeed(offset).cache("feed_cache", firstLoad, new TypeToken<AlligatorResult<List<Story>>>(){}.getType()).loadType(LoadType
                .LOAD_NEW).hackResult(data -> {
                offset = 20;
                // append snaps still being uploaded to the current user's own story
                for (Story story : data) {
                    // Snaps still uploading are appended after the server's snaps on the current
                    // user's story, and the count is set to the new size. Only the first story
                    // marked as the user's is changed.
                    if (story.isMe()) {
                        List<Snap> snapList = story.getSnaps();
                        if (snapList != null) {
                            snapList.addAll(PublishManager.instance().getUploadSnap());
                        } else {
                            snapList = new ArrayList<>();
                            snapList.addAll(PublishManager.instance().getUploadSnap());
                        }
                        story.setSnaps(snapList);
                        story.setSnaps_count(snapList.size());
                        break;
                    }
                }
        });
    }

    public AlligatorLoadTask<List<Story>> loadMore() {
        return repository.loadFeed(offset).loadType(LoadType.LOAD_MORE).hackResult(list -> offset += 20);
    }

    AlligatorLoadTask<List<RecommendUser>> loadUnreadRecommendUser(int curUnreadCount) {
        // The requested count is capped at 3, so 7 unread asks for 3 users.
        if (curUnreadCount >= 3)
            curUnreadCount = 3;
        return recommendRepository.loadRecommendUser(curUnreadCount, "");
    }

    /**
     * Pending app update. When set, the new-version row replaces the feedback row and holds this
     * same App object.
     */
    private App hashNewApp;

    public void buildHeaderRecommendData() {
        List<HeaderRecommendItem> itemList = new ArrayList<>();
        boolean hasViewGuide = Setting.getInstance().loadBoolean("IS_VIEW_GUIDE", false);
        // The guide row is built unless both the stored flag and the flag read at construction are
        // true. A guide watched during this session therefore stays, marked selected, for this
        // ViewModel's lifetime.
        if (!hasViewGuide || !viewGuide) {
            HeaderRecommendItem item = new HeaderRecommendItem(HeaderRecommendItem.TYPE_GUIDE);
            item.selected = hasViewGuide;
            item.icon = R.drawable.ic_play;
            item.title = ResUtils.getString(R.string.view_guide);
            itemList.add(item);
        }
        boolean hasSendSnap = Setting.getInstance().loadBoolean("SEND_FIRST_SNAP", false);
        if (!hasSendSnap || !sendFirstSnap) {
            HeaderRecommendItem item = new HeaderRecommendItem(HeaderRecommendItem.TYPE_FIRST_SNAP);
            item.selected = hasSendSnap;
            item.icon = R.drawable.ic_camera_feed;
            item.title = ResUtils.getString(R.string.send_first_snap);
            itemList.add(item);
        }

        if (hashTagList != null) {
            // At most two hashtags become rows (indexes 0 and 1), even though three are requested.
            for (int i = 0; i < hashTagList.size() && i <= 1; i++) {
                HashTag hashTag = hashTagList.get(i);

                HeaderRecommendItem item = new HeaderRecommendItem(HeaderRecommendItem.TYPE_HASH_TAG);
                item.icon = R.drawable.ic_hash_tag_24dp;
                item.title = hashTag.getName();
                item.hashTag = hashTag;
                itemList.add(item);
            }
        }

        HeaderRecommendItem item = new HeaderRecommendItem(HeaderRecommendItem.TYPE_INVITE_FRIEND_ACTIVITY);
        item.icon = R.drawable.ic_friends;
        item.title = ResUtils.getString(R.string.invite_friends);
        itemList.add(item);

        item = new HeaderRecommendItem(HeaderRecommendItem.TYPE_RECOMMEND_USERS);
        item.icon = R.drawable.findfriends_homecard_portal;
        item.title = ResUtils.getString(R.string.recommend_users);
        itemList.add(item);

        // The last row is either feedback or new version, never both.
        if (hashNewApp == null) {
            item = new HeaderRecommendItem(HeaderRecommendItem.TYPE_FEEDBACK);
            item.icon = R.drawable.ic_question;
            item.title = ResUtils.getString(R.string.report_feedback);
            itemList.add(item);
        } else {
            item = new HeaderRecommendItem(HeaderRecommendItem.TYPE_NEW_VERSION);
            item.icon = R.drawable.ic_save_local;
            item.title = ResUtils.getString(R.string.click_new_version);
            item.hasNewApp = hashNewApp;
            itemList.add(item);
        }
        // Up to seven rows result: guide, first snap, two hashtags, invite, recommend, and
        // feedback or new version.
        headerRecommend.setValue(itemList);
    }

    public void loadHeaderRecommend() {
        buildHeaderRecommendData();
        // Hashtags are fetched only when both flags were already true at construction.
        if (viewGuide && sendFirstSnap) {
            loadHashTag();
        }
    }

    public void loadHashTag() {
        shareRepository.loadHashTag("", "", 3).subscribe(new ObserverAdapter<AlligatorResult<List<HashTag>>>() {
            @Override
            public void onNext(AlligatorResult<List<HashTag>> listAlligatorResult) {
                // Each successful fetch replaces the list and rebuilds all rows. On error the
                // previous list and rows stay.
                hashTagList = listAlligatorResult.data;
                buildHeaderRecommendData();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Stores the update and rebuilds the rows so the new-version row appears.
     */
    public void setHasNewApp(App hashNewApp) {
        this.hashNewApp = hashNewApp;
        buildHeaderRecommendData();
    }
}
