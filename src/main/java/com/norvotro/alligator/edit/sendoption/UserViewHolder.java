/*
 * Binds one user row to the avatar, nickname, bio and a radio button that shows isSend. Tapping
 * the row flips isSend, updates the radio, and hands the user to
 * SendOptionsBottomFragment.addUser, which adds the user to or removes them from the selection
 * list.
 */
package com.norvotro.alligator.edit.sendoption;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMvViewHolder;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.view.UserStateAvatar;

class UserViewHolder extends BaseMvViewHolder<User> {

    public UserViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Left empty; the user section adapter calls the two-argument form so that taps can reach the
     * fragment.
     */
    @Override
    protected void convert(User item) {

    }

    protected void convert(User item, SendOptionsBottomFragment fragment) {
        UserStateAvatar userStateAvatar = getView(R.id.item_user_avatar);
        userStateAvatar.bindUser(item);
        getTextView(R.id.item_user_name).setText(item.getNickname());
        getTextView(R.id.item_user_desc).setText(item.getBio());
        AppCompatRadioButton radioButton = getView(R.id.item_radio);
        radioButton.setChecked(item.isSend);

        // isSend flips before addUser runs, because addUser chooses between add and remove from
        // the new value.
        itemView.setOnClickListener(v->{
            item.isSend = !item.isSend;
            radioButton.setChecked(item.isSend);
            fragment.addUser(item);
        });
    }
}
