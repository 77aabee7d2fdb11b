/*
 * Shows a bottom dialog of share targets, labeled from R.array.share_app_array. It sends the given
 * ShareData to the chosen target, or the app's own share content when shareData is null. Click
 * positions are fixed: 0 SHARE_TO_WX, 1 SHARE_TO_WXTL, 2 SHARE_TO_QQ, 3 SHARE_TO_QQ_QZONE, 4
 * Zhihu. The string array must list its labels in that same order, or a label will start a
 * different target.
 */
package com.norvotro.alligator.ui.share;

import android.content.Context;

import com.norvotro.alligator.R;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.utils.WXHelper;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.utils.ResUtils;

public class ShareAppActionSheet {

    public static void show(Context context, ShareUtils.ShareData shareData) {
        String[] shareApps = ResUtils.getStringArray(R.array.share_app_array);
        new BottomDialog.Builder(context)
                .items(shareApps)
                .itemClickListener((dialog, which) -> {
                    // A position outside 0–4 matches no case, so the click only dismisses the
                    // dialog.
                    switch (which) {
                        case 0:
                            // A null shareData selects the ShareUtils app-share helpers. Otherwise
                            // the caller's data goes directly to WXHelper or QQHelper.
                            if (shareData == null) {
                                // Every call here passes a null callback, so this sheet never
                                // learns whether the share succeeded.
                                ShareUtils.shareAppToWeixin(WXHelper.SHARE_TO_WX, null);
                            } else {
                                WXHelper.share(shareData, WXHelper.SHARE_TO_WX, null);
                            }
                            break;
                        case 1:
                            if (shareData == null) {
                                ShareUtils.shareAppToWeixin(WXHelper.SHARE_TO_WXTL, null);
                            } else {
                                WXHelper.share(shareData, WXHelper.SHARE_TO_WXTL, null);
                            }
                            break;
                        case 2:
                            if (shareData == null) {
                                ShareUtils.shareAppToQQ(QQHelper.SHARE_TO_QQ, null);
                            } else {
                                QQHelper.share(shareData, QQHelper.SHARE_TO_QQ, null);
                            }
                            break;
                        case 3:
                            if (shareData == null) {
                                ShareUtils.shareAppToQQ(QQHelper.SHARE_TO_QQ_QZONE, null);
                            } else {
                                QQHelper.share(shareData, QQHelper.SHARE_TO_QQ_QZONE, null);
                            }
                            break;
                        case 4:
                            if (shareData == null) {
                                // Zhihu has no app-specific call here. The app case builds app
                                // share data with getShareAppData and reuses shareToZhihu.
                                ShareUtils.shareToZhihu(ShareUtils.getShareAppData(), null);
                            } else {
                                ShareUtils.shareToZhihu(shareData, null);
                            }
                            break;
                    }
                    // The dialog is dismissed after every click, whether or not a share was
                    // started.
                    dialog.dismiss();
                })
                .show();
    }
}
