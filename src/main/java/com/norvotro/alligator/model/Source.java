package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * Where a story or a recommendation comes from. type is "people", "hashtag" or "bgm"; name is the
 * user's, tag's or music's name. Field names are the JSON keys.
 */
public class Source implements Serializable {

    /**
     * Client-side only: true while a follow request for this source is in flight.
     */
    public transient boolean progress;

    private String id;
    private String type;
    private String name;
    private String avatar_url;
    private String thumbnail;
    private String desc;
    private boolean has_new;
    private boolean is_viewer_followed;
    private boolean is_viewer_be_followed;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * False for a source without a type.
     */
    public boolean isType(String type) {
        return type.equals(this.type);
    }

    public String getName() {
        return name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isHas_new() {
        return has_new;
    }

    public void setHas_new(boolean has_new) {
        this.has_new = has_new;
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
}
