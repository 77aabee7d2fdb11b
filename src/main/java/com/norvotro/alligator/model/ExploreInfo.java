/*
 * Explore payload holding two lists, recommended users and featured stories.
 */
package com.norvotro.alligator.model;

import java.io.Serializable;
import java.util.List;

public class ExploreInfo implements Serializable {
    public List<RecommendUser> explore_users;
    public List<Story> feature_stories;
}
