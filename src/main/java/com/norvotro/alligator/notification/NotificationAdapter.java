/*
 * Multi-type adapter for notification messages, where each message's type picks one of the
 * registered row providers. It starts with an empty list, and finishInitialize runs after super so
 * the providers are registered.
 */
package com.norvotro.alligator.notification;

import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.MultipleItemRvAdapter;
import com.norvotro.alligator.model.Message;

import java.util.ArrayList;

class NotificationAdapter extends MultipleItemRvAdapter<Message, BaseViewHolder> {

    public NotificationAdapter() {
        super(new ArrayList<>());
        finishInitialize();
    }

    @Override
    protected int getViewType(Message message) {
        return message.getMessageType();
    }

    @Override
    public void registerItemProvider() {
        // Providers are matched against getViewType through their own viewType values.
        mProviderDelegate.registerProvider(new NotificationFollowHolder());
        mProviderDelegate.registerProvider(new NotificationMessageHolder());
        mProviderDelegate.registerProvider(new NotificationStatHolder());
        mProviderDelegate.registerProvider(new DefaultTypeHolder());
    }

}
