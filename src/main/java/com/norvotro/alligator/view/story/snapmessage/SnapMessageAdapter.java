/*
 * Shows a snap's messages in a list using data binding. getItemView inflates each row's binding
 * and stores it in the row's tag, and convert reads it back to bind the item. A tap on the user's
 * own message posts its content to the shared SingleLiveEvent. A tap on anyone else's message
 * opens QuickReplayActivity with reply parameters. A static binding adapter renders the title as
 * clickable name links.
 */
package com.norvotro.alligator.view.story.snapmessage;

import android.content.Intent;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.ItemSnapMessageBinding;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.utils.HtmlUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.spanview.LinkMovementClickMethod;
import com.norvotro.core.mvvm.SingleLiveEvent;

public class SnapMessageAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {

    private final static String TYPE_REPLY = "reply";
    private final static String TYPE_REPLY_SNAP = "reply_snap";

    private final SingleLiveEvent<String> showBottomDesc;

    public SnapMessageAdapter(SingleLiveEvent<String> showBottomDesc) {
        super(R.layout.item_snap_message);
        this.showBottomDesc = showBottomDesc;
    }

    @Override
    protected void convert(BaseViewHolder helper, Message item) {
        // This depends on getItemView having stored the binding under this tag id.
        ItemSnapMessageBinding snapMessageBinding = (ItemSnapMessageBinding) helper.itemView.getTag(R.id.BaseQuickAdapter_databinding_support);
        snapMessageBinding.setMessage(item);
        // Forces the binding to apply now, so a recycled row shows the new item at once instead of
        // on the next frame.
        snapMessageBinding.executePendingBindings();
        helper.itemView.setOnClickListener(v->{
            // currentAccountId() is the receiver of equals, so it must be non-null. When the
            // sender is the current user, the owner's event receives the content instead of a
            // reply screen opening.
            if(AccountStore.currentAccountId().equals(item.getFrom().getId())){
                showBottomDesc.setValue(item.getContent());
            }else{
                Intent intent = new Intent(helper.getContext(),QuickReplayActivity.class);
                Bundle bundle = new Bundle();
                SendMessageParam messageParam = new SendMessageParam();
                messageParam.snap_id = item.getSnap_id();
                messageParam.shared_user_id = item.getShared_user_id();
                messageParam.bgm_id = item.getBgm_id();
                messageParam.hashtag_id = item.getHashtag_id();
                messageParam.message_id = item.getId();
                messageParam.user = item.getFrom();
                messageParam.message = item;
                // The parameters travel as JSON under "send_msg_param", inside a Bundle stored
                // under the "bundle" extra. The receiver must unwrap both keys.
                bundle.putString("send_msg_param", JsonUtil.getInstance().toJson(messageParam));
                intent.putExtra("bundle",bundle);
                intent.putExtra("full_screen", true);
                helper.getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        // If no binding comes back, the base inflation is used, and that row gets no binding tag.
        ViewDataBinding binding =  DataBindingUtil.inflate(mLayoutInflater, layoutResId, parent, false);
        if (binding == null) {
            return super.getItemView(layoutResId, parent);
        }
        View view = binding.getRoot();
        view.setTag(R.id.BaseQuickAdapter_databinding_support, binding);
        return view;
    }

    @BindingAdapter(value = {"android:messageTitle"})
    public static void getName(TextView textView, Message message){
        // The link movement method is what makes the anchors in the formatted text respond to
        // taps.
        textView.setMovementMethod(LinkMovementClickMethod.getInstance());
        // Reply messages show sender and recipient. For example, from A (id 7) to B (id 9) yields
        // "<a href='@7'>A</a> ▸ <a href='@9'>B</a>". Every other type shows only the sender.
        if(TYPE_REPLY.equals(message.getType())){
            String text = "<a href='@"+message.getFrom().getId()
                +"'>"+message.getFrom().getNickname()+"</a>"
                + " ▸ "
                + "<a href='@"+message.getTo().getId()
                +"'>"+message.getTo().getNickname()+"</a>";
            textView.setText(HtmlUtils.htmlFormat(text));
        }else{
            String text = "<a href='@"+message.getFrom().getId()
                    +"'>"+message.getFrom().getNickname()+"</a>";
            textView.setText(HtmlUtils.htmlFormat(text));
        }
    }
}
