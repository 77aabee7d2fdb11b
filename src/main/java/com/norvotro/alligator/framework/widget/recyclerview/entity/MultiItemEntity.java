package com.norvotro.alligator.framework.widget.recyclerview.entity;

/**
 * An item that picks its row layout through its type.
 */
public interface MultiItemEntity {
    int getItemType();
}
