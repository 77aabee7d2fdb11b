/*
 * Base type for the share actions behind the share sheet. create turns a ShareOptions source type
 * into a concrete subclass. Each subclass decodes its own item from the Bundle and implements
 * reporting, hash-tag sharing, app sharing and user sharing. getShareTitle is common code that
 * ShareAppAdapter calls for every row label.
 */
package com.norvotro.alligator.ui.share;

import android.os.Bundle;

import com.norvotro.alligator.R;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.core.utils.Func;
import com.norvotro.core.utils.ResUtils;

public abstract class IShareAction {
    /**
     * The Bundle is not read here. The bgm and hash tag subclasses each read their own key from it
     * in their own constructors.
     */
    IShareAction(Bundle bundle) {
    }

    abstract void report(String reportReason);

    abstract void shareToHashTag(HashTag hashTag);

    /**
     * callback receives true only after the target confirms the share. ShareAppAdapter uses that
     * result to mark the row as shared.
     */
    abstract void shareToApp(int shareType, Func<Boolean> callback);

    abstract void shareToUser(User user);

    /**
     * source is one of the ShareOptions.SHARE_TYPE_ values. Any other value returns null, so
     * callers must check the result.
     */
    public static IShareAction create(int source, Bundle bundle) {
        // Each source value maps to exactly one subclass, and the same Bundle is passed through
        // unchanged.
        switch (source) {
            case ShareOptions.SHARE_TYPE_SNAP:
                return new SnapShareActionImpl(bundle);
            case ShareOptions.SHARE_TYPE_BGM:
                return new BgmShareActionImpl(bundle);
            case ShareOptions.SHARE_TYPE_USER:
                return new UserShareActionImpl(bundle);
            case ShareOptions.SHARE_TYPE_HASH_TAG:
                return new HashTagShareActionImpl(bundle);
        }
        return null;
    }

    String getShareTitle(int shareType) {
        // Maps a ShareAppAdapter constant to a localized string. Any other value returns an empty
        // string, so the row shows a blank title instead of failing.
        switch (shareType) {
            case ShareAppAdapter.SHARE_WX:
                return ResUtils.getString(R.string.share_to_wechat);
            case ShareAppAdapter.SHARE_WXTL:
                return ResUtils.getString(R.string.share_to_wechat_moment);
            case ShareAppAdapter.SHARE_QQ:
                return ResUtils.getString(R.string.share_to_qq);
            case ShareAppAdapter.SHARE_QZONE:
                return ResUtils.getString(R.string.share_to_qzone);
            case ShareAppAdapter.SHARE_COPY:
                return ResUtils.getString(R.string.copy_link);
            case ShareAppAdapter.SHARE_ZHIHU:
                return ResUtils.getString(R.string.share_to_zhihu);
        }
        return "";
    }

}
