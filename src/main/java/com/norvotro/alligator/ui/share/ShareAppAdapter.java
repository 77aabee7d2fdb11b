/*
 * Lists the app share targets in the share sheet and binds each row to an IShareAction.
 * requestData decides which targets appear, and in what order, from the installed apps and the
 * current user's bound accounts. convert draws each row's icon, title and button state, and a row
 * click runs shareAction.shareToApp for that target. On a successful share the target is recorded
 * in sparseArray, the BottomShareAction's bottom button is shown, and the row redraws as shared or
 * copied.
 */
package com.norvotro.alligator.ui.share;

import android.util.SparseBooleanArray;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMvViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.SectionItemLoadAdapter;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.utils.WXHelper;
import com.norvotro.alligator.view.story.sharebottom.BottomShareAction;
import com.norvotro.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

class ShareAppAdapter extends SectionItemLoadAdapter<Integer, BaseMvViewHolder<Integer>> {

    /**
     * These run 0 to 5 in sequence. The same values are the list items, the keys of sparseArray
     * and the shareType handed to IShareAction, so all three must stay in step.
     */
    public static final int SHARE_WX = 0;
    public static final int SHARE_WXTL = 1;
    public static final int SHARE_QQ = SHARE_WXTL + 1;
    public static final int SHARE_QZONE = SHARE_QQ + 1;
    public static final int SHARE_COPY = SHARE_QZONE + 1;
    public static final int SHARE_ZHIHU = SHARE_COPY + 1;

    /**
     * Records targets whose share reported success. get returns false for a missing key, so a row
     * that was never shared shows the plain label. This class only adds entries and never clears
     * them.
     */
    private final SparseBooleanArray sparseArray = new SparseBooleanArray();
    private final BottomShareAction bottomAction;
    /**
     * Supplies both each row's title, through getShareTitle, and the share itself, through
     * shareToApp.
     */
    private IShareAction shareAction;

    public ShareAppAdapter(IShareAction action, BottomShareAction bottomAction) {
        super(R.layout.item_share);
        this.shareAction = action;
        this.bottomAction = bottomAction;
    }

