package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * User model whose field names are the JSON keys. The accessors mirror the field names, hence
 * isIs_viewer_followed and isBindQQ. id is the key used everywhere in the app; user_id and name are
 * separate keys of the same answer.
 */
public class User implements Serializable {

    /**
     * Client-side state only: progress marks a follow request in flight, isSend a user picked as a
     * recipient. Both are false after deserialization.
     */
    public transient boolean progress;
    public transient boolean isSend;

    private String id;
    private String user_id;
    private String name;
    private String nickname;
    private String avatar_url;
    private String bio;
    private int followers_count;
    private int following_count;
    private int snaps_count;
    private boolean is_viewer_followed;
    private boolean is_viewer_be_followed;
    private boolean female;
    private boolean bindQQ;
    private boolean bindWx;
    private boolean bindZhihu;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getBio() {
        return bio;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public int getSnaps_count() {
        return snaps_count;
    }

    public boolean isIs_viewer_followed() {
        return is_viewer_followed;
    }

    public void setIs_viewer_followed(boolean is_viewer_followed) {
        this.is_viewer_followed = is_viewer_followed;
    }

    public boolean isIs_viewer_be_followed() {
        return is_viewer_be_followed;
    }

    public boolean isFemale() {
        return female;
    }

    public boolean isBindQQ() {
        return bindQQ;
    }

    public boolean isBindWx() {
        return bindWx;
    }

    public boolean isBindZhihu() {
        return bindZhihu;
    }

    /**
     * The unbind calls only clear the local flag, after the server has accepted the unbind.
     */
    public void unbindQQ() {
        bindQQ = false;
    }

    public void unbindWx() {
        bindWx = false;
    }

    public void unbindZhihu() {
        bindZhihu = false;
    }
}
