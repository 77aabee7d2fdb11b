/*
 * Runs the follow-up steps after a snap is shared. It attaches the chosen hashtags to the snap and
 * sends the chosen users a message that points at the snap, using a fixed text from resources. A
 * null or empty list skips its step, so either, both or neither request is made.
 */
package com.norvotro.alligator.publish;

import com.norvotro.alligator.R;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.core.utils.ResUtils;

import java.util.List;

public class FinishShareTask {
    public final List<HashTag> hashTagList;
    public final List<User> userList;

    public FinishShareTask(List<HashTag> hashTagList, List<User> userList) {
        this.hashTagList = hashTagList;
        this.userList = userList;
    }

    public void run(Snap snap) {
        if (hashTagList != null && hashTagList.size() > 0) {
            // The array sent to addHashTagToSnap holds each tag's name, in list order.
            String[] ids = new String[hashTagList.size()];
            for (int i = 0; i < hashTagList.size(); i++) {
                ids[i] = hashTagList.get(i).getName();
            }
            CommonApi.addHashTagToSnap(ids, snap.getId());
        }
        if (userList != null && userList.size() > 0) {
            SendMessageParam param = new SendMessageParam();
            param.snap_id = snap.getId();
            String[] ids = new String[userList.size()];
            for (int i = 0; i < userList.size(); i++) {
                ids[i] = userList.get(i).getId();
            }
            param.toIds = ids;
            SendMessageManager.send(param, ResUtils.getString(R.string.come_see_my_snap_soon));
        }
    }
}
