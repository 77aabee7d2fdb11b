/*
 * Models one story item, an image or video, with its author, viewers, counters and metadata in
 * fields named after JSON keys. Beyond accessors it offers type checks against TYPE_IMAGE and
 * TYPE_VIDEO. isMe compares the author's id with AccountStore's current account id. findSources
 * filters story_source by type, and hasHashTag checks meta for hash tags. showTime is a transient
 * flag that serialization does not write.
 */
package com.norvotro.alligator.model;

import com.norvotro.alligator.store.AccountStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Snap implements Serializable {
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";

    private String id, caption;
    private SnapMeta meta;
    private long expired_at;
    private String thumbnail;
    private int views_count;
    private int view_times_count;
    private int messages_count;
    private long ptime_ms;
    private String type;
    private String res_url;
    private List<User> views;
    private User author;
    private List<Source> story_source;
    /**
     * Transient, so a deserialized Snap comes back with showTime false.
     */
    public transient boolean showTime = false;

    public int getMessages_count() {
        return messages_count;
    }

    public void setMessages_count(int messages_count) {
        this.messages_count = messages_count;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public long getPtime_ms() {
        return ptime_ms;
    }

    public void setPtime_ms(long ptime_ms) {
        this.ptime_ms = ptime_ms;
    }

    public void setRes_url(String res_url) {
        this.res_url = res_url;
    }

    public String getRes_url() {
        return res_url;
    }

    public SnapMeta getMeta() {
        return meta;
    }

    public void setMeta(SnapMeta meta) {
        this.meta = meta;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public User getAuthor() {
        return author;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setExpired_at(long expired_at) {
        this.expired_at = expired_at;
    }

    public long getExpired_at() {
        return expired_at;
    }

    public void setViews_count(int views_count) {
        this.views_count = views_count;
    }

    public int getViews_count() {
        return views_count;
    }

    public int getView_times_count() {
        return view_times_count;
    }

    public void setView_times_count(int view_times_count) {
        this.view_times_count = view_times_count;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setViews(List<User> views) {
        this.views = views;
    }

    public List<User> getViews() {
        return views;
    }

    /**
     * Both type checks call equals on the constant, so a null type is neither video nor image.
     */
    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }

    public boolean isImage() {
        return TYPE_IMAGE.equals(type);
    }

    /**
     * False when author is missing. Otherwise equals is called on AccountStore.currentAccountId(),
     * so that id must be non-null here.
     */
    public boolean isMe() {
        return getAuthor() != null && AccountStore.currentAccountId().equals(getAuthor().getId());
    }

    public List<Source> getStory_source() {
        return story_source;
    }

    public void setStory_source(List<Source> story_source) {
        this.story_source = story_source;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * Returns null when story_source is absent but an empty list when it exists with no match, so
     * callers must handle both. keyType must be non-null because equals is called on it, while a
     * source with a null type is just skipped. For sources typed a, b, a, filtering by "a" gives
     * two entries in their original order.
     */
    public List<Source> findSources(String keyType) {
        if (story_source == null) {
            return null;
        }
        List<Source> sources = new ArrayList<>();
        for (Source source : story_source) {
            if (keyType.equals(source.getType())) {
                sources.add(source);
            }
        }
        return sources;
    }

    /**
     * True only when meta exists and hash_tags is non-null with at least one element; an empty
     * array counts as no hash tag.
     */
    public boolean hasHashTag() {
        return getMeta() != null && getMeta().hash_tags != null && getMeta().hash_tags.length > 0;
    }
}
