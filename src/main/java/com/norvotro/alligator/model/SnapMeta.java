package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * Extra data of a snap. hash_tags come back from the server; source_type ("image" or "video"),
 * location and text (the tags typed on the picture) are sent when publishing.
 */
public class SnapMeta implements Serializable {

    public String[] hash_tags;
    private String source_type;
    private LocationInfo location;
    private String[] text;

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public void setText(String[] text) {
        this.text = text;
    }
}
