/*
 * Models a story: its source, snap list, snap count, first-snap offset and next snap id, as read
 * from JSON. It also carries transient state: a diff flag, an id-only flag, uploading snaps, the
 * snap to show, formUri and an album flag. Serialization drops all of these. isMe and isHashTag
 * classify the story by its source alone.
 */
package com.norvotro.alligator.model;

import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.store.AccountStore;

import java.io.Serializable;
import java.util.List;

public class Story implements Serializable {

    private Source source;
    private int snaps_count;
    private int first_snap_offset;
    private String type;
    public transient boolean hasDiff;
    private String id;
    private String thumbnail;
    private String next_open_at_snap_id;
    private boolean has_new;
    private List<Snap> snaps;
    /**
     * Like the other transient fields, this is not serialized, so after a round trip it is back to
     * false or null.
     */
    public transient boolean isOnlyId = false;
    public transient List<UploadingSnap> uploadingSnapList;
    public transient UploadingSnap needShowSnap;
    public transient String formUri;
    public transient boolean isAlbum;

    public void setSnaps(List<Snap> snaps) {
        this.snaps = snaps;
    }

    public List<Snap> getSnaps() {
        return snaps;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setHas_new(boolean has_new) {
        this.has_new = has_new;
    }

    public boolean isHas_new() {
        return has_new;
    }

    public void setSnaps_count(int snaps_count) {
        this.snaps_count = snaps_count;
    }

    public int getSnaps_count() {
        return snaps_count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public Source getSource() {
        return source;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getFirst_snap_offset() {
        return first_snap_offset;
    }

    public void setFirst_snap_offset(int first_snap_offset) {
        this.first_snap_offset = first_snap_offset;
    }

    public void setNext_open_at_snap_id(String next_open_at_snap_id) {
        this.next_open_at_snap_id = next_open_at_snap_id;
    }

    public String getNext_open_at_snap_id() {
        return next_open_at_snap_id;
    }

    /**
     * A story counts as the user's own when it has no source, when the source has no id, or when
     * that id equals AccountStore.currentAccountId(). A non-null source id with a null current id
     * gives false.
     */
    public boolean isMe (){
        return source == null
                || source.getId() == null
                || source.getId().equals(AccountStore.currentAccountId());
    }

    /**
     * "hashtag" is compared constant-first, so a source with a null type gives false.
     */
    public boolean isHashTag (){
        return source != null
                && "hashtag".equals(source.getType());
    }
}
