// Stand-in for the WeChat app on the device (package com.tencent.mm; not to be had here), as the
// served WeChat SDK talks to it. The SDK sends a request by starting WeChat's entry activity;
// WeChat answers by starting the asking app's .wxapi.WXEntryActivity with the answer, which the
// SDK's handleIntent reads. answerAuth builds that answer to a sign-in (SendAuth) request for one
// signed-in WeChat user, answerShare the answer to a share (SendMessageToWX), which it keeps in
// shared(). The SDK only talks to a WeChat installed with WeChat's signing certificate: SIGNATURE
// is that certificate, as the SDK checks it.
package com.tencent.mm;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public final class WeChatApp {

    public static final String PACKAGE_NAME = "com.tencent.mm";
    /** WeChat's signing certificate (android.content.pm.Signature chars) */
    public static final String SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private final String user;
    private final List<SendMessageToWX.Req> shared = new ArrayList<>();

    /** WeChat with this WeChat user signed in. */
    public WeChatApp(String user) {
        this.user = user;
    }

    /**
     * WeChat's answer to the sign-in request that the SDK started: errCode is
     * BaseResp.ErrCode.ERR_OK (the user agrees: the answer carries an auth code, one per user and
     * app), ERR_AUTH_DENIED or ERR_USER_CANCEL. Returns the Intent WeChat starts with it.
     */
    public Intent answerAuth(Context context, Intent request, int errCode) {
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        String appId = Uri.parse(request.getStringExtra("_mmessage_content")).getQueryParameter("appid");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.transaction = req.transaction;
        resp.state = req.state;
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            resp.code = appId + ":" + user;
        }
        return answer(context, request, resp);
    }

    /**
     * WeChat's answer to the share request that the SDK started: errCode is
     * BaseResp.ErrCode.ERR_OK (the user sends the message, which shared() keeps) or
     * ERR_USER_CANCEL. Returns the Intent WeChat starts with it.
     */
    public Intent answerShare(Context context, Intent request, int errCode) {
        SendMessageToWX.Req req = new SendMessageToWX.Req(request.getExtras());
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            shared.add(req);
        }
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = req.transaction;
        return answer(context, request, resp);
    }

    /** The messages shared through this WeChat, in order: each one's scene and message (title, link). */
    public List<SendMessageToWX.Req> shared() {
        return shared;
    }

    /** Sends the answer to the request back to the app that asked; returns the Intent that carries it. */
    private static Intent answer(Context context, Intent request, BaseResp resp) {
        String appId = Uri.parse(request.getStringExtra("_mmessage_content")).getQueryParameter("appid");
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getStringExtra("_mmessage_appPackage");
        args.content = "weixin://sendresp?appid=" + appId;
        args.bundle = answer;
        args.launchMode = ConstantsAPI.LaunchApplication.LAUNCH_MODE_USING_START_ACTIVITY;
        Sender wechat = new Sender(context);
        MMessageActV2.send(wechat, args);
        return wechat.sent;
    }

    /** WeChat's side of the SDK's channel: its package name, and what it starts. */
    private static final class Sender extends ContextWrapper {
        Intent sent;

        Sender(Context base) {
            super(base);
        }

        @Override
        public String getPackageName() {
            return PACKAGE_NAME;
        }

        @Override
        public void startActivity(Intent intent) {
            sent = intent;
        }
    }
}
