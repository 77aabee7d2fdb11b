/*
 * Builds the flat item list for the discovery screen from two responses: the recommendation
 * response (users and featured stories) and the square feed (snaps). wrapNew copies each
 * response's lists into fields, then appends items in a fixed order: the user section, then the
 * story section, then the snap section. It records where the story and snap items start. After
 * that, requestNewUser hands out users that were not shown, one at a time, using
 * recommendUserIndex as a cursor. wrapMore turns one page of snaps into items that have no header.
 */
package com.norvotro.alligator.discovery;

import android.graphics.Color;

import com.norvotro.alligator.R;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.ExploreInfo;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryDataWrap {
    public List<DiscoveryMultiItem> discoveryMultiItems = new ArrayList<>();
    public List<RecommendUser> recommendUserList = new ArrayList<>();
    public List<Snap> snapList = new ArrayList<>();
    public List<Story> recommendHashtag = new ArrayList<>();
    /**
     * Index of the first snap item, just after the snap header.
     */
    public int snapStartIndex;
    /**
     * Set to one past the list size before the story section is added. This is the first story
     * item's position when that section has its header.
     */
    public int hashtagStartPos;
    /**
     * Cursor into recommendUserList pointing at the next user that has not been shown.
     */
    int recommendUserIndex;

    private AlligatorResult<Story> squareResult;
    private AlligatorResult<ExploreInfo> recommendResult;

    public int wrapNew(AlligatorResult<ExploreInfo> recommendResult, AlligatorResult<Story> squareResult) {
        this.squareResult = squareResult;
        this.recommendResult = recommendResult;
        // The list is built when either response reports code 0. If neither does, the square
        // feed's code is returned as the failure code.
        if (this.squareResult.code == 0 || this.recommendResult.code == 0) {
            if (recommendResult != null && recommendResult.data != null && recommendResult.data.explore_users != null)
                this.recommendUserList.addAll(recommendResult.data.explore_users);

            if (recommendResult != null && recommendResult.data != null && recommendResult.data.feature_stories != null)
                this.recommendHashtag.addAll(recommendResult.data.feature_stories);

            if (squareResult != null && squareResult.data != null && squareResult.data.getSnaps() != null)
                this.snapList.addAll(squareResult.data.getSnaps());

            // The users must come first, because hashtagStartPos is computed from the list size
            // after they are added.
            List<DiscoveryMultiItem> requestUser = requestRecommendUser();
            discoveryMultiItems.addAll(requestUser);

            // For example, 3 users give a header plus 3 items, so the size is 4. The story header
            // then sits at index 4 and hashtagStartPos is 5.
            hashtagStartPos = discoveryMultiItems.size() + 1;
            List<DiscoveryMultiItem> hashTagList = requestHashTag();
            discoveryMultiItems.addAll(hashTagList);

            if (snapList.size() > 0 ) {
                discoveryMultiItems.add(new DiscoveryMultiItem(true, ResUtils.getString(R.string.snap_square)));
                // Continuing the example: 4 user items, a story header and 2 stories make 7 items,
                // and the snap header makes 8. snapStartIndex is 8, the first snap.
                snapStartIndex = discoveryMultiItems.size();
                for (Snap snap : squareResult.data.getSnaps()) {
                    discoveryMultiItems.add(new DiscoveryMultiItem(snap, DiscoveryMultiItem.TYPE_SNAP));
                }
            }

            return 0;
        } else {
            return squareResult.code;
        }
    }

    private List<DiscoveryMultiItem> requestHashTag() {
        List<DiscoveryMultiItem> data = new ArrayList<>();
        if (recommendHashtag.size() > 0) {
            // The story header passes hasMore as false, so the adapter hides its "more" link.
            data.add(new DiscoveryMultiItem(true, ResUtils.getString(R.string.hash_tag_title), false, null, DiscoveryMultiItem.ACTION_MORE_HASHTAG));
            for (int i = 0; i < recommendHashtag.size(); i++) {
                Story story = recommendHashtag.get(i);
                DiscoveryMultiItem hashTagItem = new DiscoveryMultiItem(story, DiscoveryMultiItem.TYPE_HASH_TAG);
                data.add(hashTagItem);
            }
        }
        return data;
    }

    /**
     * Adds one snap item for every entry in snapList, and no header item.
     */
    public void wrapMore(AlligatorResult<Story> result) {
        if (result != null && result.data != null && result.data.getSnaps() != null) {
            this.snapList.addAll(result.data.getSnaps());
        }

        for (Snap snap : snapList) {
            discoveryMultiItems.add(new DiscoveryMultiItem(snap, DiscoveryMultiItem.TYPE_SNAP));
        }
    }

    /**
     * Only extends snapList; no list items are created. Null input is ignored.
     */
    public void addSnaps(List<Snap> snaps) {
        if (snaps == null) return;
        if (this.snapList != null) {
            this.snapList.addAll(snaps);
        } else {
            this.snapList = new ArrayList<>();
            snapList.addAll(snaps);
        }
    }

    List<DiscoveryMultiItem> requestRecommendUser() {
        List<DiscoveryMultiItem> data = new ArrayList<>();
        String[] colors = ResUtils.getStringArray(R.array.discovery_colors);
        int[] randoms = CommonUtils.randomArray(0, 5, 6);
        // At most 6 users are shown. A count of 4 or 5 is cut to 3, so the shown count is 0, 1, 2,
        // 3 or 6. For example, 5 users give 3.
        int userSize = recommendUserList.size() > 6 ? 6 : recommendUserList.size();
        if (userSize > 3 && (userSize % 3 != 0)) {
            userSize = 3;
        }

        // requestNewUser starts after the users shown here.
        this.recommendUserIndex = userSize;
        List<RecommendUser> users = recommendUserList.subList(0, userSize);
        if (users.size() > 0) {
            // The header's ACTION_MORE_RECOMMEND is what the adapter uses to open the
            // recommended-user screen.
            data.add(new DiscoveryMultiItem(true, ResUtils.getString(R.string.maybe_friends), true, ResUtils.getString(R.string.view_more), DiscoveryMultiItem.ACTION_MORE_RECOMMEND));
            for (int i = 0; i < users.size(); i++) {
                RecommendUser user = users.get(i);
                DiscoveryMultiItem userItem = new DiscoveryMultiItem(user, DiscoveryMultiItem.TYPE_USER);
                // randoms[i] is used as an index into the discovery_colors string array.
                userItem.backgroundColor = Color.parseColor(colors[randoms[i]]);
                data.add(userItem);
            }
        }
        return data;
    }

    /**
     * Returns the next user not yet shown, with the same card color as the item it replaces, or
     * null when every user has been handed out. Each call advances the cursor, so no user is
     * returned twice.
     */
    public DiscoveryMultiItem requestNewUser(DiscoveryMultiItem item) {
        if (recommendUserIndex < recommendUserList.size()) {
            RecommendUser recommendUser = recommendUserList.get(recommendUserIndex ++);
            DiscoveryMultiItem multiItem = new DiscoveryMultiItem(recommendUser,DiscoveryMultiItem.TYPE_USER);
            multiItem.backgroundColor = item.backgroundColor;
            return multiItem;
        }

        return null;
    }
}
