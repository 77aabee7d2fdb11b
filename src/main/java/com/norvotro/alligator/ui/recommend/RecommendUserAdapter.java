/*
 * Binds RecommendItem rows to layouts. Section titles use the header layout passed to the super
 * constructor and get their text in convertHead; user, invite and empty rows use the layouts
 * registered per type. Invite rows get a button that shares the app to the target named by their
 * action field. User rows bind avatar, name, reason and follow button, and register the delete
 * button as a child click that the activity handles.
 */
package com.norvotro.alligator.ui.recommend;

import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseSectionMultiItemQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.utils.WXHelper;
import com.norvotro.alligator.view.FollowButton;
import com.norvotro.alligator.view.UserStateAvatar;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

class RecommendUserAdapter extends BaseSectionMultiItemQuickAdapter<RecommendItem, BaseViewHolder> {

    public RecommendUserAdapter() {
        // Data starts out null; the activity supplies rows through setNewData.
        super(R.layout.layout_recommend_header, null);
        addItemType(RecommendItem.TYPE_USER, R.layout.item_recommend_user);
        addItemType(RecommendItem.TYPE_HEADER, R.layout.item_recommend_invite);
        addItemType(RecommendItem.TYPE_EMPTY, R.layout.item_recommend_empty);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, RecommendItem item) {
        // The header layout's root must be a TextView, since itemView is cast to one directly.
        TextView itemView = (TextView) helper.itemView;
        itemView.setText(item.header);
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder deHolder = super.onCreateDefViewHolder(parent, viewType);
        // The empty row fills the parent's current height minus 209dp. For example, a parent
        // 1920px high at density 3 gives 1920 - 627 = 1293px.
        if (viewType == RecommendItem.TYPE_EMPTY)
            deHolder.itemView.getLayoutParams().height = parent.getHeight() - STools.dip2px(209);
        return deHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendItem item) {
        switch (item.getItemType()) {
            case RecommendItem.TYPE_HEADER:
                helper.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(item.icon));
                helper.getTextView(R.id.item_user_name).setText(item.msg);
                helper.getTextView(R.id.item_btn_follow).setText(ResUtils.getString(R.string.invite));
                // The listener is set on every bind, which replaces the one left by the row this
                // recycled holder showed before. A click therefore always uses the current item's
                // action.
                helper.getTextView(R.id.item_btn_follow).setOnClickListener(v -> {
                    switch (item.action) {
                        case RecommendItem.ACTION_WEIXIN:
                            ShareUtils.shareAppToWeixin(WXHelper.SHARE_TO_WX, null);
                            break;
                        case RecommendItem.ACTION_WEIXIN_TL:
                            ShareUtils.shareAppToWeixin(WXHelper.SHARE_TO_WXTL, null);
                            break;
                        case RecommendItem.ACTION_QQ:
                            ShareUtils.shareAppToQQ(QQHelper.SHARE_TO_QQ, null);
                            break;
                        case RecommendItem.ACTION_QQ_QZONE:
                            ShareUtils.shareAppToQQ(QQHelper.SHARE_TO_QQ_QZONE, null);
                            break;
                        case RecommendItem.ACTION_ZHIHU:
                            // Zhihu takes share data from getShareAppData instead of a target
                            // constant.
                            ShareUtils.shareToZhihu(ShareUtils.getShareAppData(), null);
                            break;
                    }
                });
                break;
            case RecommendItem.TYPE_USER:
                ((UserStateAvatar) helper.getView(R.id.item_user_avatar)).bindUser(item.t.getUser());
                helper.getTextView(R.id.item_user_name).setText(item.t.getUser().getNickname());
                helper.getTextView(R.id.item_user_desc).setText(item.t.getReason());
                ((FollowButton) helper.getView(R.id.item_btn_follow)).bindUser(item.t.getUser());
                // item_delete reports through the adapter's child-click listener, where the
                // activity deletes the row.
                helper.addOnClickListener(R.id.item_delete);
                break;
        }
    }
}
