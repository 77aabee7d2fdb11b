/*
 * Carries out the share actions for one snap, read as JSON from the bundle's "snap" key together
 * with "story_id". shareToApp hands the snap to ShareUtils for the WX and QQ targets (two scene
 * constants each), for Zhihu, or for the clipboard. Each SDK's success becomes callback.run(true),
 * and its error or cancel becomes callback.run(false). shareToHashTag, shareToUser and report call
 * the API or the message manager with the snap's id. Both fields are set once in the constructor
 * and read by the actions.
 */
package com.norvotro.alligator.ui.share;

import android.os.Bundle;

import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.alligator.publish.SendMessageManager;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.utils.ActivityStackManager;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.utils.WXHelper;
import com.norvotro.alligator.utils.ZhihuHelper;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.utils.Func;

public class SnapShareActionImpl extends IShareAction {

  private final Snap snap;
  private final String storyId;

  /**
   * shareToHashTag, shareToUser and report call snap.getId(), so they need the "snap" entry to
   * parse into an object.
   */
  public SnapShareActionImpl(Bundle bundle) {
    super(bundle);
    String snapJson = bundle.getString("snap");
    snap = JsonUtil.getInstance().fromJsonSafe(snapJson, Snap.class);
    // storyId goes into every ShareUtils call below, so it becomes part of each link and share
    // payload built here.
    storyId = bundle.getString("story_id");
  }

  @Override
  public void shareToApp(int type, Func<Boolean> callback) {
    // Type codes are the ShareAppAdapter.SHARE_ values. Any other value does nothing.
    switch (type) {
      case ShareAppAdapter.SHARE_WX:
        // SHARE_WX and SHARE_WXTL differ only in the scene constant. Callers get one true or false
        // per attempt, and error and cancel are both reported as false.
        ShareUtils.shareSnapToWx(snap, storyId, WXHelper.SHARE_TO_WX, new WXHelper.CallBack() {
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
      case ShareAppAdapter.SHARE_WXTL:
        ShareUtils.shareSnapToWx(snap, storyId, WXHelper.SHARE_TO_WXTL, new WXHelper.CallBack() {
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
        // The QQ cases mirror the WX ones and pass SHARE_TO_QQ or SHARE_TO_QQ_QZONE.
        ShareUtils.shareSnapToQQ(snap, storyId, QQHelper.SHARE_TO_QQ, new QQHelper.CallBack() {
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
        ShareUtils.shareSnapToQQ(snap, storyId, QQHelper.SHARE_TO_QQ_QZONE, new QQHelper.CallBack() {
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
        // Copying the link never invokes the callback, so callers get no result for SHARE_COPY.
        CommonUtils.copyToClipboard(ShareUtils.getShareLink(snap, storyId));
        break;
      case ShareAppAdapter.SHARE_ZHIHU:
        // Zhihu receives share data prebuilt by getShareSnapData instead of the snap itself.
        ShareUtils.shareToZhihu(ShareUtils.getShareSnapData(snap, storyId), new ZhihuHelper.CallBack() {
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
      default:
        break;
    }
  }

  @Override
  public void shareToHashTag(HashTag tag) {
    // Adds the tag to this snap by the tag's name; nothing is reported back to the caller.
    CommonApi.addHashTagToSnap(tag.getName(), snap.getId());
  }

  @Override
  public void shareToUser(User user) {
    SendMessageParam param = new SendMessageParam();
    // The context is whichever activity is on top of the stack at send time, not one held by this
    // object.
    param.bindContext(ActivityStackManager.getInstance().topActivity());
    param.user = user;
    param.snap_id = snap.getId();
    // One of two fixed message texts is sent, chosen by whether the snap belongs to the current
    // user.
    if (snap.isMe()) {
      SendMessageManager.send(param, "来看看我的即影 \uD83D\uDC49");
    } else {
      SendMessageManager.send(param, "快看看这个即影 \uD83D\uDC49");
    }
  }

  @Override
  public void report(String reason) {
    // The reason is passed as given, together with the snap id.
    CommonApi.reportSnap(snap.getId(), reason);
  }
}
