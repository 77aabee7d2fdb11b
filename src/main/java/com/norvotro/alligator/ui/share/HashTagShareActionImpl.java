/*
 * Shares one hash tag, decoded from the launching Bundle, either to an external app or to another
 * user. Unlike the bgm action, every app target here uses the generic ShareUtils.shareToWx,
 * shareToQQ and shareToZhihu calls. Each is fed share data built from the hash tag by
 * getShareHashTagData. Each helper's three outcomes are collapsed into one boolean for the
 * caller's callback. shareToUser sends a SendMessageParam carrying hashtag_id, with a text that
 * embeds the tag name after a '#'.
 */
package com.norvotro.alligator.ui.share;

import android.os.Bundle;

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

public class HashTagShareActionImpl extends IShareAction {
    /**
     * Decoded once in the constructor; shareToApp builds share data or a link from it, and
     * shareToUser reads its id and name.
     */
    private final HashTag hashTag;

    HashTagShareActionImpl(Bundle bundle) {
        super(bundle);
        String hashTagString = bundle.getString("hash_tag");
        // The Bundle must hold the hash tag serialized as JSON under the "hash_tag" key, matching
        // HashTag's JSON shape.
        hashTag = JsonUtil.getInstance().fromJsonSafe(hashTagString, HashTag.class);
    }

    @Override
    void report(String reportReason) {
    }

    @Override
    void shareToHashTag(HashTag hashTag) {

    }

    @Override
    void shareToApp(int shareType, Func<Boolean> callback) {
        // A shareType that matches none of the cases falls through silently, and callback is never
        // invoked.
        switch (shareType) {
            case ShareAppAdapter.SHARE_WX:
                // The scene argument separates SHARE_WX from SHARE_WXTL. QQ uses the same split for
                // SHARE_QQ and SHARE_QZONE.
                ShareUtils.shareToWx(ShareUtils.getShareHashTagData(hashTag), WXHelper.SHARE_TO_WX, new WXHelper.CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        // True only on success. Error and cancel map to false, so the adapter's
                        // "shared" state flips only after a confirmed share.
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
                ShareUtils.shareToWx(ShareUtils.getShareHashTagData(hashTag), WXHelper.SHARE_TO_WXTL, new WXHelper.CallBack() {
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
                ShareUtils.shareToQQ(ShareUtils.getShareHashTagData(hashTag), QQHelper.SHARE_TO_QQ, new QQHelper.CallBack() {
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
                ShareUtils.shareToQQ(ShareUtils.getShareHashTagData(hashTag), QQHelper.SHARE_TO_QQ_QZONE, new QQHelper.CallBack() {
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
                // Copy uses getShareLink for the tag, not the share data, and places the link on
                // the clipboard directly.
                CommonUtils.copyToClipboard(ShareUtils.getShareLink(hashTag));
                break;
            case ShareAppAdapter.SHARE_ZHIHU:
                ShareUtils.shareToZhihu(ShareUtils.getShareHashTagData(hashTag), new ZhihuHelper.CallBack() {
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
        // Only the id travels as structured data in hashtag_id. The visible text passed next adds
        // a '#' before the tag name.
        sendMessageParam.hashtag_id = hashTag.getId();
        SendMessageManager.send(sendMessageParam, "这个 #" + hashTag.getName() + " 标签不错哦 \uD83D\uDC49");
    }
}
