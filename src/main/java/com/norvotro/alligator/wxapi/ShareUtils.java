/*
 * Builds share payloads (title, description, link, image) for the app invite, snaps, background
 * music, users and hashtags, and hands them to the WeChat, QQ or Zhihu helpers. Each getShare*Data
 * method returns a fresh ShareData. The share* methods pass that payload to a helper with a target
 * type and an optional callback, and getShareLink keeps only its url. Most builders read the
 * signed-in account from AccountStore, so an account must be present before they are called.
 * shareByUri fills the same fields from a deep-link query instead.
 */
package com.norvotro.alligator.wxapi;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.ui.share.ShareAppActionSheet;
import com.norvotro.alligator.utils.ActivityStackManager;
import com.norvotro.alligator.utils.AppMD5Util;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.utils.WXHelper;
import com.norvotro.alligator.utils.ZhihuHelper;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * @desc 分享工具类
 */

public class ShareUtils {
    /**
     * Target codes per platform: the QQ and WeChat values both use 0 and 1, so a code only has
     * meaning together with the helper it is passed to.
     */
    public static final int SHARE_TO_QQ = 0;
    public static final int SHARE_TO_QZONE = 1;
    public static final int SHARE_TO_WX = 0;
    public static final int SHARE_TO_WXTL = 1;

    /**
     * Mutable carrier filled by the builders below; Serializable, so it can travel in an Intent or
     * Bundle. Any field may stay null, such as image in shareByUri.
     */
    public static class ShareData implements Serializable {
        public String title;
        public String desc;
        public String url;
        public String image;
    }

    /**
     * Reads the query keys platform, title, description, url and avatar. Example:
     * platform=wechat&avatar=1 shares to a WeChat chat with the current user's avatar as the
     * image. Any avatar value other than 1 leaves image null, and an unknown or missing platform
     * does nothing.
     */
    public static void shareByUri(Uri uri) {
        String platform = uri.getQueryParameter("platform");
        ShareData shareData = new ShareData();
        shareData.title = uri.getQueryParameter("title");
        shareData.desc = uri.getQueryParameter("description");
        shareData.url =  uri.getQueryParameter("url");

        String sharedImage = uri.getQueryParameter("avatar");
        if("1".equals(sharedImage)){
            shareData.image = AccountStore.getCurrentUser().getAvatar_url();
        }else if("2".equals(sharedImage)){
        }

        if("qq".equals(platform)){
            QQHelper.share(shareData, SHARE_TO_QQ, null);
        }else if("wechat".equals(platform)){
            WXHelper.share(shareData, SHARE_TO_WX, null);
        }else if("actionSheet".equals(platform)){
            // The action sheet needs a live Activity; if the stack has none, the share is dropped
            // without notice.
            Activity activity = ActivityStackManager.getInstance().topActivity();
            if(activity != null){
                ShareAppActionSheet.show(activity, shareData);
            }
        }
    }

    /**
     * 分享app
     */
    public static void shareAppToWeixin(@WXHelper.Type int type, @Nullable WXHelper.CallBack callBack) {
        // getShareAppData runs on every call, so the invite link's expiry and signature are
        // recomputed each time.
        WXHelper.share(getShareAppData(), type, callBack);
    }

    public static void shareAppToQQ(@QQHelper.Type int type, @Nullable QQHelper.CallBack callBack) {
        QQHelper.share(getShareAppData(), type, callBack);
    }

    /**
     * 分享snap
     */
    public static void shareSnapToWx(Snap snap, String shareUserId, @WXHelper.Type int type, @Nullable WXHelper.CallBack callBack) {
        WXHelper.share(getShareSnapData(snap, shareUserId), type, callBack);
    }

    /** To a WeChat chat, with no callback. */
    public static void shareSnapToWx(Snap snap, String shareUserId) {
        shareSnapToWx(snap, shareUserId, WXHelper.SHARE_TO_WX, null);
    }

