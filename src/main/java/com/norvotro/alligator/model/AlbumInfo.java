package com.norvotro.alligator.model;

import com.norvotro.alligator.framework.widget.recyclerview.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A user's album of snaps. The profile's album strip also holds a local "add album" entry, marked
 * by isAdd, which getItemType() tells apart: 0 for that entry, 1 for an album.
 */
public class AlbumInfo implements Serializable, MultiItemEntity {

    /**
     * Client-side only; never part of the JSON.
     */
    public transient boolean isAdd;

    private String id;
    private String name;
    private List<Snap> snaps;

    @Override
    public int getItemType() {
        return isAdd ? 0 : 1;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Snap> getSnaps() {
        return snaps;
    }

    public void setSnaps(List<Snap> snaps) {
        this.snaps = snaps;
    }
}
