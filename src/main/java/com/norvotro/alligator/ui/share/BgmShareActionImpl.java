/*
 * Shares one bgm, decoded from the launching Bundle, either to an external app or to another user.
 * The constructor parses the JSON under the "bgm" key once. shareToApp then sends the chosen
 * ShareAppAdapter type to the matching ShareUtils helper. It folds each helper's success, error or
 * cancel into a single boolean for the caller's callback. shareToUser builds a SendMessageParam
 * with the recipient and the bgm id, and hands it to SendMessageManager with a message text that
 * includes the bgm name.
 */
package com.norvotro.alligator.ui.share;

import android.os.Bundle;

import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.publish.SendMessageManager;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.utils.WXHelper;
import com.norvotro.alligator.utils.ZhihuHelper;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.utils.Func;

public class BgmShareActionImpl extends IShareAction {
    /**
     * Set once in the constructor and read by both share paths: shareToApp passes the whole object
     * to ShareUtils, and shareToUser reads its id and name.
     */
    private final Bgm bgm;

    BgmShareActionImpl(Bundle bundle) {
        super(bundle);
        String bgmString = bundle.getString("bgm");
        // The Bundle must carry the bgm as JSON under the "bgm" key, so whoever fills the Bundle
        // has to use the same key and Bgm's JSON shape.
        bgm = JsonUtil.getInstance().fromJsonSafe(bgmString, Bgm.class);
    }

    @Override
    void report(String reportReason) {
    }

    @Override
    void shareToHashTag(HashTag hashTag) {

    }

    @Override
    void shareToApp(int shareType, Func<Boolean> callback) {
        // The switch has no default branch, so a shareType outside the six ShareAppAdapter
        // constants does nothing and callback is never run.
        switch (shareType) {
            case ShareAppAdapter.SHARE_WX:
                // SHARE_WX and SHARE_WXTL call the same helper, and the scene argument picks
                // between those two targets. QQ and QZONE follow the same split.
                ShareUtils.shareBgmToWx(bgm, WXHelper.SHARE_TO_WX, new WXHelper.CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        // Only onSuccess reports true. Error and cancel both report false, so the
                        // caller cannot tell a failed share from one the user backed out of.
                        callback.run(true);
                    }

                    @Override
                    public void onError(String s) {
                        callback.run(false);
                    }

                    @Override
                    public void onCancel() {
                        callback.run(false);
                    }
                });
                break;
            case ShareAppAdapter.SHARE_WXTL:
                ShareUtils.shareBgmToWx(bgm, WXHelper.SHARE_TO_WXTL, new WXHelper.CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        callback.run(true);
                    }

                    @Override
                    public void onError(String s) {
                        callback.run(false);
                    }

                    @Override
                    public void onCancel() {
                        callback.run(false);
                    }
                });
                break;
            case ShareAppAdapter.SHARE_QQ:
                ShareUtils.shareBgmToQQ(bgm, QQHelper.SHARE_TO_QQ, new QQHelper.CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        callback.run(true);
                    }

                    @Override
                    public void onError(String s) {
                        callback.run(false);
                    }

                    @Override
                    public void onCancel() {
                        callback.run(false);
                    }
                });
                break;
            case ShareAppAdapter.SHARE_QZONE:
                ShareUtils.shareBgmToQQ(bgm, QQHelper.SHARE_TO_QQ_QZONE, new QQHelper.CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        callback.run(true);
                    }

                    @Override
                    public void onError(String s) {
                        callback.run(false);
                    }

                    @Override
                    public void onCancel() {
                        callback.run(false);
                    }
                });
                break;
            case ShareAppAdapter.SHARE_COPY:
                // Copy builds its link with getBgmShareLink and writes it straight to the
                // clipboard, without going through any share helper or callback object.
                CommonUtils.copyToClipboard(ShareUtils.getBgmShareLink(bgm));
                break;
            case ShareAppAdapter.SHARE_ZHIHU:
                // Zhihu has no bgm-specific helper. It takes generic share data built from the bgm
                // and has no scene variant.
                ShareUtils.shareToZhihu(ShareUtils.getShareBgmData(bgm), new ZhihuHelper.CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        callback.run(true);
                    }

                    @Override
                    public void onError(String s) {
                        callback.run(false);
                    }

                    @Override
                    public void onCancel() {
                        callback.run(false);
                    }
                });
                break;
        }
    }

    @Override
    void shareToUser(User user) {
        SendMessageParam sendMessageParam = new SendMessageParam();
        sendMessageParam.user = user;
        // The bgm is attached to the message by id through bgm_id. The text passed to send is the
        // readable part, built around bgm.getName().
        sendMessageParam.bgm_id = bgm.getId();
        SendMessageManager.send(sendMessageParam, "这个音乐 " + bgm.getName() + " 不错哦 \uD83D\uDC49");
    }
}