    /** To the WeChat timeline, with no callback. */
    public static void shareSnapToWxTl(Snap snap, String shareUserId) {
        shareSnapToWx(snap, shareUserId, WXHelper.SHARE_TO_WXTL, null);
    }

    public static void shareSnapToQQ(Snap snap, String shareUserId, @QQHelper.Type int type, @Nullable QQHelper.CallBack callBack) {
        QQHelper.share(getShareSnapData(snap, shareUserId), type, callBack);
    }

    public static void shareBgmToWx(Bgm bgm, @WXHelper.Type int type, @Nullable WXHelper.CallBack callBack) {
        WXHelper.share(getShareBgmData(bgm), type, callBack);
    }

    public static void shareToWx(ShareData shareData, @WXHelper.Type int type, @Nullable WXHelper.CallBack callBack) {
        WXHelper.share(shareData, type, callBack);
    }

    public static void shareToQQ(ShareData shareData, @QQHelper.Type int type, @Nullable QQHelper.CallBack callBack) {
        QQHelper.share(shareData, type, callBack);
    }

    public static void shareBgmToQQ(Bgm bgm, @QQHelper.Type int type, @Nullable QQHelper.CallBack callBack){
        QQHelper.share(getShareBgmData(bgm), type, callBack);
    }

    public static void shareToZhihu(ShareData shareData, @Nullable ZhihuHelper.CallBack callBack){
          ZhihuHelper.share(shareData, callBack);
    }

    /**
     * Each getShareLink overload builds the full payload and keeps only its url, so it depends on
     * the same account state as the builder it calls.
     */
    public static String getShareLink(Snap snap, String shareUserId) {
        return getShareSnapData(snap, shareUserId).url;
    }

    public static String getShareLink(User user) {
        return getShareUserData(user).url;
    }

    public static String getShareLink(HashTag hashTag) {
        return getShareHashTagData(hashTag).url;
    }

    public static ShareData getShareHashTagData(HashTag hashTag) {
        ShareData shareData = new ShareData();
        // Unlike the other builders, this one needs no signed-in account.
        shareData.url = String.format("https://share.example/hashtag/%s", hashTag.getId());
        shareData.title = "这个 #" + hashTag.getName() + " 标签不错哦 \uD83D\uDC49";
        shareData.desc = "来自即影，记录分享生活日常，简单好用的日常生活摄录机。";
        shareData.image = hashTag.getAvatar_url();
        return shareData;
    }

    public static ShareData getShareUserData(User user) {
        ShareData shareData = new ShareData();
        shareData.url = String.format("https://share.example/user/%s", user.getId());
        // Your own profile gets a first-person title and any other user gets a title with their
        // name; equals is called on the current account id, so that id must be set.
        if (AccountStore.currentAccountId().equals(user.getId())) {
            shareData.title = "看看我的即影主页 \uD83D\uDC49";
        } else {
            shareData.title = "给你看看这个人：" + user.getName() + " \uD83D\uDC49";
        }
        shareData.desc = "来自即影，记录分享生活日常，简单好用的日常生活摄录机。";
        shareData.image = user.getAvatar_url();
        return shareData;
    }

    public static String getBgmShareLink(Bgm bgm) {
        return getShareBgmData(bgm).url;
    }

