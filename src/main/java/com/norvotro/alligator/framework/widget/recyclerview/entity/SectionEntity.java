package com.norvotro.alligator.framework.widget.recyclerview.entity;

/**
 * An item of a sectioned list: either a section header with its title, or a row holding t.
 */
public abstract class SectionEntity<T> {

    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}
