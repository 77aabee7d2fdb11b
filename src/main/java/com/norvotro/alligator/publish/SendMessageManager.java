/*
 * Sends chat messages in the background, one at a time and in the order they were queued. send
 * copies fields from a SendMessageParam into a SendMessageWrap and puts it on an unbounded queue.
 * A daemon dispatcher thread takes each wrap, serializes it to JSON, posts it through the HTTP API
 * and waits for the reply. Success posts a MessageSendFinish event, and either outcome shows a
 * toast when the param's context is a BaseLayoutActivity.
 */
package com.norvotro.alligator.publish;

import android.content.Context;

import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.utils.ResUtils;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class SendMessageManager {
    /**
     * Created eagerly, so the dispatcher thread starts on first use of the class.
     */
    private static SendMessageManager instance = new SendMessageManager();
    private final BlockingDeque<SendMessageWrap> uploadQueue;
    private Dispatcher dispatcher;

    SendMessageManager() {
        uploadQueue = new LinkedBlockingDeque<>();
        dispatcher = new Dispatcher(uploadQueue);
        dispatcher.start();
    }

    public static void send(SendMessageParam param, String content) {
        SendMessageWrap sendMessageWrap = new SendMessageWrap();
        // to stays null when no single user is set, which leaves to_ids to name the recipients.
        sendMessageWrap.to = param.user == null ? null : param.user.getId();
        sendMessageWrap.to_ids = param.toIds;
        sendMessageWrap.message_id = param.message_id;
        sendMessageWrap.snap_id = param.snap_id;
        sendMessageWrap.shared_user_id = param.shared_user_id;
        sendMessageWrap.hashtag_id = param.hashtag_id;
        sendMessageWrap.bgm_id = param.bgm_id;
        sendMessageWrap.content = content;
        sendMessageWrap.param = param;
        instance.uploadQueue.add(sendMessageWrap);
    }

    private static class Dispatcher extends Thread {
        private BlockingQueue<SendMessageWrap> mBlockingQueue;
        private boolean mStop;

        public Dispatcher(BlockingQueue<SendMessageWrap> blockingQueue) {
            mBlockingQueue = blockingQueue;
            // As a daemon, this thread does not keep the process alive.
            setDaemon(true);
            setName("dispatcher");
        }

        public void stopIt() {
            mStop = true;
        }

        @Override
        public void run() {
            while (!mStop) {
                try {
                    SendMessageWrap sendMessageWrap = mBlockingQueue.take();
                    // The wrap's fields become the JSON body, sent with a UTF-8 JSON media type.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            JsonUtil.getInstance()
                                    .toJson(sendMessageWrap));
                    try {
                        // Blocking on the future keeps sends sequential, because the next wrap is
                        // not taken until this reply or failure arrives.
                        AlligatorResult<Message> result = AlligatorHttpService.alligatorAPI.sendMessage(body)
                                .toFuture().get();
                        // Only a non-null result with code 0 counts as success; any other code, a
                        // null result or any exception gives the failure toast.
                        if (result != null && result.code == 0) {
                            sendToast(sendMessageWrap.param, ResUtils.getString(R.string.send_success));
                            EventBus.getDefault().post(new Events.MessageSendFinish(result.data));
                        } else {
                            sendToast(sendMessageWrap.param, ResUtils.getString(R.string.send_fail));
                        }
                    } catch (Exception e) {
                        sendToast(sendMessageWrap.param, ResUtils.getString(R.string.send_fail));
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting for the next wrap ends the thread.
                    return;
                }
            }
        }

        private void sendToast(SendMessageParam param, String s) {
            Context context = param.getContext();
            // Toasts are shown only when the sender's context is a BaseLayoutActivity; any other
            // context, or null, gets none.
            if (context != null && context instanceof BaseLayoutActivity) {
                ((BaseLayoutActivity) context).showToast(s, 1500L);
            }
        }
    }

    static class SendMessageWrap {
        String to;
        String[] to_ids;
        String message_id;
        String snap_id;
        String shared_user_id;
        String hashtag_id;
        String bgm_id;
        String content;
        /**
         * Marked transient so that serializers honouring the modifier leave it out of the request
         * body; it is kept only to reach the sender's context for toasts.
         */
        transient SendMessageParam param;
    }

}