    /**
     * The invite link packs user id, avatar url, URL-encoded nickname, share image url, expiry t
     * and signature m into one query string, then Base64-encodes it into a single m parameter.
     */
    public static ShareData getShareAppData() {
        ShareData shareData = new ShareData();
        String s_userId = AccountStore.currentAccountId();
        String avatarUrl = (AccountStore.getCurrentUser().getAvatar_url());
        // Only the nickname is URL-encoded, so an & or = inside it cannot split the query fields.
        String nickname = URLEncoder.encode(AccountStore.getCurrentUser().getNickname());
        String shareImgUrl = AccountStore.getCurrentUser().getAvatar_url();
        // Expiry in Unix seconds, one week ahead: at now = 1,000,000,000 s, t = 1,000,000,000 +
        // 604,800 = 1,000,604,800.
        String t = "" + (System.currentTimeMillis() / 1000 + 7 * 24 * 60 * 60);
        // MD5 of the account id, then t, then the literal 1, joined with no separator, so changing
        // the order or the suffix changes every signature.
        String m = AppMD5Util.getMD5(AccountStore.currentAccountId() + t + "1");
        // URL_SAFE swaps + and / for - and _, and NO_WRAP drops line breaks, so the encoded block
        // can sit in a query parameter without escaping.
        String url = "https://share.example/invite-friend?m=" + Base64.encodeToString(("userId=" + s_userId + "&avatarUrl=" + avatarUrl + "&nickname=" + nickname + "&shareImgUrl=" + shareImgUrl + "&t=" + t + "&m=" + m).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        shareData.url = url;
        shareData.title = "添加我为即影好友";
        shareData.desc = "每一个细碎的日常都有可能成为来日珍视的个人回忆。即影，你的日常摄像机。";
        shareData.image = AccountStore.getCurrentUser().getAvatar_url();
        return shareData;
    }

    public static ShareData getShareSnapData(Snap snap, String shareUserId) {
        ShareData shareData = new ShareData();

        StringBuilder sb_a = new StringBuilder();
        sb_a.append("userId=");
        sb_a.append(snap.getAuthor() != null ? snap.getAuthor().getUser_id() : "");
        sb_a.append("shareId=");
        sb_a.append(AccountStore.currentAccountId());
        sb_a.append("&t=");
        String t = "" + (System.currentTimeMillis() / 1000 + 7 * 24 * 60 * 60);
        sb_a.append(t);
        sb_a.append("&shareImgUrl=");
        sb_a.append(snap.getThumbnail());

        // The path owner falls back in order: shareUserId if non-empty, else the snap author's id,
        // else the current account. Example: shareUserId empty, author id u7 and snap id s3 give
        // the story path u7 with snap=s3.
        String url = String.format("https://share.example/story/%s?snap=%s",
                TextUtils.isEmpty(shareUserId) ? (snap.getAuthor() != null ? snap.getAuthor().getId() : AccountStore.currentAccountId()) :
                        shareUserId, snap.getId());
        shareData.url = url;
        // A null author counts as someone else's snap and gets the third-person title.
        if (snap.getAuthor() != null && AccountStore.currentAccountId().equals(snap.getAuthor().getId())) {
            shareData.title = "来看看我的即影\uD83D\uDC49";
        } else {
            shareData.title = "快看看这个即影\uD83D\uDC49";
        }
        shareData.desc = "来自即影，记录分享生活日常，简单好用的日常生活摄录机。";
        shareData.image = snap.getThumbnail();
        return shareData;
    }

    public static ShareData getShareBgmData(Bgm bgm) {
        ShareData shareData = new ShareData();

        StringBuilder sb_a = new StringBuilder();
        sb_a.append("userId=");
        sb_a.append(AccountStore.currentAccountId());
        sb_a.append("shareId=");
        sb_a.append(AccountStore.currentAccountId());
        sb_a.append("&t=");
        String t = "" + (System.currentTimeMillis() / 1000 + 7 * 24 * 60 * 60);
        sb_a.append(t);
        sb_a.append("&shareImgUrl=");
        sb_a.append(bgm.getAvatar_url());

        // The link uses only the music id; the title embeds its name and the image is its avatar
        // url.
        String url = String.format("https://share.example/bgm/%s", bgm.getId());
        shareData.url = url;
        shareData.title = "这个音乐 " + bgm.getName() + " 不错哦\uD83D\uDC49";
        shareData.desc = "来自即影，记录分享生活日常，简单好用的日常生活摄录机。";
        shareData.image = bgm.getAvatar_url();
        return shareData;
    }
}
