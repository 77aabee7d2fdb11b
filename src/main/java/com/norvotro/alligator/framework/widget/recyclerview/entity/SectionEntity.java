package com.norvotro.alligator.framework.widget.recyclerview.entity;

/**
 * An item of a sectioned list: either a section header with its title, or a row holding t. These
 * fields only shape the list on the client, so they are left out of JSON and serialized forms.
 */
public abstract class SectionEntity<T> {

    public transient boolean isHeader;
    public transient T t;
    public transient String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}
