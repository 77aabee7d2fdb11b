/*
 * Binds each User row of the share list and sends the share when its button is tapped. The send
 * button's text and selected state follow the user's isSend flag. The click handler sets that flag
 * on the model itself, so a tapped row still shows as sent after it is rebound, and later taps do
 * nothing. Each accepted tap calls shareAction.shareToUser and bottomAction.showBottomBtn.
 */
package com.norvotro.alligator.ui.share;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMvViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.SectionItemLoadAdapter;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.view.UserStateAvatar;
import com.norvotro.alligator.view.story.sharebottom.BottomShareAction;
import com.norvotro.core.utils.ResUtils;

public class ShareUserAdapter extends SectionItemLoadAdapter<User, BaseMvViewHolder<User>> {
    private final IShareAction shareAction;
    private final BottomShareAction bottomAction;

    public ShareUserAdapter(IShareAction shareAction, BottomShareAction bottomShareAction) {
        super(R.layout.item_share_user);
        this.shareAction = shareAction;
        this.bottomAction = bottomShareAction;
    }

    @Override
    public void convert(final BaseMvViewHolder<User> holder, final User user, int position) {
        UserStateAvatar userStateAvatar = holder.getView(R.id.item_user_avatar);
        userStateAvatar.bindUser(user);
        holder.getTextView(R.id.item_user_name).setText(user.getNickname());
        holder.getTextView(R.id.item_user_desc).setText(R.string.recent_contacts);
        holder.getTextView(R.id.item_btn_send).setText(ResUtils.getString(R.string.send));
        // Text and selected state are both taken from isSend on every bind, so a recycled holder
        // never keeps a previous user's state.
        holder.getTextView(R.id.item_btn_send).setText(ResUtils.getString(user.isSend ? R.string.sended : R.string.send));
        holder.getTextView(R.id.item_btn_send).setSelected(user.isSend);
        holder.getTextView(R.id.item_btn_send).setOnClickListener(v -> {
            if (user.isSend) return;
            shareAction.shareToUser(user);
            // The flag is set before notifyItemChanged so that the rebind of this row shows the
            // sent text and selection.
            user.isSend = true;
            // getAdapterPosition is read at click time instead of the captured position, which may
            // be stale if rows have moved since binding.
            notifyItemChanged(holder.getAdapterPosition());
            bottomAction.showBottomBtn();
        });
    }
}
