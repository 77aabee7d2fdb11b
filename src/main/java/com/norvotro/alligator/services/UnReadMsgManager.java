package com.norvotro.alligator.services;

import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Notification;
import com.norvotro.alligator.net.AlligatorHttpService;

import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class UnReadMsgManager {

    private static final UnReadMsgManager instance = new UnReadMsgManager();

    public static final int TYPE_NOTIFY = 0;
    public static final int TYPE_EXPLORE = 1;

    private Notification notification = new Notification();

    public static UnReadMsgManager getInstance() {
        return instance;
    }

    public int getNewMsgCount() {
        return notification.count;
    }

    public int getActiveCount() {
        return notification.active_count;
    }

    public int getNewUnExploreCount(){
        return notification.explore_user_count;
    }

    public void update(Notification n) {
        if (notification.count != n.count && n.count > 0) {
            EventBus.getDefault().post(new Events.NewUnReadMsgEvent(n.count));
        }
        if (notification.explore_user_count != n.explore_user_count && n.explore_user_count > 0) {
            EventBus.getDefault().postSticky(new Events.NewUnReadExploreUserEvent(n.explore_user_count));
        }
        if (notification.active_count != n.active_count && n.active_count > 0) {
            EventBus.getDefault().postSticky(new Events.NewActiveUserEvent(n.active_count));
        }
        notification = n;
    }

    public void clearMsg(int type) {
        if (type == TYPE_NOTIFY) {
            notification.count = 0;
            EventBus.getDefault().post(new Events.NewUnReadMsgEvent(notification.count));
        }else if (type == TYPE_EXPLORE){
            notification.explore_user_count = 0;
            EventBus.getDefault().post(new Events.NewUnReadExploreUserEvent(notification.explore_user_count));
        }
    }

    public void reset() {
        notification = new Notification();
    }

    public void clearExploreMsg(String userId){
        String json = "{" +
                "    \"id\":\"" + userId + "\"" +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        AlligatorHttpService.alligatorAPI.reportExplore(body).subscribeOn(Schedulers.io()).subscribe(new ObserverAdapter<AlligatorResult<Object>>() {
            @Override
            public void onNext(AlligatorResult<Object> result) {
                clearMsg(TYPE_EXPLORE);
            }

            @Override
            public void onError(Throwable e) {
                clearMsg(TYPE_EXPLORE);
            }
        });
    }
}
