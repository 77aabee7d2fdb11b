package com.norvotro.alligator.framework.widget.recyclerview.entity;

/**
 * An item of a sectioned list whose rows come in several layouts, picked by
 * {@link #getItemType()}.
 */
public abstract class SectionMultiEntity<T> extends SectionEntity<T> implements MultiItemEntity {

    public SectionMultiEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SectionMultiEntity(T t) {
        super(t);
    }
}