    @Override
    public void convert(BaseMvViewHolder<Integer> viewHolder, Integer item, int layoutPosition) {
        switch (item) {
            case SHARE_WX:
                viewHolder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_share_wechat));
                viewHolder.getTextView(R.id.item_user_name).setText(shareAction.getShareTitle(item));
                // The button text and its selected state both read sparseArray, so the redraw
                // after a success changes the label and the styling together.
                viewHolder.getTextView(R.id.item_btn_send).setText(sparseArray.get(item) ? ResUtils.getString(R.string.shared) : ResUtils.getString(R.string.share));
                viewHolder.getTextView(R.id.item_btn_send).setSelected(sparseArray.get(item));
                break;
            case SHARE_WXTL:
                viewHolder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_share_wechat_moments));
                viewHolder.getTextView(R.id.item_user_name).setText(shareAction.getShareTitle(item));
                viewHolder.getTextView(R.id.item_btn_send).setText(sparseArray.get(item) ? ResUtils.getString(R.string.shared) : ResUtils.getString(R.string.share));
                viewHolder.getTextView(R.id.item_btn_send).setSelected(sparseArray.get(item));
                break;
            case SHARE_QQ:
                viewHolder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.invite_qq));
                viewHolder.getTextView(R.id.item_user_name).setText(shareAction.getShareTitle(item));
                viewHolder.getTextView(R.id.item_btn_send).setText(sparseArray.get(item) ? ResUtils.getString(R.string.shared) : ResUtils.getString(R.string.share));
                viewHolder.getTextView(R.id.item_btn_send).setSelected(sparseArray.get(item));
                break;
            case SHARE_QZONE:
                viewHolder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.share_qzone));
                viewHolder.getTextView(R.id.item_user_name).setText(shareAction.getShareTitle(item));
                viewHolder.getTextView(R.id.item_btn_send).setText(sparseArray.get(item) ? ResUtils.getString(R.string.shared) : ResUtils.getString(R.string.share));
                viewHolder.getTextView(R.id.item_btn_send).setSelected(sparseArray.get(item));
                break;
            case SHARE_COPY:
                viewHolder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_copy_link));
                viewHolder.getTextView(R.id.item_user_name).setText(shareAction.getShareTitle(item));
                // The copy row uses its own copy and copied strings instead of share and shared.
                viewHolder.getTextView(R.id.item_btn_send).setText(ResUtils.getString(sparseArray.get(item) ? R.string.copied : R.string.copy));
                viewHolder.getTextView(R.id.item_btn_send).setSelected(sparseArray.get(item));
                break;
            case SHARE_ZHIHU:
                viewHolder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.share_zhihu));
                viewHolder.getTextView(R.id.item_user_name).setText(shareAction.getShareTitle(item));
                viewHolder.getTextView(R.id.item_btn_send).setText(sparseArray.get(item) ? ResUtils.getString(R.string.shared) : ResUtils.getString(R.string.share));
                viewHolder.getTextView(R.id.item_btn_send).setSelected(sparseArray.get(item));
                break;
        }
        // The listener is rebound on every convert. The captured item is both this row's target
        // and the shareType sent to shareToApp.
        viewHolder.itemView.setOnClickListener(v -> {
            shareAction.shareToApp(item, bool -> {
                // A false result, which covers both error and cancel, leaves the row and the
                // bottom button unchanged.
                if (bool) {
                    sparseArray.put(item, true);
                    bottomAction.showBottomBtn();
                    // getAdapterPosition is read when the callback fires, not the layoutPosition
                    // from binding, so the refresh hits the row's current position.
                    notifyItemChanged(viewHolder.getAdapterPosition());
                }
            });
        });
    }

    /**
     * The WX and QQ pairs are placed first, in an order chosen from account binding. Zhihu and
     * copy are always appended last, whatever is installed.
     */
    static List<Integer> requestData() {
        List<Integer> list = new ArrayList<>();
        List<Integer> qqHeaderList = requestQQHeader();
        List<Integer> wxHeaderList = requestWXHeader();
        // Only a user bound to QQ and not to WX gets QQ first. With both apps installed, that
        // gives [QQ, QZONE, WX, WXTL, ZHIHU, COPY]. A user bound to WX only, to both, or to
        // neither gets [WX, WXTL, QQ, QZONE, ZHIHU, COPY].
        if (AccountStore.getCurrentUser().isBindWx() && !AccountStore.getCurrentUser().isBindQQ()) {
            list.addAll(wxHeaderList);
            list.addAll(qqHeaderList);
        } else if (AccountStore.getCurrentUser().isBindQQ() && !AccountStore.getCurrentUser().isBindWx()) {
            list.addAll(qqHeaderList);
            list.addAll(wxHeaderList);
        } else {
            list.addAll(wxHeaderList);
            list.addAll(qqHeaderList);
        }
        list.add(SHARE_ZHIHU);
        list.add(SHARE_COPY);
        return list;
    }

    static List<Integer> requestQQHeader() {
        List<Integer> headerList = new ArrayList<>();
        // When QQ is not installed the list is empty, and both QQ targets drop out of the sheet.
        // requestWXHeader works the same way for WX and WXTL.
        if (QQHelper.isInstalled()) {
            headerList.add(ShareAppAdapter.SHARE_QQ);
            headerList.add(ShareAppAdapter.SHARE_QZONE);
        }
        return headerList;
    }

    static List<Integer> requestWXHeader() {
        List<Integer> headerList = new ArrayList<>();
        if (WXHelper.isInstalled()) {
            headerList.add(ShareAppAdapter.SHARE_WX);
            headerList.add(ShareAppAdapter.SHARE_WXTL);
        }
        return headerList;
    }
}
