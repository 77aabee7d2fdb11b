/*
 * Binds a recent-contact row in the share sheet. On the first tap of its send button, it sends the
 * snap to that user as a message, reveals the sheet's bottom button, marks the user as sent and
 * rebinds the row.
 */
package com.norvotro.alligator.view.story.sharebottom;

import android.view.View;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMvViewHolder;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.publish.SendMessageManager;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.view.UserStateAvatar;
import com.norvotro.core.utils.ResUtils;

class UserViewHolder extends BaseMvViewHolder<User> {
  public UserViewHolder(View itemView) {
    super(itemView);
  }

  /**
   * Left empty: rows are bound through the three-argument overload called by the fragment's user
   * adapter.
   */
  @Override
  protected void convert(User item) {
  }

  protected void convert(User user,
      Snap snap,
      BottomShareAction action) {
    ((UserStateAvatar) getView(R.id.item_user_avatar)).bindUser(user);
    getTextView(R.id.item_user_name).setText(user.getNickname());
    getTextView(R.id.item_user_desc).setText(R.string.recent_contacts);
    getTextView(R.id.item_btn_send).setText(ResUtils.getString(R.string.send));
    // user.isSend drives both the label and the selected state, so rows already sent to show the
    // sent look.
    getTextView(R.id.item_btn_send).setText(ResUtils.getString(user.isSend ? R.string.sended : R.string.send));
    getTextView(R.id.item_btn_send).setSelected(user.isSend);
    getTextView(R.id.item_btn_send).setOnClickListener(v -> {
      // Users already marked as sent are ignored, so a second tap on this row does not send the
      // snap again.
      if (user.isSend) {
        return;
      }

      SendMessageParam param = new SendMessageParam();
      param.bindContext(getContext());
      param.user = user;
      param.snap_id = snap.getId();
      // The message text depends on whether the snap belongs to the current user.
      if (snap.isMe()) {
        SendMessageManager.send(param, "来看看我的即影 \ud83d\udc49");
      } else {
        SendMessageManager.send(param, "快看看这个即影 \ud83d\udc49");
      }
      action.showBottomBtn();
      user.isSend = true;
      // The flag is set before the rebind so convert shows the sent label and ignores further
      // taps.
      getAdapter().notifyItemChanged(getAdapterPosition());
    });
  }
}
