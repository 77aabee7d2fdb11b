package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * Body of the profile edit: the whole object is sent as JSON. Before an avatar upload, avatar_url
 * holds the picked local file.
 */
public class ProfilePostModel implements Serializable {

    private String nickname;
    private String bio;
    private String avatar_url;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
