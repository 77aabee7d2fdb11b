/*
 * Fills the snap-message row from one Message: relative time, sender avatar, content text and
 * sender name. setMessage stores the message, sets dirty bit 0x1 and requests a rebind.
 * executeBindings then reads and clears the flags, derives the values from the message and pushes
 * them into the four views. invalidateAll sets 0x2, which the 0x3 mask also catches, so a full
 * refresh follows the same path.
 */
package com.norvotro.alligator.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.norvotro.alligator.model.Message;

public class ItemSnapMessageBindingImpl extends ItemSnapMessageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;

    public ItemSnapMessageBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the root ConstraintLayout, 1 the avatar, 2 the name, 3 the description
        // and 4 the time, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemSnapMessageBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (com.norvotro.alligator.view.UserStateAvatar) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.itemTime.setTag(null);
        this.itemUserAvatar.setTag(null);
        this.itemUserDesc.setTag(null);
        this.itemUserName.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A lone 0x2 still passes the 0x3 test in executeBindings, so a full invalidation
                // rebinds every view even if the message is unchanged.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the id setMessage passes to notifyPropertyChanged; any other id returns false.
        if (4 == variableId) {
            setMessage((Message) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMessage(@Nullable Message Message) {
        this.mMessage = Message;
        synchronized(this) {
            // Setting the bit under the lock keeps it from being lost if executeBindings is
            // clearing the flags at the same moment.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking the flags and zeroing them together keeps any change made during this pass
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.norvotro.alligator.model.Message message = mMessage;
        java.lang.String messageCtimeJavaLangObjectNullMessageCtimeLong1000Long = null;
        long ctime = 0;
        com.norvotro.alligator.model.User messageFrom = null;
        java.lang.String messageContent = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // For a null message, messageFrom and messageContent stay null and ctime stays 0,
                // but the time text is still computed below.
                if (message != null) {
                    // read message.from
                    messageFrom = message.getFrom();
                    // read message.content
                    messageContent = message.getContent();
                    // read message.ctime
                    ctime = message.getCtime();
                }
                // read DateUtils.getRelativeTime(message.ctime * 1000)
                messageCtimeJavaLangObjectNullMessageCtimeLong1000Long = com.norvotro.alligator.utils.DateUtils.getRelativeTime(((long)(ctime)) * (1000L));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemTime, messageCtimeJavaLangObjectNullMessageCtimeLong1000Long);
            // bindUser and getName receive null when there is no message, and getName gets the
            // whole message, not just the name text.
            this.itemUserAvatar.bindUser(messageFrom);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemUserDesc, messageContent);
            com.norvotro.alligator.view.story.snapmessage.SnapMessageAdapter.getName(this.itemUserName, message);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): message
        flag 1 (0x2L): null
    flag mapping end*/
}
