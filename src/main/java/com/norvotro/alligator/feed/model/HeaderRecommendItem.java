/*
 * Mutable holder for one feed header entry whose kind, one of the TYPE_ constants, is fixed at
 * construction; the other public fields are set afterwards.
 */
package com.norvotro.alligator.feed.model;

import com.norvotro.alligator.model.App;
import com.norvotro.alligator.model.HashTag;

public class HeaderRecommendItem {

    public static final int TYPE_GUIDE = 0;
    public static final int TYPE_FIRST_SNAP = 1;
    public static final int TYPE_INVITE_FRIEND = 2;
    public static final int TYPE_RECOMMEND_USERS = 3;
    public static final int TYPE_FEEDBACK = 4;
    public static final int TYPE_HASH_TAG = 5;
    public static final int TYPE_NEW_VERSION = 6;
    public static final int TYPE_INVITE_FRIEND_ACTIVITY = 7;

    /**
     * Final, so an item never changes kind; unset fields stay null, 0 or false.
     */
    public final int type;
    public String title;
    public int icon;
    public HashTag hashTag;
    public boolean selected;
    public App hasNewApp;

    public HeaderRecommendItem(int type) {
        this.type = type;
    }
}
