/*
 * Serializable tab descriptor passed through a Bundle. It is either a hashtag tab carrying its
 * HashTag or one of the two fixed feeds. The constructors are private, so the three factories are
 * the only way to create one.
 */
package com.norvotro.alligator.discovery;

import com.norvotro.alligator.model.HashTag;

import java.io.Serializable;

public class TabInfo implements Serializable {

    public static final int TYPE_HASHTAG = 0;
    public static final int TYPE_HOT = 1;
    public static final int TYPE_RECOMMEND = 2;

    /**
     * Set only by the hashtag constructor, and left null for the hot and recommend tabs.
     */
    public HashTag hashTag;

    private final int type;

    private TabInfo(HashTag hashTag) {
        this.hashTag = hashTag;
        type = TYPE_HASHTAG;
    }

    private TabInfo(int type) {
        this.type = type;
    }

    public static TabInfo newTab(HashTag tag) {
        return new TabInfo(tag);
    }

    public static TabInfo newTabHot() {
        return new TabInfo(TYPE_HOT);
    }

    public static TabInfo newTabRecommend() {
        return new TabInfo(TYPE_RECOMMEND);
    }

    public int getType() {
        return type;
    }
}
