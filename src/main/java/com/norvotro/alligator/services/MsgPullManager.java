package com.norvotro.alligator.services;

import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Notification;
import com.norvotro.alligator.net.AlligatorHttpService;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class MsgPullManager {

    private final static MsgPullManager instance = new MsgPullManager();

    private String last_notification_id;

    public static MsgPullManager instance() {
        return instance;
    }

    public void fetchUnreadMsg() {
        AlligatorHttpService.alligatorAPI.fetchNewMsg(last_notification_id).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<AlligatorResult<Notification>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(AlligatorResult<Notification> object) {
                if (object.data != null) {
                    dispatchNewMsg(object.data);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void updateLastNotificationId(String notificationId){
        last_notification_id = notificationId;
        UnReadMsgManager.getInstance().clearMsg(UnReadMsgManager.TYPE_NOTIFY);
    }


    private void dispatchNewMsg(Notification result) {
        UnReadMsgManager.getInstance().update(result);
    }

    public void readStatus(){
        String json = "{\n" +
                "    \"notification_id\":\"" + last_notification_id + "\"" +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        AlligatorHttpService.alligatorAPI.readNotification(body).asObservable().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<AlligatorResult<Object>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(AlligatorResult<Object> result) {
                if (result.code == 0){
                    EventBus.getDefault().post(new Events.ClearAllUnReadEvent());
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
