/*
 * One row of the discovery list. It is either a section header, with a title, optional "more" link
 * text and an action code, or a content cell holding a snap, a story or a recommended user. The
 * cell kind is passed in as type and returned by getItemType.
 */
package com.norvotro.alligator.discovery;

import com.norvotro.alligator.framework.widget.recyclerview.entity.SectionMultiEntity;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;

public class DiscoveryMultiItem extends SectionMultiEntity<Object> {
    public static final int TYPE_USER = 1;
    public static final int TYPE_SNAP = 2;
    public static final int TYPE_HASH_TAG = 3;

    public static final int ACTION_MORE_RECOMMEND = 1;
    public static final int ACTION_MORE_HASHTAG = 2;

    /**
     * Set only on user items, as a parsed color int.
     */
    public int backgroundColor;

    public Snap snap;
    public Story story;
    public RecommendUser user;
    private int type;

    public boolean hasMore;
    public String moreStr;
    /**
     * Compared by the adapter against the ACTION_ constants.
     */
    public int action;

    public DiscoveryMultiItem(boolean isHeader, String s) {
        super(isHeader,s);
    }

    public DiscoveryMultiItem(boolean isHeader, String s, boolean hasMore, String moreStr, int action) {
        super(isHeader, s);
        this.hasMore = hasMore;
        this.moreStr = moreStr;
        this.action = action;
    }

    public DiscoveryMultiItem(Snap snap,int type) {
        // Content items pass null to the section base class; they carry their data in the fields
        // here.
        super(null);
        this.snap = snap;
        this.type = type;
    }

    public DiscoveryMultiItem(Story story,int type) {
        super(null);
        this.story = story;
        this.type = type;
    }

    public DiscoveryMultiItem(RecommendUser user, int type) {
        super(null);
        this.user = user;
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
