/*
 * Sets up push delivery and reports the device to the backend through static calls. init registers
 * the cloud ID and push SDKs and, once a cloud ID exists, starts three push channels and binds the
 * device. initByDevice, called from HomeActivity.onCreate, checks for a newer build and requests a
 * location whose callback uploads device details. Every request runs on the io scheduler and
 * answers on the main thread, and failures are dropped without notice. A newer build is announced
 * through a sticky HasNewVersionEvent.
 */
package com.norvotro.alligator;

import android.content.Context;
import android.os.Build;

import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.ApkVersionInfo;
import com.norvotro.alligator.model.DeviceReportInfo;
import com.norvotro.alligator.model.LocationInfo;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.push.AlligatorPushReceiver;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.DeviceUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.utils.LogUtils;
import com.zhihu.android.cloudid.CloudIDHelper;
import com.zhihu.android.cloudid.utils.IDResultInterface;
import com.zhihu.android.push.PushAPI;
import com.zhihu.android.push.getui.GetuiPush;
import com.zhihu.android.push.hwpush.HuaweiPush;
import com.zhihu.android.push.mipush.MIPush;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class OpenApp {

    /**
     * The same id and key initialise both SDKs, and the id is also sent as app_id in bindPush.
     */
    private static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    private static final String PUSH_KEY = "YOUR_PUSH_KEY";

    public static void init(Context context) {
        initPush(context);
    }

    static void initByDevice() {
        checkVersion();
        // If the location request throws, the exception is ignored and no device report is sent;
        // the version check has already gone out.
        try {
            DeviceUtils.requestLocation(AlligatorApplication.getApplication(),
                    OpenApp::uploadDeviceInfo);
        } catch (Exception ignored) {
        }
    }

    /**
     * 上传设备信息
     */
    private static void uploadDeviceInfo(double[] latLon) {
        // latLon is null when no location is known; otherwise index 0 is latitude and index 1 is
        // longitude, narrowed to float.
        DeviceReportInfo reportInfo = new DeviceReportInfo();
        reportInfo.setAppId(DeviceReportInfo.requestAlligatorId());
        reportInfo.setAlligatorId(80509);
        reportInfo.setPlatform("Android");
        reportInfo.setLang(DeviceUtils.getLang());
        reportInfo.setChannel("tencent");
        reportInfo.setSystemVersion(Build.VERSION.RELEASE);
        reportInfo.setAppVersion("1.3.1");
        // The same build number that checkVersion sends to the server.
        reportInfo.setBuildNumber("32");
        if (latLon != null) {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setLatitude((float) latLon[0]);
            locationInfo.setLongitude((float) latLon[1]);
            reportInfo.setLocation(locationInfo);
        }
        reportInfo.setResolution(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
        reportInfo.setNetwork(DeviceUtils.getNetworkType(AlligatorApplication.getApplication()));
        reportInfo.setDeviceModel(Build.MODEL);
        reportInfo.setTimeZone(DeviceUtils.getCurrentTimeZone());
        reportInfo.setDeviceUdid(DeviceUtils.getUniqueId(AlligatorApplication.getApplication()));
        reportInfo.setUserId(AccountStore.currentAccountId());

        // The report is serialized with JsonUtil into a UTF-8 JSON body; only a success is logged.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtil.getInstance().toJson(reportInfo));
        AlligatorHttpService.alligatorAPI
                .reportDeviceInfo(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AlligatorResult<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AlligatorResult<Object> objectAlligatorResult) {
                        LogUtils.d("上传设备信息成功");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static void initPush(Context context) {
        // Both SDKs are initialised before the cloud ID lookup, which the push channels depend on.
        CloudIDHelper.getInstance().init(context, PUSH_APP_ID, PUSH_KEY, false);
        PushAPI.getInstance().init(PUSH_APP_ID, PUSH_KEY, new AlligatorPushReceiver());
        // Push channels start only when a cloud ID already exists; a missing ID or an error leaves
        // push off.
        CloudIDHelper.getInstance().getNotUpdateCloudId(context, new IDResultInterface() {
            @Override
            public void onCloudIDExist(String cloudId) {
                PushAPI.getInstance().startPush(context, new GetuiPush());
                PushAPI.getInstance().startPush(context, new HuaweiPush());
                PushAPI.getInstance().startPush(context, new MIPush());
                // Binding runs after all three channels have been started, using the cloud ID that
                // now exists.
                bindPush();
            }

            @Override
            public void onCloudIDNotExist() {

            }
        }, throwable -> {

        });
    }

    private static void bindPush() {
        // Built by concatenation: for a cloud ID abc the body is
        // {"app_id":PUSH_APP_ID,"device_udid":"abc","platform":"Android"}.
        String jsonData = "{\n" +
                "    \"app_id\":\"" + PUSH_APP_ID + "\",\n" +
                "    \"device_udid\":\"" + CloudIDHelper.getInstance().getCloudId(AlligatorApplication.getApplication()) + "\",\n" +
                "    \"platform\":\"Android\"\n" +
                "}";

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        AlligatorHttpService.alligatorAPI
                .bindDevice(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AlligatorResult<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AlligatorResult<Object> objectAlligatorResult) {
                        LogUtils.d("绑定成功");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static void checkVersion() {
        // Sends build "32" and platform "Android"; the server answers whether a newer build
        // exists.
        AlligatorHttpService.alligatorAPI
                .checkNewVersion("32", "Android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AlligatorResult<ApkVersionInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AlligatorResult<ApkVersionInfo> objectAlligatorResult) {
                        // An event is posted only when data is present and reports a new build;
                        // postSticky also keeps it in EventBus after delivery to
                        // HomeActivity.onMessageEvent.
                        if (objectAlligatorResult.data != null
                                && objectAlligatorResult.data.isHasNew()) {
                            EventBus.getDefault().postSticky(
                                    new Events.HasNewVersionEvent(objectAlligatorResult.data.getApp()));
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
