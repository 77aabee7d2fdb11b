/*
 * Models one notification-feed message and turns it into styled display text. Plain accessors
 * carry the fields. getMessageType folds the type string into one of the int constants.
 * decorateContent builds messageSpanned from rich_text or content, adds a grey relative-time
 * suffix, and hands from_users to HtmlUtils for formatting. messageSpanned is transient, so after
 * deserialization it stays null until decorateContent runs again.
 */
package com.norvotro.alligator.model;

import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norvotro.alligator.utils.DateUtils;
import com.norvotro.alligator.utils.HtmlUtils;

import java.io.Serializable;
import java.util.List;

public class Message implements Decorator, Serializable {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_STATISTICS = 0;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_FOLLOW = 2;
    public static final int TYPE_MESSAGE = 3;

    private boolean is_read;
    private List<Snap> snaps;
    private GotoExt goto_ext;
    /**
     * goto is a reserved word in Java, so the annotation maps the JSON key goto onto gotoFiled; it
     * is reached through getJsonMemberGoto and setJsonMemberGoto.
     */
    @SerializedName("goto")
    private String gotoFiled;
    private String rich_text;
    private int read_at;
    /**
     * decorateContent multiplies this by 1000 before passing it to getRelativeTime.
     */
    private long ctime;
    private List<User> from_users;
    private String id;
    private List<Attach> attach;

    private String shared_user_id;
    private String snap_id;
    private String hashtag_id;
    private String bgm_id;

    private User from;
    private User to;
    private String content;
    private long date;

    private String type;

    /**
     * Only decorateContent fills this; being transient, it is skipped by Java serialization and,
     * by default, by Gson as well.
     */
    public transient Spanned messageSpanned;

    public String getShared_user_id() {
        return shared_user_id;
    }

    public void setShared_user_id(String shared_user_id) {
        this.shared_user_id = shared_user_id;
    }

    public String getSnap_id() {
        return snap_id;
    }

    public void setSnap_id(String snap_id) {
        this.snap_id = snap_id;
    }

    public String getHashtag_id() {
        return hashtag_id;
    }

    public void setHashtag_id(String hashtag_id) {
        this.hashtag_id = hashtag_id;
    }

    public String getBgm_id() {
        return bgm_id;
    }

    public void setBgm_id(String bgm_id) {
        this.bgm_id = bgm_id;
    }

    public User getFrom() {
        return from;
    }

    public void setFrom(User from) {
        this.from = from;
    }

    public User getTo() {
        return to;
    }

    public void setTo(User to) {
        this.to = to;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setIsRead(boolean is_read) {
        this.is_read = is_read;
    }

    public boolean isIsRead() {
        return is_read;
    }

    public void setSnaps(List<Snap> snaps) {
        this.snaps = snaps;
    }

    public List<Snap> getSnaps() {
        return snaps;
    }

    public void setGotoExt(GotoExt goto_ext) {
        this.goto_ext = goto_ext;
    }

    public GotoExt getGotoExt() {
        return goto_ext;
    }

    public void setJsonMemberGoto(String gotoFiled) {
        this.gotoFiled = gotoFiled;
    }

    public String getJsonMemberGoto() {
        return gotoFiled;
    }

    public void setRichText(String rich_text) {
        this.rich_text = rich_text;
    }

    public String getRichText() {
        return rich_text;
    }

    public void setReadAt(int read_at) {
        this.read_at = read_at;
    }

    public int getReadAt() {
        return read_at;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getCtime() {
        return ctime;
    }

    public void setFromUsers(List<User> from_users) {
        this.from_users = from_users;
    }

    public List<User> getFromUsers() {
        return from_users;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<Attach> getAttach() {
        return attach;
    }

    public void setAttach(List<Attach> attach) {
        this.attach = attach;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Strings are checked in order: "message" gives TYPE_MESSAGE, "follow" or "multi_follow" gives
     * TYPE_FOLLOW, and "stat" gives TYPE_STATISTICS. "default", any other string and null all end
     * at TYPE_DEFAULT. Calling equals on the constant means a null type does not throw.
     */
    public int getMessageType() {
        if ("message".equals(type)) {
            return TYPE_MESSAGE;
        } else if ("follow".equals(type) || "multi_follow".equals(type)) {
            return TYPE_FOLLOW;
        } else if ("stat".equals(type)) {
            return TYPE_STATISTICS;
        } else if ("default".equals(type)){
            return TYPE_DEFAULT;
        }
        return TYPE_DEFAULT;
    }

    @Override
    public void decorateContent() {
        // Non-empty rich_text wins over content; TextUtils.isEmpty treats null and "" alike, so
        // both fall back to content.
        if (!TextUtils.isEmpty(rich_text)) {
            // Three spaces separate the text from a font tag in #b3b3b3 that holds the relative
            // time; ctime is scaled first, so a ctime of 1500 is passed as 1500000.
            this.messageSpanned = HtmlUtils.htmlFormat(rich_text + "   <font color='#b3b3b3' size='13px'>"
                    + DateUtils.getRelativeTime(ctime*1000) + "</font>", from_users);
        } else {
            this.messageSpanned = HtmlUtils.htmlFormat(content + "   <font color='#b3b3b3' size='13px'>"
                    + DateUtils.getRelativeTime(ctime*1000) + "</font>", from_users);
        }
    }

    @Override
    public String toString() {
        // Prints the JSON-side fields only; attach, the shared and snap id fields, from, to,
        // content and date are not included.
        return "Message{" +
                "is_read = '" + is_read + '\'' +
                ",snaps = '" + snaps + '\'' +
                ",goto_ext = '" + goto_ext + '\'' +
                ",goto = '" + gotoFiled + '\'' +
                ",rich_text = '" + rich_text + '\'' +
                ",read_at = '" + read_at + '\'' +
                ",ctime = '" + ctime + '\'' +
                ",from_users = '" + from_users + '\'' +
                ",id = '" + id + '\'' +
                ",type = '" + type + '\'' +
                "}";
    }

}
