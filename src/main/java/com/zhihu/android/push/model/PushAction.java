/*
 * Describes one quick action attached to a push; Jackson binds it from JSON and the generated
 * PushActionParcelablePlease helper parcels it. isValid decides whether the action can be used:
 * all three text fields must be non-empty and the action name must appear in SUPPORTED_ACTIONS.
 */
package com.zhihu.android.push.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.hannesdorfmann.parcelableplease.annotation.ParcelablePlease;

/**
 * 推送支持的快捷操作列表
 */
@ParcelablePlease
public class PushAction implements Parcelable {
    @JsonProperty("action")
    public String action;       // 当前快捷操作支持的类型，如 FOLLOW_QUESTION
    @JsonProperty("id")
    public String id;           // 如果是针对某个 Entity 的操作，这里是实体 ID
    @JsonProperty("summary")
    public String summary;      // 按钮显示的文字

    public static final String ACTION_UNSUBSCRIBE = "UNSUBSCRIBE";
    public static final String ACTION_FOLLOW_QUESTION = "FOLLOW_QUESTION";
    public static final String ACTION_INTEREST_LIVE = "LIKE_LIVE";
    public static final String ACTION_READ_EBOOK = "READ_EBOOK";

    /**
     * actionSupported checks names against this whitelist, and any name outside it makes isValid
     * false, so a new action type needs an entry here.
     */
    public static final String[] SUPPORTED_ACTIONS = new String[]{
            ACTION_UNSUBSCRIBE, ACTION_FOLLOW_QUESTION, ACTION_INTEREST_LIVE, ACTION_READ_EBOOK
    };

    /**
     * TextUtils.isEmpty treats null and "" alike, so action FOLLOW_QUESTION with an empty id and
     * summary "Follow" is invalid. The whitelist scan runs only after all three text checks pass.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(action) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(summary)
                && actionSupported();
    }

    /**
     * The match is linear and case-sensitive, so "follow_question" is rejected. A null action
     * gives false because equals is called on each constant.
     */
    private boolean actionSupported() {
        for (String a : SUPPORTED_ACTIONS) {
            if (a.equals(action)) return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // using parcelable-please library generated class to simplify code
        PushActionParcelablePlease.writeToParcel(this, dest, flags);
    }

    public PushAction() {
    }

    protected PushAction(Parcel in) {
        // using parcelable-please library generated class to simplify code
        PushActionParcelablePlease.readFromParcel(this, in);
    }

    public static final Creator<PushAction> CREATOR = new Creator<PushAction>() {
        public PushAction createFromParcel(Parcel source) {
            return new PushAction(source);
        }

        public PushAction[] newArray(int size) {
            return new PushAction[size];
        }
    };
}
