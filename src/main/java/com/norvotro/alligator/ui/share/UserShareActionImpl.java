/*
 * Carries out share actions for one user profile. The constructor parses the profile and records
 * once whether it is the current account, and that flag picks the direct-message text in
 * shareToUser. shareToApp uses the same type-code switch as the snap version, but builds every app
 * payload with ShareUtils.getShareUserData(mUser). For SHARE_COPY it copies the profile's link.
 * Direct messages carry the profile id as shared_user_id.
 */
package com.norvotro.alligator.ui.share;

import android.os.Bundle;

import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.publish.SendMessageManager;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.utils.WXHelper;
import com.norvotro.alligator.utils.ZhihuHelper;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.utils.Func;

/**
 * Share actions for a user profile read from bundle key "user". Type codes are the
 * ShareAppAdapter.SHARE_ values, as in SnapShareActionImpl.
 */
public class UserShareActionImpl extends IShareAction {
  private boolean isMe;
  private User mUser;

  /**
   * The constructor is package-private, so only code in this package can create the action.
   */
  UserShareActionImpl(Bundle bundle) {
    super(bundle);
    String userJson = bundle.getString("user");
    mUser = JsonUtil.getInstance().fromJsonSafe(userJson, User.class);
    // The comparison runs once here, so isMe does not follow a later account change. For example,
    // a current id equal to the profile id gives true and the own-profile message.
    // currentAccountId() must be non-null for equals to run.
    isMe = AccountStore.currentAccountId().equals(mUser.getId());
  }

  @Override
  void shareToApp(int type, Func<Boolean> callback) {
    // Any type not listed falls to default, and the callback then never runs.
    switch (type) {
      case ShareAppAdapter.SHARE_WX:
        // Each app target rebuilds the same share data from mUser; only the helper and the scene
        // constant change between cases.
        ShareUtils.shareToWx(ShareUtils.getShareUserData(mUser), WXHelper.SHARE_TO_WX, new WXHelper.CallBack() {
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
        ShareUtils.shareToWx(ShareUtils.getShareUserData(mUser), WXHelper.SHARE_TO_WXTL, new WXHelper.CallBack() {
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
        ShareUtils.shareToQQ(ShareUtils.getShareUserData(mUser), QQHelper.SHARE_TO_QQ, new QQHelper.CallBack() {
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
        ShareUtils.shareToQQ(ShareUtils.getShareUserData(mUser), QQHelper.SHARE_TO_QQ_QZONE, new QQHelper.CallBack() {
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
        // Copy puts the profile link on the clipboard and leaves the callback uncalled, as for
        // snaps.
        CommonUtils.copyToClipboard(ShareUtils.getShareLink(mUser));
        break;
      case ShareAppAdapter.SHARE_ZHIHU:
        ShareUtils.shareToZhihu(ShareUtils.getShareUserData(mUser), new ZhihuHelper.CallBack() {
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
  void shareToHashTag(HashTag tag) {

  }

  @Override
  void shareToUser(User user) {
    SendMessageParam param = new SendMessageParam();
    param.user = user;
    // The profile id goes in shared_user_id and snap_id stays unset, so the message refers to the
    // account.
    param.shared_user_id = mUser.getId();
    // The own-profile text is fixed. For another account, the nickname is inserted between a fixed
    // prefix and the trailing escape.
    if (isMe) {
      SendMessageManager.send(param, "看看我的即影主页 \uD83D\uDC49");
    } else {
      SendMessageManager.send(param, "这个帐号有意思：" + mUser.getNickname() + " \uD83D\uDC49");
    }
  }

  @Override
  void report(String reason) {

  }
}
