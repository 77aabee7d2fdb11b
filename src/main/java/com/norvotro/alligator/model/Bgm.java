package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * Background music. res_url is the audio file, duration_ms its length, user the uploader (whose id
 * is also user_id). Field names are the JSON keys.
 */
public class Bgm implements Serializable {

    private String id;
    private String name;
    private String bio;
    private String avatar_url;
    private String res_url;
    private long duration_ms;
    private String user_id;
    private User user;
    private boolean is_collected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBio() {
        return bio;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getRes_url() {
        return res_url;
    }

    public long getDuration_ms() {
        return duration_ms;
    }

    public String getUser_id() {
        return user_id;
    }

    public User getUser() {
        return user;
    }

    public boolean isIs_collected() {
        return is_collected;
    }

    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }
}
