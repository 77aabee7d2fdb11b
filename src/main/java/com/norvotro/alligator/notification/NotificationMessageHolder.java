/*
 * Renders one notification row of the message view type and handles a tap on it. convert sets the
 * text, sender avatar, first snap's cover and first attachment's image, and sets or clears each
 * click listener so a recycled row keeps nothing from its last item. onClick builds
 * SendMessageParam from the first sender, the goto ids and the first attachment, then opens
 * QuickReplayActivity with it as JSON.
 */
package com.norvotro.alligator.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.model.Attach;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.route.RouterDispatcher;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.view.UserStateAvatar;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationMessageHolder extends BaseItemProvider<Message, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, Message item, int position) {
        helper.getTextView(R.id.item_text).setText(item.messageSpanned);
        // The avatar is shown only when there is exactly one sender. With none or several it is
        // made INVISIBLE, so it still takes up its space and the text lines up with other rows.
        if (item.getFromUsers() != null && item.getFromUsers().size() == 1) {
            ((UserStateAvatar) helper.getView(R.id.item_avatar)).bindUser(item.getFromUsers().get(0));
            helper.getView(R.id.item_avatar).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.item_avatar).setVisibility(View.INVISIBLE);
        }
        // Only the first snap is used; it is loaded center-cropped with corners rounded by 2dp.
        if (item.getSnaps() != null && item.getSnaps().size() > 0) {
            Glide.with(helper.getContext()).load(item.getSnaps().get(0).getThumbnail()).apply(
                    new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(STools.dip2px(2))))).into(helper.getImageView(R.id.item_snap_cover));
            helper.getImageView(R.id.item_snap_cover).setVisibility(View.VISIBLE);
            // A tap on the cover opens the detail screen with a list of one story that holds just
            // this snap, starting at position 0. The list goes through LargerDataIntent under
            // "feed_datas".
            helper.getImageView(R.id.item_snap_cover).setOnClickListener(v -> {
                Intent intent = new Intent(helper.getContext(), ProfileDetailActivity.class);
                List<Story> datas = new ArrayList<>();
                Snap snap = item.getSnaps().get(0);
                Story story = new Story();
                story.setSnaps_count(1);
                story.setSnaps(Arrays.asList(snap));
                story.setFirst_snap_offset(0);
                datas.add(story);
                intent.putExtra("position", 0);
                LargerDataIntent.wrap(intent, "feed_datas", datas);
                helper.getContext().startActivity(intent);
            });

        } else {
            helper.getImageView(R.id.item_snap_cover).setVisibility(View.GONE);
            helper.getImageView(R.id.item_snap_cover).setOnClickListener(null);
        }

        // Hidden first on every bind, so a recycled row shows the attachment image only when the
        // current item's first attachment is a person, background music or hashtag.
        helper.getImageView(R.id.item_attach_avatar).setVisibility(View.GONE);
        if (item.getAttach() != null && item.getAttach().size() > 0) {
            Attach attach = item.getAttach().get(0);
            if (attach.isPeople() || attach.isBgm() || attach.isHashTag()) {
                helper.getImageView(R.id.item_attach_avatar).setVisibility(View.VISIBLE);
                Glide.with(helper.getContext()).load(attach.getRes_url()).apply(new RequestOptions().circleCrop()).into(helper.getImageView(R.id.item_attach_avatar));
                helper.getImageView(R.id.item_attach_avatar).setOnClickListener(v -> RouterDispatcher.dispatch(item.getJsonMemberGoto()));
            }
        }

        // The row background reflects read state; NotificationFragment sets isRead and redraws the
        // row to switch it.
        helper.itemView.setBackground(ResUtils.getDrawable(item.isIsRead() ? R.drawable.bg_press_selector : R.drawable.bg_unread_selector));

    }

    @Override
    public void onClick(BaseViewHolder helper, Message data, int position) {
        // The param and intent are built before the sender check, so a message without senders is
        // dropped at that check and nothing starts.
        super.onClick(helper, data, position);

        Intent intent = new Intent(helper.getContext(), QuickReplayActivity.class);
        Bundle bundle = new Bundle();
        SendMessageParam param = new SendMessageParam();
        param.bindContext(helper.getContext());
        if (data.getFromUsers() == null || data.getFromUsers().isEmpty()) {
            return;
        }
        param.user = data.getFromUsers().get(0);
        param.message_id = data.getGotoExt() != null ? data.getGotoExt().getId() : null;
        param.snap_id = data.getGotoExt() != null ? data.getGotoExt().getSnapId() : null;
        // At most one of shared_user_id, bgm_id and hashtag_id is set, chosen by the first
        // attachment's kind in that order.
        if (data.getAttach() != null && data.getAttach().size() > 0) {
            Attach attach = data.getAttach().get(0);
            if (attach.isPeople()) {
                param.shared_user_id = attach.getId();
            } else if (attach.isBgm()) {
                param.bgm_id = attach.getId();
            } else if (attach.isHashTag()) {
                param.hashtag_id = attach.getId();
            }
        }

        param.message = data;
        if (helper.getContext() instanceof BaseLayoutActivity) {
            // Any draft saved in the hosting activity under this message id is passed along as
            // tempMsg.
            param.tempMsg = (String) ((BaseLayoutActivity) helper.getContext()).getTempData(param.message_id);
        }
        bundle.putString("send_msg_param", JsonUtil.getInstance().toJson(param));
        intent.putExtra("bundle", bundle);
        helper.getContext().startActivity(intent);

    }

    @Override
    public int layout() {
        return R.layout.item_notification_message;
    }

    @Override
    public int viewType() {
        return Message.TYPE_MESSAGE;
    }
}
