/*
 * Holds one push message as Jackson maps it from JSON keys, and carries it between Android
 * components as a Parcelable. The field copying is handed to the generated PushParcelablePlease
 * helper. Besides the payload fields it offers small readers: a mark label chosen from the action,
 * a check for group invitations, and message or thread ids taken from the url's path and query.
 */
package com.zhihu.android.push.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.hannesdorfmann.parcelableplease.annotation.ParcelablePlease;

import java.util.ArrayList;
import java.util.List;

/**
 * Push 消息
 */
@ParcelablePlease
public class Push implements Parcelable {
    @JsonProperty("action")
    public String action;
    @JsonProperty("url")
    public String url;      // 各种通知类型的原始HTTP链接
    @JsonProperty("push_id")
    public int pushId;      // 消息ID
    @JsonProperty("message")
    public String message;  // 消息正文
    @JsonProperty("attached_info")
    public String attachedInfo; // 消息附加信息

    // 通知 ID
    @JsonProperty("notification_id")
    public String notificationId;

    // 如果是邀请成员消息, 额外带的一个字段, 表明是关于邀请成员的推送
    @JsonProperty("group_name")
    public String groupName;

    // 消息标题
    @JsonProperty("title")
    public String title;
    @JsonProperty("sub_text")
    public String subText;  // 消息子标题
    @JsonProperty("send_at")
    public long sendAt;     // 服务器发送时刻
    @JsonProperty("thumbnail")
    public String thumbnail; // 图片URL，小图片

    /**
     * 分享内容相关的字段
     */
    @JsonProperty("content_id")
    public String contentToken;
    @JsonProperty("content_type")
    public int contentType;


    /**
     * 消息中包含的用户头像链接
     */
    @JsonProperty("avatar_url")
    @Nullable
    public String avatarUrl;

    @JsonProperty("ack_info")
    public String ackInfo;

    /**
     * 通用消息类型
     */
    public static final String ACTION_MESSAGE = "zhihu.intent.action.MESSAGE";
    public static final String ACTION_NOTIFICATION = "zhihu.intent.action.NOTIFICATION";
    public static final String ACTION_PROMOTION = "zhihu.intent.action.PROMOTION";

    public static final String GROUP_INVITE = "INVITE";
    // 消息已收到
    public static final int RECEIVE_PUSH = 1;

    // 用户已经打开消息
    public static final int OPEN_PUSH = 2;

    /**
     * 消息列表中包含的快捷操作
     */
    @JsonProperty("more_actions")
    public ArrayList<PushAction> moreActions;

    /**
     * 点击通知时的默认行为
     */
    @JsonProperty("default_action_name")
    public String defaultActionName;


    private static final String SEGMENT_NOTIFICATIONS = "notifications";

    /**
     * Maps action to a label: ACTION_NOTIFICATION gives "notification" and ACTION_MESSAGE gives
     * "inbox". Any other value, ACTION_PROMOTION included, gives "choice". Action must not be
     * null, since a switch on a null String throws NullPointerException.
     */
    public String getPushTypeForMark() {
        String actionName;
        switch (action) {
            case ACTION_NOTIFICATION:
                actionName = "notification";
                break;

            case ACTION_MESSAGE:
                actionName = "inbox";
                break;

            default:
                actionName = "choice";
                break;
        }
        return actionName;
    }

    /**
     * Calling equals on the constant means a null groupName gives false instead of throwing.
     */
    public boolean isInviteNotification() {
        return GROUP_INVITE.equals(groupName);
    }

    /**
     * Returns the second path segment of url whatever the first one is; for example, path /a/42
     * with query x=1 has segments [a, 42] and gives "42". With fewer than two segments it returns
     * null.
     */
    @Nullable
    public String parseMessageId() {
        List<String> paths = Uri.parse(url).getPathSegments();
        if (paths.size() >= 2) {
            return paths.get(1);
        }
        return null;
    }

    public String parseThreadId() {
        Uri uri = Uri.parse(url);
        String threadId = null;

        // getQueryParameter throws on non-hierarchical URIs such as "mailto:x". That case returns
        // null, just as a missing thread_id does.
        try {
            threadId = uri.getQueryParameter("thread_id");
        } catch (Exception e) {
            // Empty
        }
        return threadId;
    }


    private String parseNotificationType(Push push) {
        List<String> paths = Uri.parse(push.url).getPathSegments();
        if (paths.size() >= 2 && paths.get(0).equals(SEGMENT_NOTIFICATIONS)) {
            return paths.get(1);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order in the parcel is set by PushParcelablePlease, and it must match
     * readFromParcel in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // using parcelable-please library generated class to simplify code
        PushParcelablePlease.writeToParcel(this, dest, flags);
    }

    public Push() {
    }

    protected Push(Parcel in) {
        // using parcelable-please library generated class to simplify code
        PushParcelablePlease.readFromParcel(this, in);
    }

    /**
     * Android calls this to rebuild Push instances, and arrays of them, from a Parcel, for example
     * when one is passed in Intent extras.
     */
    public static final Creator<Push> CREATOR = new Creator<Push>() {
        public Push createFromParcel(Parcel source) {
            return new Push(source);
        }

        public Push[] newArray(int size) {
            return new Push[size];
        }
    };
}
