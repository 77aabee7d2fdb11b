/*
 * Wraps the server calls for following users, subscribing to hashtags, adding or removing hashtags
 * on a snap, reporting snaps and deleting snaps and notifications. Each request body is built by
 * joining JSON text by hand, wrapped in an OkHttp RequestBody and handed to the shared
 * AlligatorHttpService.alligatorAPI. Methods that return an Observable leave subscription to the
 * caller, and only followBatch applies schedulers itself. The void methods subscribe themselves
 * and run the request on the io scheduler. The follow and hashtag subscription methods report
 * results as FollowStateChangeEvent on the default EventBus, so views learn the new state without
 * holding the call.
 */
package com.norvotro.alligator.net;

import android.widget.Toast;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Source;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.HttpObservable;
import com.norvotro.alligator.utils.JsonUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class CommonApi {

    /**
     * 正常关注
     */
    public static Observable<AlligatorResult<Object>> follow(final String userId, final boolean isUnfollow) {
        // The body is joined by hand; for userId 42 and isUnfollow true it reads
        // {"action":"unfollow","user_id":"42"}. Nothing here subscribes, so the caller subscribes
        // and chooses the threads.
        String json = "{\n" +
                "    \"action\":\"" + (isUnfollow ? "unfollow" : "follow") + "\",\n" +
                "    \"user_id\":\"" + userId + "\"\n" +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return AlligatorHttpService.alligatorAPI.followUser(body);
    }

    /**
     * 快速关注/取关
     */
    public static void followQuick(final String userId, final boolean isFollow) {
        // isFollow is passed as follow's isUnfollow argument, so true sends an unfollow action; on
        // success the event carries the opposite value, !isFollow.
        follow(userId, isFollow).subscribeOn(Schedulers.io())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>() {

                    @Override
                    public void onNext(AlligatorResult<Object> objectAlligatorResult) {
                        // There is no observeOn, so this post happens on the io thread. An error
                        // posts the unchanged state.
                        EventBus.getDefault().post(new Events.FollowStateChangeEvent(userId, !isFollow));
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new Events.FollowStateChangeEvent(userId, isFollow));
                    }
                });
    }

    public static void followQuick(final User user) {
        // The direction comes from the user's current flag: an already followed user gets an
        // unfollow action, and any other user gets a follow action. Both callbacks clear progress,
        // whatever the result.
        boolean isUnFollow = user.isIs_viewer_followed();
        follow(user.getId(), isUnFollow).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>() {

                    @Override
                    public void onNext(AlligatorResult<Object> objectAlligatorResult) {
                        // This runs on the main thread and changes the user object there. The flag
                        // is flipped only on success, so on error it stays as it was. Flipping
                        // before the post makes the event carry the new state.
                        user.progress = false;
                        user.setIs_viewer_followed(!user.isIs_viewer_followed());
                        EventBus.getDefault().post(new Events.FollowStateChangeEvent(user.getId(), user.isIs_viewer_followed()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        user.progress = false;
                        EventBus.getDefault().post(new Events.FollowStateChangeEvent(user.getId(), user.isIs_viewer_followed()));
                    }
                });
    }


    public static HttpObservable<AlligatorResult<Object>> report(String storyId, String snapId) {
        // One story and snap pair is wrapped in a data array, e.g. story 7 and snap 9 give
        // {"data":[{"story_id":"7","snap_id":"9"}]}. The service's HttpObservable is returned with
        // no schedulers set.
        String json = "{ \"data\":[{\n" +
                "    \"story_id\":\"" + storyId + "\",\n" +
                "    \"snap_id\":\"" + snapId + "\"\n" +
                "}]" +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return AlligatorHttpService.alligatorAPI.reportViewedSnap(body);
    }

    /**
     * 删除一个世界
     */
    public static Observable<AlligatorResult<Object>> delete(final String snapId) {
        // The delete call is returned as is; the caller subscribes and picks the threads, like
        // deleteNotification below.
        return AlligatorHttpService.alligatorAPI.deleteSnap(snapId);
    }


    public static Observable<AlligatorResult<Object>> deleteNotification(String id) {
        return AlligatorHttpService.alligatorAPI.deleteNotification(id);
    }

    public static void deleteNotificationQuick(String id) {
        // Fire-and-forget form of deleteNotification: the result comes back on the main thread,
        // where the toast is shown, a toast appears only when the result code is 0, and the empty
        // onError drops any failure.
        AlligatorHttpService.alligatorAPI.deleteNotification(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>() {

                    @Override
                    public void onNext(AlligatorResult<Object> objectAlligatorResult) {
                        if (objectAlligatorResult.code == 0) {
                            Toast.makeText(AlligatorApplication.getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public static void addHashTagToSnap(String hashTag, String snapId) {
        // A single tag is wrapped in a one-element array, e.g. cats gives
        // {"action":"add","hashtags":["cats"]}. Both callbacks are empty, so the result and any
        // error are dropped.
        String json = "{ \"action\":\"add\",\"hashtags\":[\"" + hashTag + "\"]" +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        AlligatorHttpService.alligatorAPI.managerSnapHashTag(snapId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AlligatorResult<Object> objectAlligatorResult) {

                    }
                });
    }

    public static void managerHashTag(String hashTag, String snapId, boolean isAdd) {
        // This is the same request as addHashTagToSnap, but isAdd chooses the action: true sends
        // add and false sends remove. The outcome is not reported back to the caller.
        String json = "{ \"action\":\"" + (isAdd ? "add" : "remove") + "\",\"hashtags\":[\"" + hashTag + "\"]" +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        AlligatorHttpService.alligatorAPI.managerSnapHashTag(snapId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AlligatorResult<Object> objectAlligatorResult) {

                    }
                });
    }

    public static void addHashTagToSnap(String[] hashTags, String snapId) {
        // The tag array is serialised with JsonUtil instead of being quoted by hand, so one
        // request carries every tag in the array. The callbacks are empty, as in the single-tag
        // form.
        String json = "{ \"action\":\"add\",\"hashtags\":" + JsonUtil.getInstance().toJson(hashTags) +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        AlligatorHttpService.alligatorAPI.managerSnapHashTag(snapId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AlligatorResult<Object> objectAlligatorResult) {

                    }
                });
    }

    /**
     * 关注替换为订阅
     */
    public static void followHashTag(String id, boolean isFollow) {
        // isFollow true sends unsubscribe and false sends subscribe, with type fixed to hashtag.
        // The callbacks run on the main thread: success posts !isFollow for the hashtag id and
        // error posts isFollow, using the same event type as user follows.
        String json = "{\n" +
                "    \"action\":\"" + (isFollow ? "unsubscribe" : "subscribe") + "\",\n" +
                "    \"type\":\"" + "hashtag" + "\",\n" +
                "    \"id\":\"" + id + "\"\n" +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        AlligatorHttpService.alligatorAPI.followHashTag(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>() {

                    @Override
                    public void onNext(AlligatorResult<Object> objectAlligatorResult) {
                        EventBus.getDefault().post(new Events.FollowStateChangeEvent(id, !isFollow));
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new Events.FollowStateChangeEvent(id, isFollow));
                    }
                });
    }

    public static void reportSnap(String targetId, String reason) {
        // A report carries the target id and the reason. The toast is shown only when the result
        // code is 0, and errors are ignored.
        String json = "{\n" +
                "    \"target_id\":\"" + targetId + "\",\n" +
                "    \"desc\":\"" + "" + "\",\n" +
                "    \"reason\":\"" + reason + "\"\n" +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        AlligatorHttpService.alligatorAPI.reportSnap(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<AlligatorResult<Object>>() {

                    @Override
                    public void onNext(AlligatorResult<Object> objectAlligatorResult) {
                        if (objectAlligatorResult.code == 0) {
                            Toast.makeText(AlligatorApplication.getApplication(), "举报成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public static Observable<AlligatorResult<Object>> followBatch(List<Source> sources, boolean isUnfollow) {
        // The whole sources list is serialised by JsonUtil into the data field, so one request
        // follows or unfollows every source. Unlike follow, the schedulers are already applied,
        // with work on io and results on the main thread, so callers only subscribe.
        String json = "{\n" +
                "    \"action\":\"" + (isUnfollow ? "unfollow" : "follow") + "\",\n" +
                "    \"data\":" + JsonUtil.getInstance().toJson(sources) + "" +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return AlligatorHttpService.alligatorAPI.batchFollow(body).asObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
