/*
 * Tag record whose fields are named after the JSON keys themselves (tag_id, avatar_url,
 * is_viewer_subscribed and so on), so Gson's default field naming maps it without annotations; two
 * transient booleans carry client-side flags.
 */
package com.norvotro.alligator.model;

import java.io.Serializable;

public class HashTag implements Serializable {

    /**
     * Transient, so skipped by Gson and Java serialization and false on every freshly parsed
     * instance; both are public so client code sets them directly.
     */
    public transient boolean isMoreView;
    public transient boolean isSend;


    /**
     * id is text while tag_id is a long, so the two identifiers are distinct fields read and set
     * separately.
     */
    private String id;
    private long tag_id;
    private String name;
    private String bio;
    private String avatar_url;
    private boolean is_viewer_subscribed;
    private int subscribed_count;
    private int story_snaps_count;
    /**
     * The three counts are plain ints and read as 0 when the key is missing.
     */
    private int snaps_count;
    private String desc;
    private boolean has_new;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTag_id() {
        return tag_id;
    }

    public void setTag_id(long tag_id) {
        this.tag_id = tag_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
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

    /**
     * Bean-style name built from the field name, hence the doubled is.
     */
    public boolean isIs_viewer_subscribed() {
        return is_viewer_subscribed;
    }

    public void setIs_viewer_subscribed(boolean is_viewer_subscribed) {
        this.is_viewer_subscribed = is_viewer_subscribed;
    }

    public int getSubscribed_count() {
        return subscribed_count;
    }

    public void setSubscribed_count(int subscribed_count) {
        this.subscribed_count = subscribed_count;
    }

    public int getStory_snaps_count() {
        return story_snaps_count;
    }

    public void setStory_snaps_count(int story_snaps_count) {
        this.story_snaps_count = story_snaps_count;
    }

    public int getSnaps_count() {
        return snaps_count;
    }

    public void setSnaps_count(int snaps_count) {
        this.snaps_count = snaps_count;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isHas_new() {
        return has_new;
    }

    public void setHas_new(boolean has_new) {
        this.has_new = has_new;
    }
}
