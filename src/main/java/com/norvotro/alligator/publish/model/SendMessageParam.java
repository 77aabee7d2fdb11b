/*
 * Carries the ids, user, text and target ids for sending a message, and ties it to a Context
 * without holding that Context strongly. bindContext stores a weak reference under a fresh random
 * key in a map shared by all instances. getContext looks that key up and returns null when nothing
 * is bound or the Context was collected. saveReplayMessage leaves the text on that activity,
 * stored under the snap and message ids.
 */
package com.norvotro.alligator.publish.model;

import android.content.Context;
import android.text.TextUtils;

import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.User;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SendMessageParam {
  public String hashtag_id;
  public String message_id;
  public String snap_id;
  public String bgm_id;
  public String shared_user_id;

    public User user;
    public String tempMsg;
    public String [] toIds;
    public Message message;

    public String contextReferenceKey;
    public static final Map<String, WeakReference<Context>> referenceMap = new HashMap<>();
    public void bindContext(Context context) {
      contextReferenceKey = UUID.randomUUID().toString();
      referenceMap.put(contextReferenceKey,new WeakReference<>(context));
    }

    public Context getContext() {
      return referenceMap.get(contextReferenceKey) != null ? referenceMap.get(contextReferenceKey).get() : null;
    }

    /**
     * Checks the ids, not the bound Context: true when snap_id or message_id is non-empty.
     */
    public boolean hasContext() {
      return !TextUtils.isEmpty(snap_id) || !TextUtils.isEmpty(message_id);
    }

    public void saveReplayMessage(String temp){
      Context context = getContext();
      if(context instanceof BaseLayoutActivity) {
        if(!TextUtils.isEmpty(snap_id)) ((BaseLayoutActivity) context).addTempData(snap_id,temp);
        if(!TextUtils.isEmpty(message_id)) ((BaseLayoutActivity) context).addTempData(message_id,temp);
      }
    }
}
